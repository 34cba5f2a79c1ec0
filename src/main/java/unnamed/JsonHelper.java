package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson conversions shared by the app's stores and services.
 */
public class JsonHelper {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
