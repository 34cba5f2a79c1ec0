/*
 * Finds the current location with a network address request, first fetching and storing an API key
 * when none is stored. detectLocation sends the address request or calls requestApiKey, whose
 * success stores the key and calls detectLocation again. Each request posts a timeout on the
 * handler that cancels the tagged request in the app queue and reports failure, and each response
 * removes both timeouts. Results reach the listener as onResponse or as onRequestFailed with code
 * -101, and the volatile flags record which request is pending.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.torvinix.weather.BaseApplication;

public class LocationDetector {
  /**
   * Wait in milliseconds, 10 s, before a pending request is cancelled.
   */
  public static int TIMEOUT_MS = 10000;
  /**
   * The ready flags start true, so a timeout that runs before any request does nothing.
   */
  public volatile boolean keyReady = true, locationReady = true, requesting = false;
  public boolean apiKeyRequested = false;
  public RequestListener listener;
  public Handler handler;
  public RequestType source = RequestType.CURRENT_LOCATION_IP;

  public LocationDetector(RequestListener listener) {
    this.listener = listener;
    // A Handler built without a looper binds to the calling thread's looper, so the detector must
    // be created on a looper thread such as the main thread.
    handler = new Handler();
  }

  public void detectLocation(final Context context) {
    if (context == null) {
      return;
    }
    String apiKey = AddressStore.getApiKey(context);
    // Once a key fetch has been tried, the address request is sent even with an empty key, which
    // prevents an endless loop of key fetches.
    if (!apiKey.isEmpty() || apiKeyRequested) {
      ErrorLogger.log("getAddressFromNetwork");
      locationReady = false;
      requesting = true;
      new ApiRequest().request(context, UrlBuilder.getAddressUrl(apiKey), "GET_ADDRESS_FROM_NETWORK", true, new OnResultListener() {
        @Override public void onResult(boolean isSuccess, Object message) {
          requesting = false;
          locationReady = true;
          handler.removeCallbacks(locationTimeoutTask);
          handler.removeCallbacks(keyTimeoutTask);
          if (isSuccess) {
            ErrorLogger.log("response: " + message);
            // A successful reply counts only when its text contains "country_code"; any other text
            // is reported as a failure.
            if (message != null && !String.valueOf(message).isEmpty() && String.valueOf(message).contains("country_code")) {
              if (listener != null) {
                listener.onResponse(source, String.valueOf(message), "");
              }
            } else {
              if (listener != null) {
                listener.onRequestFailed(source, -101, "Detect current location failed.");
              }
            }
          } else {
            if (listener != null) {
              listener.onRequestFailed(source, -101, "Detect current location failed.");
            }
          }
        }
      });
      // Both timeouts are cleared before posting, so only one timeout is ever pending.
      try {
        handler.removeCallbacks(locationTimeoutTask);
        handler.removeCallbacks(keyTimeoutTask);
        handler.postDelayed(locationTimeoutTask, TIMEOUT_MS);
      } catch (Exception e) {
      }
    } else {
      //request key
      requestApiKey(context);
    }
  }

  public Runnable locationTimeoutTask = new Runnable() {
    @Override public void run() {
      // The task acts only if the response has not yet arrived to set locationReady back to true.
      if (!locationReady) {
        ErrorLogger.log("Cancel get location from network");
        BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
        // The cancelled request answers no more, so the request ends here.
        requesting = false;
        if (listener != null) {
          listener.onRequestFailed(source, -101, "Detect current location failed.");
        }
      }
    }
  };
  public Runnable keyTimeoutTask = new Runnable() {
    @Override public void run() {
      if (!keyReady) {
        ErrorLogger.log("Cancel get API key");
        BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
        requesting = false;
        if (listener != null) {
          listener.onRequestFailed(source, -101, "Detect current location failed.");
        }
      }
    }
  };

  //call to api to get key
  public final void requestApiKey(final Context context) {
    // Marking the key as requested lets the next detectLocation proceed even if no key ends up
    // stored.
    apiKeyRequested = true;
    keyReady = false;
    requesting = true;
    new ApiRequest().fetch(UrlBuilder.getApiKeyUrl(), "REQUEST_TAG_GET_KEY", true, new OnResultListener() {
      @Override public void onResult(boolean isSuccess, Object message) {
        keyReady = true;
        handler.removeCallbacks(locationTimeoutTask);
        handler.removeCallbacks(keyTimeoutTask);
        if (isSuccess) {
          String apiKey = String.valueOf(message);
          ErrorLogger.log("apiKey received");
          // An empty reply, or one that reads like an error message from the request library, is
          // treated as a failed key fetch.
          if (apiKey.isEmpty() || apiKey.contains("com.android.volley") || apiKey.contains("Exception")) {
            if (listener != null) {
              requesting = false;
              listener.onRequestFailed(source, -101, "Detect current location failed.");
            }
          } else {
            // The key is written only when it differs from the stored one; detectLocation then
            // reads it back from the store.
            if (!apiKey.equals(AddressStore.getApiKey(context))) {
              AddressStore.setApiKey(context, apiKey);
            }
            detectLocation(context);
          }
        } else {
          requesting = false;
          if (listener != null) {
            listener.onRequestFailed(source, -101, "Detect current location failed.");
          }
        }
      }
    });
    try {
      handler.removeCallbacks(locationTimeoutTask);
      handler.removeCallbacks(keyTimeoutTask);
      handler.postDelayed(keyTimeoutTask, TIMEOUT_MS);
    } catch (Exception e) {
    }
  }

  /**
   * True from sending a request until its response or its timeout.
   */
  public boolean isRequesting() {
    return requesting;
  }
}
