package se.zalrenex.bilweb.api;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import se.zalrenex.bilweb.cardealer.BWConstants;

/**
 * Address of the image service, asked from the API. Until an answer sets it, or when the request
 * fails, it is URL_CDN_203.
 */
public class BWImageBaseUrl {

    private static String imageBaseUrl = BWConstants.URL_CDN_203;

    public interface BWRequestImageBaseUrlCallback {
        public void onRequestDone();
    }

    /**
     * The callback runs once the request ends, whatever its outcome.
     */
    public static void requestImageBaseUrl(final BWRequestImageBaseUrlCallback callback) {
        BWBilwebAPI.get("image/url.json", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    imageBaseUrl = data.getJSONObject("data").getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onRequestDone();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                callback.onRequestDone();
            }
        });
    }

    public static String getImageBaseUrl() {
        return imageBaseUrl;
    }
}
