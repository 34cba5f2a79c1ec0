// Stand-in written for this project (see the class comment); not the real library.
package com.google.android.utils.ads;

/**
 * Stand-in for the maker's full-screen ad listener. onAdClosed gets 0 after an ad was shown and
 * closed, any other code when none was shown.
 */
public interface FullAdListener {

    void onAdClosed(int code);

    void onShowLoading();

    void onHideLoading();
}
