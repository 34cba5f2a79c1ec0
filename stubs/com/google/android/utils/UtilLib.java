// Stand-in written for this project (see the class comment); not the real library.
package com.google.android.utils;

import android.content.Context;

/**
 * Stand-in for the maker's licence and utility front end, which is not to be had here. It checks
 * nothing and grants nothing.
 */
public class UtilLib {

    public static void init(Context context, String key) {
    }
}
