/*
 * Adds nothing beyond calling the parent's onCreate.
 */
package com.renmemex.being_single_counter;

import f.b.c.a;

public final class MainApplication extends a {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
