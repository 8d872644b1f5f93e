package se.zalrenex.bilweb.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Id and name, as the search tab shows and sends them.
 */
public class BWBrand {

    private Integer idBrand;
    private String name;

    public BWBrand(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("id")) { idBrand = jsonObject.getInt("id"); }
        if (!jsonObject.isNull("name")) { name = jsonObject.getString("name"); }
    }

    public Integer getIdBrand() {
        return idBrand;
    }

    @Override
    public String toString() {
        return name;
    }
}
