/*
 * Startup hook that takes a Context and does nothing; CarApp calls it.
 */
package com.cmcm.cmcar;

import android.content.Context;

public class CarAppCompatModule {

    public static void init(Context ctx) {
    }

}
