package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvinix.weather.BaseApplication;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * GET requests through the application's Volley queue, tagged so that they can be cancelled.
 * Answers arrive on the main thread.
 */
public class ApiRequest {

  public void execute(String url, String tag, boolean shouldCache, RequestListener listener, RequestType source) {
    execute(url, tag, shouldCache, listener, source, "");
  }

  /**
   * A body goes to onResponse with key, an error to onRequestFailed, an empty body is a WeatherEvent.
   */
  public void execute(String url, String tag, boolean shouldCache, final RequestListener listener,
      final RequestType source, final String key) {
    fetch(url, tag, shouldCache, new OnResultListener() {
      @Override public void onResult(boolean isSuccess, Object result) {
        if (!isSuccess) {
          VolleyError error = (VolleyError) result;
          int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
          listener.onRequestFailed(source, code, error.getMessage() != null ? error.getMessage() : "");
        } else if (String.valueOf(result).isEmpty()) {
          finishWithoutResult(listener, source);
        } else {
          listener.onResponse(source, String.valueOf(result), key);
        }
      }
    });
  }

  public void request(Context context, String url, String tag, boolean shouldCache, OnResultListener listener) {
    fetch(url, tag, shouldCache, listener);
  }

  /**
   * onResult(true, body) or onResult(false, the VolleyError).
   */
  public void fetch(String url, String tag, boolean shouldCache, final OnResultListener listener) {
    StringRequest request = new StringRequest(Request.Method.GET, url,
        response -> listener.onResult(true, response),
        error -> listener.onResult(false, error));
    request.setShouldCache(shouldCache);
    BaseApplication.getInstance().submitRequest(request, tag);
  }

  /**
   * The WeatherEvent reaches the requesting listener and the screens registered for its kind of
   * request, each once.
   */
  public static void finishWithoutResult(RequestListener listener, RequestType source) {
    WeatherEvent event = new WeatherEvent(source);
    Set<WeatherEventBus.Listener> targets = new LinkedHashSet<>();
    if (listener instanceof WeatherEventBus.Listener) {
      targets.add((WeatherEventBus.Listener) listener);
    }
    if (source == RequestType.LOCATION_REQUEST || source == RequestType.ADDRESS_DETAILS) {
      targets.addAll(WeatherTags.locationBus.listeners);
    } else {
      targets.addAll(WeatherTags.weatherBus.listeners);
      targets.addAll(WeatherTags.fragmentBus.listeners);
    }
    for (WeatherEventBus.Listener target : targets) {
      target.onEmptyResponse(event);
    }
  }
}
