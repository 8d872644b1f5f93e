/*
 * Reads one offer from a JSON object, copying title, body, link and image source when present; a
 * key that is absent or JSON null leaves its field null, and the getters return the fields.
 */
package se.zalrenex.bilweb.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the dealer's offers, with the fields of BWOffers.Offers.
 */
public class BWPromotions {

    private String title, body, link, imgSrc;

    public BWPromotions(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("title")) { title = jsonObject.getString("title"); }
        if (!jsonObject.isNull("body")) { body = jsonObject.getString("body"); }
        if (!jsonObject.isNull("link")) { link = jsonObject.getString("link"); }
        // The JSON key is the lowercase imgsrc, which differs from the field's spelling.
        if (!jsonObject.isNull("imgsrc")) { imgSrc = jsonObject.getString("imgsrc"); }
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getLink() {
        return link;
    }

    public String getImgSrc() {
        return imgSrc;
    }
}
