package se.zalrenex.bilweb.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day's opening hours, e.g. {"from": "09:00", "to": "18:00"}; an absent time stays null.
 */
public class BWOpeningHour {

    private String from, to;

    public BWOpeningHour(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("from")) { from = jsonObject.getString("from"); }
        if (!jsonObject.isNull("to")) { to = jsonObject.getString("to"); }
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
