/*
 * Widget provider whose only customization is handing the four-by-one layout resource to its
 * parent class.
 */
package com.renmemex.being_single_counter.widgets;

import com.renmemex.being_single_counter.R;

import counter.support.core.widgets.WidgetProvider;

public final class FourxOneTileWidgetProvider extends WidgetProvider {
    @Override
    public int getLayoutId() {
        return R.layout.four_one_widget_layout;
    }
}
