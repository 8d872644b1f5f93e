package se.zalrenex.bilweb.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Id and name, as the search tab shows and sends them.
 */
public class BWType {

    private Integer idType;
    private String name;

    public BWType(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("id")) { idType = jsonObject.getInt("id"); }
        if (!jsonObject.isNull("name")) { name = jsonObject.getString("name"); }
    }

    public Integer getIdType() {
        return idType;
    }

    @Override
    public String toString() {
        return name;
    }
}
