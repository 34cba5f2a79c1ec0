// Stand-in written for this project (see the class comment); not the real library.
package com.google.android.utils.iap;

/**
 * Stand-in for the maker's in-app billing front end: there is no store here, so the app is
 * unpaid.
 */
public class PremiumManager {

    public static boolean isPremium() {
        return false;
    }

    /** No purchase can be made: the app stays unpaid. */
    public void purchase(boolean subscription) {
    }
}
