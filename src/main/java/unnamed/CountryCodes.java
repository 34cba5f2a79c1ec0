package unnamed;

import java.util.Locale;

/**
 * ISO 3166 alpha-2 country codes, as the IP location service reports them.
 */
public class CountryCodes {
    /**
     * Countries that measure temperature in degrees Fahrenheit.
     */
    public static final String[] fahrenheitCountries = {"US", "BS", "BZ", "KY", "PW", "LR", "FM", "MH"};

    public static final String[] knownCountries = Locale.getISOCountries();
}
