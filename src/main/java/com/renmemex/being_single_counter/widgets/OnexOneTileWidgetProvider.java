/*
 * Widget provider that only supplies the one-by-one layout resource through getLayoutId.
 */
package com.renmemex.being_single_counter.widgets;

import com.renmemex.being_single_counter.R;

import counter.support.core.widgets.WidgetProvider;

public final class OnexOneTileWidgetProvider extends WidgetProvider {
    @Override
    public int getLayoutId() {
        return R.layout.one_one_widget_layout;
    }
}
