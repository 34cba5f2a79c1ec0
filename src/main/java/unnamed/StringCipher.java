package unnamed;

/**
 * Stand-in for the app's string cipher: no decoder is written, so decrypt hands its input back
 * unchanged and the key and vector it is built with go unused.
 */
public class StringCipher {

    public StringCipher(String key, String iv) {
    }

    public static String getKey() {
        return "";
    }

    public String decrypt(String text) {
        return text;
    }
}
