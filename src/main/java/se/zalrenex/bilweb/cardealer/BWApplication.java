package se.zalrenex.bilweb.cardealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;

import se.zalrenex.bilweb.api.BWDealer;

/**
 * Keeps the dealer the app was built for and the dealer the screens currently show.
 */
public class BWApplication extends Application {

    private BWDealer carDealer;

    private BWDealer currentDealer;

    /**
     * ALL_SHOPS (-1) while the app lists every shop of the dealer's group, else 0.
     */
    private int allShops = 0;

    public BWDealer getCurrentDealer() {
        return currentDealer;
    }

    /**
     * The dealer the app was built for; it becomes the current dealer too.
     */
    public void setCarDealer(BWDealer carDealer) {
        this.carDealer = carDealer;
        this.currentDealer = carDealer;
    }

    public int isAllShopsActivated() {
        return allShops;
    }

    /**
     * ALL_SHOPS shows the app's own dealer in all-shops mode. The current dealer's id changes
     * nothing; any other id is requested from the API. Each change is announced with
     * ACTION_DEALER_CHANGED.
     */
    public void changeToDealer(final Context context, int dealerId) {
        if (dealerId == BWConstants.ALL_SHOPS) {
            allShops = BWConstants.ALL_SHOPS;
            currentDealer = carDealer;
            announceDealerChanged(context);
        } else if (currentDealer == null || dealerId != currentDealer.getIdDealer()) {
            BWDealer.requestDealer(dealerId, new BWDealer.BWRequestDealerCallback() {
                @Override
                public void onRequestDone(BWDealer dealer, Throwable error) {
                    if (error != null || dealer == null) {
                        showErrorAlertDialog((Activity) context);
                    } else {
                        allShops = 0;
                        currentDealer = dealer;
                        announceDealerChanged(context);
                    }
                }
            });
        }
    }

    private void announceDealerChanged(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BWConstants.ACTION_DEALER_CHANGED));
    }

    public Typeface getTextTypeface() {
        return Typeface.DEFAULT;
    }

    public Typeface getTitleTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public Typeface getButtonTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public void showErrorAlertDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.error_message)
                .setPositiveButton(R.string.error_button, null)
                .show();
    }
}
