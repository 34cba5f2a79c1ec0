// Stand-in written for this project (see the class comment); not the real library.
package com.google.android.utils.iap;

/**
 * Stand-in for the maker's in-app billing front end: there is no store here, so the app is
 * unpaid. Only a test's own call to setPremium changes that.
 */
public class PremiumManager {
    private static boolean premium;

    public static boolean isPremium() {
        return premium;
    }

    /** For tests only. */
    public static void setPremium(boolean paid) {
        premium = paid;
    }

    /** No purchase can be made: the app stays unpaid. */
    public void purchase(boolean subscription) {
    }
}
