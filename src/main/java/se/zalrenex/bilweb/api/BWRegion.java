/*
 * Reads a region's numeric id and its name from a JSON object; a key that is absent or JSON null
 * leaves its field null.
 */
package se.zalrenex.bilweb.api;

import org.json.JSONException;
import org.json.JSONObject;

public class BWRegion {

    private Integer idRegion;
    private String name;

    public BWRegion(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("id")) { idRegion = jsonObject.getInt("id"); }
        if (!jsonObject.isNull("name")) { name = jsonObject.getString("name"); }
    }
}
