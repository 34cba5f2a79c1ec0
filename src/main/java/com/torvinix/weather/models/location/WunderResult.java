/*
 * Gson model of a location search reply, whose RESULTS array maps to RESULT entries, plus a
 * converter to the app's ResultSearch of Address objects. Each field carries @Expose, so a Gson
 * built to require that annotation still fills it. toTOHResult walks the entries in order and
 * turns each one into an Address with coordinates, a country name and a display name.
 */
package com.torvinix.weather.models.location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WunderResult {

    @Expose
    @SerializedName("RESULTS")
    public List<RESULT> rESULTS = null;

    public class RESULT {

        @Expose
        @SerializedName("c")
        public String c;
        @Expose
        @SerializedName("l")
        public String l;
        @Expose
        @SerializedName("lat")
        public double lat;
        @Expose
        @SerializedName("ll")
        public String ll;
        @Expose
        @SerializedName("lon")
        public double lon;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("tz")
        public String tz;
        @Expose
        @SerializedName("tzs")
        public String tzs;
        @Expose
        @SerializedName("zmw")
        public String zmw;

    }

    /**
     * Returns null when RESULTS is absent, and a ResultSearch with an empty results list when
     * RESULTS is empty.
     */
    public ResultSearch toTOHResult() {
        ResultSearch resultSearch = null;
        Address address;
        if (rESULTS != null) {
            resultSearch = new ResultSearch();
            for (RESULT result : rESULTS) {
                address = new Address();
                address.insertLocation(result.lat, result.lon);
                // c is used as a region code: a Locale with an empty language and that country
                // gives getDisplayCountry, the country name in the default locale. name becomes
                // the formatted address.
                address.insertComponents(new Locale("", result.c).getDisplayCountry(), result.name);
                // The list is created on the first entry if ResultSearch does not already provide
                // one.
                if (resultSearch.results == null) {
                    resultSearch.results = new ArrayList<>();
                }
                resultSearch.results.add(address);
            }
        }
        return resultSearch;
    }
}
