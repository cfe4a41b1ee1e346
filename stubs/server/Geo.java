// Stand-in for Google's map web services (geocode, place autocomplete, place details, directions),
// answered from the seed's place table, plus the distance, polyline and image helpers of the server stand-in.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Geo {
    private static final double NEAREST_PLACE_KM = 50;

    private final JsonArray places;
    private final JsonObject city;

    Geo(JsonArray places, JsonObject city) {
        this.places = places;
        this.city = city;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Driving time at about 30 km/h, in seconds. */
    static int seconds(double km) {
        return (int) Math.round(km * 120);
    }

    static Map<String, Object> distance(double km) {
        return RideServer.m("text", String.format(Locale.US, "%.1f km", km), "value", (int) Math.round(km * 1000));
    }

    static Map<String, Object> duration(double km) {
        int s = seconds(km);
        int min = Math.max(1, Math.round(s / 60f));
        return RideServer.m("text", min + (min == 1 ? " min" : " mins"), "value", s);
    }

    static String polyline(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** A 16x16 one-colour PNG. */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                raw.write(0);
                for (int x = 0; x < 16; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream d = new DeflaterOutputStream(z);
            d.write(raw.toByteArray());
            d.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    static double[] latLng(String s) {
        try {
            String[] p = s.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String address(JsonObject p) {
        return p.get("name").getAsString() + ", " + p.get("area").getAsString() + ", "
                + city.get("name").getAsString() + ", " + city.get("country").getAsString();
    }

    private Map<String, Object> location(JsonObject p) {
        return RideServer.m("lat", p.get("lat").getAsDouble(), "lng", p.get("lng").getAsDouble());
    }

    /** Answers a request under maps/api/ ({@code api} is the rest of the path). */
    Map<String, Object> answer(String api, Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        if (api.equals("geocode/json")) {
            // Reverse geocoding yields at most one result here, the nearest seeded place within 50
            // km by great-circle distance, whereas Google's service resolves any coordinate to
            // real addresses.
            double[] at = latLng(q.getOrDefault("latlng", ""));
            JsonObject best = null;
            double bestKm = NEAREST_PLACE_KM;
            for (JsonElement e : at == null ? new JsonArray() : places) {
                JsonObject p = e.getAsJsonObject();
                double d = km(at[0], at[1], p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
                if (d < bestKm) {
                    bestKm = d;
                    best = p;
                }
            }
            if (best != null) {
                out.add(RideServer.m("address_components", RideServer.list(
                        RideServer.m("long_name", best.get("name").getAsString(), "short_name", best.get("name").getAsString(),
                                "types", RideServer.list("point_of_interest", "establishment")),
                        RideServer.m("long_name", best.get("area").getAsString(), "short_name", best.get("area").getAsString(),
                                "types", RideServer.list("sublocality", "political")),
                        RideServer.m("long_name", city.get("name").getAsString(), "short_name", city.get("name").getAsString(),
                                "types", RideServer.list("locality", "political")),
                        RideServer.m("long_name", city.get("country").getAsString(), "short_name", city.get("country_short").getAsString(),
                                "types", RideServer.list("country", "political"))),
                        "formatted_address", address(best), "place_id", best.get("id").getAsString(),
                        "geometry", RideServer.m("location", location(best))));
            }
            return RideServer.m("results", out, "status", out.isEmpty() ? "ZERO_RESULTS" : "OK");
        }
        if (api.equals("place/autocomplete/json")) {
            String input = q.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
            String country = q.getOrDefault("components", "country:" + city.get("country_short").getAsString());
            boolean inCountry = country.equalsIgnoreCase("country:" + city.get("country_short").getAsString());
            for (JsonElement e : places) {
                JsonObject p = e.getAsJsonObject();
                String name = p.get("name").getAsString();
                // Predictions are the seeded places whose name holds the input anywhere, ignoring
                // case; an empty input or another country filter gives none, unlike Google's
                // service, which searches its own place data.
                if (inCountry && !input.isEmpty() && name.toLowerCase(Locale.ROOT).contains(input)) {
                    out.add(RideServer.m("description", address(p), "place_id", p.get("id").getAsString(),
                            "terms", RideServer.list(RideServer.m("offset", 0, "value", name),
                                    RideServer.m("value", p.get("area").getAsString()),
                                    RideServer.m("value", city.get("name").getAsString()),
                                    RideServer.m("value", city.get("country").getAsString()))));
                }
            }
            return RideServer.m("predictions", out, "status", out.isEmpty() ? "ZERO_RESULTS" : "OK");
        }
        if (api.equals("place/details/json")) {
            for (JsonElement e : places) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("id").getAsString().equals(q.get("placeid"))) {
                    return RideServer.m("result", RideServer.m("place_id", p.get("id").getAsString(), "name", p.get("name").getAsString(),
                            "formatted_address", address(p), "geometry", RideServer.m("location", location(p))), "status", "OK");
                }
            }
            return RideServer.m("status", "NOT_FOUND");
        }
        if (api.equals("directions/json")) {
            double[] a = latLng(q.getOrDefault("origin", "")), b = latLng(q.getOrDefault("destination", ""));
            if (a == null || b == null) {
                return RideServer.m("routes", out, "status", "ZERO_RESULTS");
            }
            // The route is the straight line between the two points as one step, timed at 30 km/h,
            // unlike Google's service, which follows roads.
            double d = km(a[0], a[1], b[0], b[1]);
            Map<String, Object> start = RideServer.m("lat", a[0], "lng", a[1]), end = RideServer.m("lat", b[0], "lng", b[1]);
            String points = polyline(a, b);
            Map<String, Object> step = RideServer.m("distance", distance(d), "duration", duration(d), "start_location", start,
                    "end_location", end, "polyline", RideServer.m("points", points), "travel_mode", "DRIVING");
            Map<String, Object> leg = RideServer.m("distance", distance(d), "duration", duration(d), "start_location", start,
                    "end_location", end, "steps", RideServer.list(step));
            out.add(RideServer.m("summary", "", "legs", RideServer.list(leg), "overview_polyline", RideServer.m("points", points)));
            return RideServer.m("routes", out, "status", "OK");
        }
        return RideServer.m("status", "INVALID_REQUEST", "error_message", "Unknown service " + api);
    }
}
