/*
 * Constants shared across screens: tab tags, local broadcast action names, the vehicle page size
 * and the base web addresses that are opened in the browser.
 */
package se.zalrenex.bilweb.cardealer;

public class BWConstants {

    public static final int ALL_SHOPS = -1;

    public static final int ALL_SHOPS_BUT_VEHICLES_SELECTED = -2;

    public static final String TAB_DEALER = "TabDealer";
    public static final String TAB_SEARCH = "TabSearch";
    public static final String TAB_VEHICLES = "TabVehicles";

    public static final String ACTION_DEALER_CHANGED = "dealer-shop-changed";

    /**
     * Sent through LocalBroadcastManager when the dealer tab's vehicle-count row is tapped.
     */
    public static final String ACTION_NUM_VEHICLES_CLICKED = "num-vehicles-clicked";

    /**
     * Page size: the found-vehicles list asks for this many vehicles per request and moves its
     * offset by the same step.
     */
    public static final int MAX_NUM_VEHICLES = 25;

    public final static String URL_CDN_203 = "http://cdn.media.example";

    public final static String URL_BILWEB = "http://cars.example";
}
