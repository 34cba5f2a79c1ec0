// Stand-in written for this project (see the class comment); not the real library.
package com.google.android.utils.ads;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's ad front end: there is no ad service here, so no ad is ever shown.
 */
public class AdsManager {
    /** The code a listener hears when no ad was shown. */
    public static final int NO_AD = 1;

    /** The listener hears at once that no ad was shown. */
    public static void showFullAd(Context context, int placement, FullAdListener listener) {
        listener.onAdClosed(NO_AD);
    }

    /** No native ad is loaded: the container stays as it is. */
    public static void showNativeAd(ViewGroup container, String adUnitId) {
    }
}
