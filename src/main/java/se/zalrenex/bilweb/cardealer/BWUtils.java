package se.zalrenex.bilweb.cardealer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import se.zalrenex.bilweb.api.BWStatistic;

public class BWUtils {

    /**
     * Opens url in the browser; a dealer's id counts the visit to its website.
     */
    public static void openBrowser(Context context, String url, Integer dealerId) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        if (dealerId != null) {
            BWStatistic.websiteVisited(dealerId);
        }
    }

    /**
     * Opens the dialer on number; a dealer's id counts the call.
     */
    public static void callPhone(Context context, String number, Integer dealerId) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        if (dealerId != null) {
            BWStatistic.phoneCalled(dealerId);
        }
    }
}
