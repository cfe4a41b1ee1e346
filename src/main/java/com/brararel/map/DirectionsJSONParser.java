package com.brararel.map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Directions reply into one point list per route, each point {"lat", "lng"} as text,
 * from the encoded polylines of every step of every leg.
 */
public class DirectionsJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        // One list per route, in reply order. A reply with no routes gives an empty list; a
        // missing key throws.
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    // Steps are appended end to end into a single path, so each leg's points
                    // follow the previous leg's.
                    decodePoly(jSteps.getJSONObject(k).getJSONObject("polyline").getString("points"), path);
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Google's encoded polyline: per point, zig-zag varints of the lat and lng deltas in 1e-5 degrees,
     * 5 bits a character offset by 63, bit 0x20 meaning more follow.
     */
    private void decodePoly(String encoded, List<HashMap<String, String>> path) {
        // lat and lng are running sums in 1e-5 degrees; each point adds its deltas to them.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int c = 0; c < 2; c++) {
                int b, shift = 0, result = 0;
                do {
                    // A string cut off in the middle of a value throws
                    // StringIndexOutOfBoundsException here.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // A set low bit means negative, e.g. result 3 gives -2 and result 4 gives 2.
                delta[c] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            HashMap<String, String> point = new HashMap<String, String>();
            // e.g. a sum of 3850000 gives "38.5".
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            path.add(point);
        }
    }
}
