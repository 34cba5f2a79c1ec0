/*
 * Stand-in for the app's servers (not the real service): forecast in Dark Sky's shape and US units,
 * hourly forecast of one day, place search, reverse geocoding, API key, IP location and the files
 * under files/. Every answer is computed from the request and the cities in cities.csv beside this
 * file. JDK only. From the project root: java stubs/server/WeatherServer.java [port]
 * (port also from -Dweather.server.port, default 8321; -Dweather.server.dir moves stubs/server).
 *
 * GET /forecast/{lat},{lng}          now: currently, 48 hours, 8 days
 * GET /forecast/{lat},{lng},{time}   the day of time (epoch s): currently at time, its hours, 1 day
 * GET /search?query=text             {"RESULTS":[{name,c,lat,lon,type,tz,tzs,zmw,l,ll}]}
 * GET /geocode?latlng={lat},{lng}    {"results":[{formatted_address,address_components,geometry}]}
 * GET /apikey                        the key, plain text
 * GET /iplocation?key=KEY            {city,country,country_code,latitude,longitude} of the caller
 * GET /pep/gcc                       the caller's country code, plain text
 * GET /{path}                        files/{path}, 404 when missing
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WeatherServer {
  static final Path DIR = Paths.get(System.getProperty("weather.server.dir", "stubs/server"));
  static HttpServer server;
  static List<City> cities;
  static String apiKey;

  record City(String name, String region, String country, String iso, double lat, double lng, String zone) {
  }

  public static void main(String[] args) throws IOException {
    start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("weather.server.port", 8321));
    System.out.println("weather server on http://localhost:" + server.getAddress().getPort() + "/");
  }

  /** Starts the server on port (0: a free one) and returns it. */
  public static synchronized HttpServer start(int port) throws IOException {
    List<String> lines = Files.readAllLines(DIR.resolve("cities.csv"), StandardCharsets.UTF_8);
    cities = new ArrayList<>();
    for (String line : lines.subList(1, lines.size())) {
      String[] f = line.split(",");
      cities.add(new City(f[0], f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5]), f[6]));
    }
    apiKey = Integer.toHexString(lines.hashCode());
    server = HttpServer.create(new InetSocketAddress(port), 0);
    server.createContext("/", WeatherServer::handle);
    server.start();
    return server;
  }

  public static synchronized void stop() {
    if (server != null) {
      server.stop(0);
      server = null;
    }
  }

  static void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> query = new LinkedHashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    try {
      // Unlike Dark Sky, whose path carries the key before the coordinates
      // (/forecast/key/lat,lng), this takes the coordinates right after /forecast/ and checks no
      // key; a key segment there fails to parse and gives a 400.
      if (path.startsWith("/forecast/")) {
        // The query string is not passed on, so Dark Sky options such as units, exclude, extend or
        // lang have no effect: every answer is in US units with all of its blocks.
        send(ex, 200, "application/json", json(forecast(path.substring("/forecast/".length()))));
      } else if (path.equals("/search")) {
        send(ex, 200, "application/json", json(search(query.getOrDefault("query", ""))));
      } else if (path.equals("/geocode")) {
        send(ex, 200, "application/json", json(geocode(query.getOrDefault("latlng", ""))));
      } else if (path.equals("/apikey")) {
        send(ex, 200, "text/plain", apiKey);
      } else if (path.equals("/pep/gcc")) {
        send(ex, 200, "text/plain", (String) ipLocation(ex.getRemoteAddress().getAddress()).get("country_code"));
      } else if (path.equals("/iplocation")) {
        if (apiKey.equals(query.get("key"))) {
          send(ex, 200, "application/json", json(ipLocation(ex.getRemoteAddress().getAddress())));
        } else {
          send(ex, 403, "text/plain", "invalid key");
        }
      } else {
        Path root = DIR.resolve("files").toAbsolutePath().normalize();
        Path file = root.resolve(path.substring(1)).normalize();
        if (file.startsWith(root) && Files.isRegularFile(file)) {
          String type = URLConnection.guessContentTypeFromName(file.toString());
          send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
        } else {
          send(ex, 404, "text/plain", "not found");
        }
      }
    } catch (RuntimeException e) {
      // Dark Sky reports a bad request as JSON with code and error fields; here any runtime
      // failure, such as a non-numeric coordinate or a missing latlng part, gives plain text with
      // the exception's text.
      send(ex, 400, "text/plain", "bad request: " + e);
    }
  }

  static void send(HttpExchange ex, int code, String type, String body) throws IOException {
    send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
  }

  static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  // ---- places ----

  static City nearest(double lat, double lng) {
    City best = null;
    double bestDistance = Double.MAX_VALUE;
    for (City c : cities) {
      double dLat = Math.toRadians(c.lat - lat), dLng = Math.toRadians(c.lng - lng);
      double a = Math.pow(Math.sin(dLat / 2), 2)
          + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(c.lat)) * Math.pow(Math.sin(dLng / 2), 2);
      if (a < bestDistance) {
        bestDistance = a;
        best = c;
      }
    }
    return best;
  }

  static String fold(String s) {
    return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
  }

  /** Cities whose "name, country" holds the text, accents and case ignored; at most 20. */
  static Map<String, Object> search(String text) {
    List<Object> results = new ArrayList<>();
    String q = fold(text);
    for (int i = 0; i < cities.size() && results.size() < 20 && !q.isEmpty(); i++) {
      City c = cities.get(i);
      if (fold(c.name + ", " + c.country).contains(q)) {
        // This zmw is only the city's row index in cities.csv set into a fixed pattern, so it
        // means nothing to Weather Underground and changes when rows of the file move.
        String zmw = String.format(Locale.ROOT, "00000.1.%05d", i);
        results.add(map("name", c.name + ", " + c.country, "c", c.iso, "lat", c.lat, "lon", c.lng, "type", "city",
            "tz", c.zone, "tzs", TimeZone.getTimeZone(c.zone).getDisplayName(false, TimeZone.SHORT, Locale.US),
            "zmw", zmw, "l", "/q/zmw:" + zmw, "ll", c.lat + " " + c.lng));
      }
    }
    return map("RESULTS", results);
  }

  /** The nearest city as a Google geocoding answer. */
  static Map<String, Object> geocode(String latlng) {
    // Unlike Google's reverse geocoding, which needs a key and can return several results down to
    // street level with place_id and viewport, this gives one locality result for the nearest
    // listed city, however far away, always with status OK; an unparseable latlng gives a 400, not
    // a status field.
    String[] p = latlng.split(",");
    City c = nearest(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()));
    List<Object> components = List.of(
        map("long_name", c.name, "short_name", c.name, "types", List.of("locality", "political")),
        map("long_name", c.region, "short_name", c.region, "types", List.of("administrative_area_level_1", "political")),
        map("long_name", c.country, "short_name", c.iso, "types", List.of("country", "political")));
    String formatted = c.name + (c.region.equals(c.name) ? "" : ", " + c.region) + ", " + c.country;
    return map("results", List.of(map("address_components", components, "formatted_address", formatted,
        "geometry", map("location", map("lat", c.lat, "lng", c.lng)), "types", List.of("locality", "political"))),
        "status", "OK");
  }

  /** A local caller is in the first city of the data; any other address picks a city by its text. */
  static Map<String, Object> ipLocation(InetAddress address) {
    boolean local = address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()
        || address.isAnyLocalAddress();
    City c = cities.get(local ? 0 : Math.floorMod(address.getHostAddress().hashCode(), cities.size()));
    return map("city", c.name, "country", c.country, "country_code", c.iso, "latitude", c.lat, "longitude", c.lng);
  }

  // ---- forecast ----

  static Map<String, Object> forecast(String spec) {
    String[] p = spec.split(",");
    double lat = Double.parseDouble(p[0]), lng = Double.parseDouble(p[1]);
    boolean oneDay = p.length > 2;
    // Dark Sky also takes an ISO 8601 date-time here; this accepts only whole epoch seconds, and
    // any other text gives a 400.
    long time = oneDay ? Long.parseLong(p[2]) : System.currentTimeMillis() / 1000;
    // The zone is that of the nearest city in cities.csv, not of the requested point itself, so a
    // point far from every listed city still gets that city's zone and offset.
    ZoneId zone = ZoneId.of(nearest(lat, lng).zone);
    LocalDate date = Instant.ofEpochSecond(time).atZone(zone).toLocalDate();
    List<Map<String, Object>> hours = oneDay ? hoursOf(lat, lng, zone, date) : new ArrayList<>();
    for (int i = 0; !oneDay && i < 48; i++) {
      hours.add(hour(lat, lng, zone, time - time % 3600 + i * 3600L));
    }
    List<Map<String, Object>> days = new ArrayList<>();
    for (int i = 0; i < (oneDay ? 1 : 8); i++) {
      days.add(day(lat, lng, zone, date.plusDays(i)));
    }
    double offset = zone.getRules().getOffset(Instant.ofEpochSecond(time)).getTotalSeconds() / 3600.0;
    // Dark Sky answers may also carry a minutely block and alerts; this one never does, and flags
    // lists only the source stub.
    return map("latitude", lat, "longitude", lng, "timezone", zone.getId(), "currently", hour(lat, lng, zone, time),
        "hourly", map("summary", hours.get(0).get("summary"), "icon", hours.get(0).get("icon"), "data", hours),
        "daily", map("summary", days.get(0).get("summary"), "icon", days.get(0).get("icon"), "data", days),
        "flags", map("sources", List.of("stub"), "units", "us"), "offset", offset);
  }

  static List<Map<String, Object>> hoursOf(double lat, double lng, ZoneId zone, LocalDate date) {
    List<Map<String, Object>> hours = new ArrayList<>();
    long end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
    for (long t = date.atStartOfDay(zone).toEpochSecond(); t < end; t += 3600) {
      hours.add(hour(lat, lng, zone, t));
    }
    return hours;
  }

  /**
   * One data point. Temperature: a yearly mean falling with latitude, a seasonal swing growing with
   * latitude (opposite in the south), a daily swing peaking at 15:00 and a smooth random drift; clouds,
   * wind and pressure drift smoothly, seeded by place and time, so one request always gives one answer.
   */
  static Map<String, Object> hour(double lat, double lng, ZoneId zone, long t) {
    ZonedDateTime local = Instant.ofEpochSecond(t).atZone(zone);
    double clock = local.getHour() + local.getMinute() / 60.0;
    double cloud = clamp(1.3 * smooth(lat, lng, t / 43200.0, 1) - 0.25, 0, 1);
    double daily = Math.cos(2 * Math.PI * (clock - 15) / 24);
    double season = 0.2 * lat * Math.cos(2 * Math.PI * (local.getDayOfYear() - 200) / 365.25);
    double celsius = 28 - 0.0065 * lat * lat + season + 5 * (1 - 0.5 * cloud) * daily + 8 * (smooth(lat, lng, t / 86400.0, 2) - 0.5);
    double temperature = celsius * 9 / 5 + 32;
    double humidity = clamp(0.45 + 0.2 * Math.cos(Math.toRadians(lat)) + 0.25 * cloud - 0.1 * daily, 0.1, 1);
    double gamma = Math.log(humidity) + 17.62 * celsius / (243.12 + celsius);
    double dewPoint = 243.12 * gamma / (17.62 - gamma) * 9 / 5 + 32;
    double wind = 3 + 22 * Math.pow(smooth(lat, lng, t / 21600.0, 3), 2) + 4 * cloud;
    double probability = clamp((cloud - 0.75) / 0.25, 0, 1);
    double intensity = probability > 0.25 ? (probability - 0.25) * 0.12 : 0;
    String type = temperature <= 31 ? "snow" : temperature <= 34 ? "sleet" : "rain";
    double cosZenith = cosZenith(lat, lng, t);
    String part = cosZenith > -0.0145 ? "-day" : "-night";
    String summary, icon;
    if (intensity > 0) {
      icon = type;
      summary = type.equals("sleet") ? "Sleet" : type.equals("snow") ? (intensity < 0.03 ? "Light Snow" : "Snow")
          : intensity < 0.01 ? "Drizzle" : intensity < 0.03 ? "Light Rain" : intensity < 0.07 ? "Rain" : "Heavy Rain";
    } else if (humidity > 0.93 && wind < 6) {
      summary = "Foggy";
      icon = "fog";
    } else if (wind >= 25) {
      summary = "Windy";
      icon = "wind";
    } else if (cloud < 0.2) {
      summary = dewPoint >= 70 ? "Humid" : "Clear";
      icon = "clear" + part;
    } else if (cloud < 0.5) {
      summary = dewPoint >= 70 ? "Humid and Partly Cloudy" : "Partly Cloudy";
      icon = "partly-cloudy" + part;
    } else if (cloud < 0.85) {
      summary = "Mostly Cloudy";
      icon = "partly-cloudy" + part;
    } else {
      summary = "Overcast";
      icon = "cloudy";
    }
    double apparent = temperature;
    double rh = humidity * 100;
    if (temperature >= 80) {
      apparent = -42.379 + 2.04901523 * temperature + 10.14333127 * rh - 0.22475541 * temperature * rh
          - 0.00683783 * temperature * temperature - 0.05481717 * rh * rh + 0.00122874 * temperature * temperature * rh
          + 0.00085282 * temperature * rh * rh - 0.00000199 * temperature * temperature * rh * rh;
    } else if (temperature <= 50 && wind > 3) {
      double v = Math.pow(wind, 0.16);
      apparent = 35.74 + 0.6215 * temperature - 35.75 * v + 0.4275 * temperature * v;
    }
    Map<String, Object> h = map("time", t, "summary", summary, "icon", icon, "precipIntensity", round(intensity, 4),
        "precipProbability", round(probability, 2));
    if (intensity > 0) {
      h.put("precipType", type);
    }
    h.putAll(map("temperature", round(temperature, 2), "apparentTemperature", round(apparent, 2),
        "dewPoint", round(dewPoint, 2), "humidity", round(humidity, 2),
        "pressure", round(1013 + 24 * (smooth(lat, lng, t / 86400.0, 4) - 0.5) - 10 * cloud, 1),
        "windSpeed", round(wind, 2), "windGust", round(wind * 1.6, 2),
        "windBearing", (long) (360 * smooth(lat, lng, t / 86400.0, 5)), "cloudCover", round(cloud, 2),
        "uvIndex", (long) Math.round(13 * Math.pow(Math.max(0, cosZenith), 2) * (1 - 0.6 * cloud)),
        "visibility", round(summary.equals("Foggy") ? 0.6 : 10 - 60 * intensity, 2),
        "ozone", round(300 + 30 * Math.cos(2 * Math.PI * (local.getDayOfYear() - 80) / 365.25)
            + 20 * smooth(lat, lng, t / 86400.0, 6), 1)));
    return h;
  }

  /** A day from its hours: extremes, means, the wettest hour's weather, sun and moon. */
  static Map<String, Object> day(double lat, double lng, ZoneId zone, LocalDate date) {
    List<Map<String, Object>> hours = hoursOf(lat, lng, zone, date);
    Map<String, Object> min = hours.get(0), max = hours.get(0), wet = hours.get(0), noon = hours.get(hours.size() / 2);
    Map<String, Object> apparentMin = hours.get(0), apparentMax = hours.get(0), uv = hours.get(0);
    for (Map<String, Object> h : hours) {
      min = num(h, "temperature") < num(min, "temperature") ? h : min;
      max = num(h, "temperature") > num(max, "temperature") ? h : max;
      apparentMin = num(h, "apparentTemperature") < num(apparentMin, "apparentTemperature") ? h : apparentMin;
      apparentMax = num(h, "apparentTemperature") > num(apparentMax, "apparentTemperature") ? h : apparentMax;
      wet = num(h, "precipIntensity") > num(wet, "precipIntensity") ? h : wet;
      uv = num(h, "uvIndex") > num(uv, "uvIndex") ? h : uv;
    }
    Map<String, Object> weather = num(wet, "precipIntensity") > 0 ? wet : noon;
    long start = date.atStartOfDay(zone).toEpochSecond();
    long[] sun = sun(lat, lng, date);
    double moon = ((start + 43200 - 947182440) / 86400.0 / 29.530588853) % 1;
    Map<String, Object> d = map("time", start, "summary", weather.get("summary"),
        "icon", String.valueOf(weather.get("icon")).replace("-night", "-day"),
        "sunriseTime", sun[0], "sunsetTime", sun[1], "moonPhase", round(moon, 2),
        "precipIntensity", round(mean(hours, "precipIntensity"), 4), "precipIntensityMax", wet.get("precipIntensity"),
        "precipProbability", wet.get("precipProbability"));
    if (wet.containsKey("precipType")) {
      d.put("precipType", wet.get("precipType"));
    }
    d.putAll(map("temperatureMin", min.get("temperature"), "temperatureMinTime", min.get("time"),
        "temperatureMax", max.get("temperature"), "temperatureMaxTime", max.get("time"),
        "apparentTemperatureMin", apparentMin.get("apparentTemperature"),
        "apparentTemperatureMinTime", apparentMin.get("time"),
        "apparentTemperatureMax", apparentMax.get("apparentTemperature"),
        "apparentTemperatureMaxTime", apparentMax.get("time"),
        "dewPoint", round(mean(hours, "dewPoint"), 2), "humidity", round(mean(hours, "humidity"), 2),
        "pressure", round(mean(hours, "pressure"), 1), "windSpeed", round(mean(hours, "windSpeed"), 2),
        "windBearing", noon.get("windBearing"), "cloudCover", round(mean(hours, "cloudCover"), 2),
        "uvIndex", uv.get("uvIndex"), "uvIndexTime", uv.get("time"), "visibility", round(mean(hours, "visibility"), 2),
        "ozone", round(mean(hours, "ozone"), 1)));
    return d;
  }

  /** NOAA's approximation: solar declination (radians) and equation of time (minutes) at t. */
  static double[] solar(long t) {
    ZonedDateTime utc = Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC);
    double g = 2 * Math.PI / 365 * (utc.getDayOfYear() - 1 + (utc.getHour() - 12) / 24.0);
    double equation = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
        - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
    double declination = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
        + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
    return new double[]{declination, equation};
  }

  static double cosZenith(double lat, double lng, long t) {
    double[] s = solar(t);
    double hourAngle = Math.toRadians((Math.floorMod(t, 86400) / 60.0 + s[1] + 4 * lng) / 4 - 180);
    double phi = Math.toRadians(lat);
    return Math.sin(phi) * Math.sin(s[0]) + Math.cos(phi) * Math.cos(s[0]) * Math.cos(hourAngle);
  }

  /** Sunrise and sunset (epoch s) of the local date; in polar night both at noon, in polar day 24 h apart. */
  static long[] sun(double lat, double lng, LocalDate date) {
    long midnight = date.toEpochDay() * 86400;
    double[] s = solar(midnight + 43200 - (long) (lng * 240));
    double phi = Math.toRadians(lat);
    double c = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(s[0])) - Math.tan(phi) * Math.tan(s[0]);
    double hourAngle = Math.toDegrees(Math.acos(clamp(c, -1, 1)));
    return new long[]{midnight + Math.round((720 - 4 * (lng + hourAngle) - s[1]) * 60),
        midnight + Math.round((720 - 4 * (lng - hourAngle) - s[1]) * 60)};
  }

  /** A number in [0, 1) fixed by place (to 0.1 degree), step i and salt. */
  static double random(double lat, double lng, long i, int salt) {
    long h = Math.round(lat * 10) * 0x9E3779B97F4A7C15L ^ Math.round(lng * 10) * 0xC2B2AE3D27D4EB4FL
        ^ i * 0x165667B19E3779F9L ^ salt;
    h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
    h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC53L;
    return ((h ^ (h >>> 33)) >>> 11) / (double) (1L << 53);
  }

  /** random() eased between whole steps of x, so values drift instead of jumping. */
  static double smooth(double lat, double lng, double x, int salt) {
    long i = (long) Math.floor(x);
    double f = x - i;
    f = f * f * (3 - 2 * f);
    return random(lat, lng, i, salt) * (1 - f) + random(lat, lng, i + 1, salt) * f;
  }

  static double clamp(double v, double min, double max) {
    return Math.max(min, Math.min(max, v));
  }

  static double round(double v, int decimals) {
    double scale = Math.pow(10, decimals);
    return Math.round(v * scale) / scale;
  }

  static double num(Map<String, Object> m, String key) {
    return ((Number) m.get(key)).doubleValue();
  }

  static double mean(List<Map<String, Object>> hours, String key) {
    return hours.stream().mapToDouble(h -> num(h, key)).average().orElse(0);
  }

  // ---- JSON ----

  static Map<String, Object> map(Object... keysAndValues) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      m.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return m;
  }

  static String json(Object o) {
    if (o instanceof Map<?, ?> m) {
      List<String> parts = new ArrayList<>();
      m.forEach((k, v) -> parts.add(json(k) + ":" + json(v)));
      return "{" + String.join(",", parts) + "}";
    }
    if (o instanceof List<?> l) {
      List<String> parts = new ArrayList<>();
      l.forEach(v -> parts.add(json(v)));
      return "[" + String.join(",", parts) + "]";
    }
    if (o instanceof Double d) {
      return d == Math.rint(d) ? String.valueOf(d.longValue()) : String.valueOf(d);
    }
    if (o instanceof String s) {
      StringBuilder b = new StringBuilder("\"");
      for (char ch : s.toCharArray()) {
        b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
      }
      return b.append('"').toString();
    }
    return String.valueOf(o);
  }
}
