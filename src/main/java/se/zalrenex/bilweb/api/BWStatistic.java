package se.zalrenex.bilweb.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Counts a user's visits to a dealer's address, phone and website. Nothing waits for the answer.
 */
public class BWStatistic {

    public static void addressVisited(Integer dealerId) {
        visited(dealerId, "address");
    }

    public static void phoneCalled(Integer dealerId) {
        visited(dealerId, "phone");
    }

    public static void websiteVisited(Integer dealerId) {
        visited(dealerId, "website");
    }

    private static void visited(Integer dealerId, String type) {
        RequestParams params = new RequestParams();
        params.put("user_id", String.valueOf(dealerId));
        params.put("type", type);
        BWBilwebAPI.get("statistic.json", params, new JsonHttpResponseHandler());
    }
}
