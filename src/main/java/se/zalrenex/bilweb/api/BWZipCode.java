/*
 * Reads a zip code and its city, both as text, from a JSON object; an absent or null key leaves
 * that field null.
 */
package se.zalrenex.bilweb.api;

import org.json.JSONException;
import org.json.JSONObject;

public class BWZipCode {

    private String zip, city;

    public BWZipCode(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("zip")) { zip = jsonObject.getString("zip"); }
        if (!jsonObject.isNull("city")) { city = jsonObject.getString("city"); }
    }
}
