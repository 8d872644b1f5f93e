/*
 * Makes 1001 the app's dealer, opens BWOffersListView, checks its two promotion rows, and checks
 * that clicking a row opens that promotion's link in a VIEW intent.
 */
package se.zalrenex.bilweb.cardealer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The offers list.
 */
public class BWOffersListViewTest extends BWServerTestCase {

    @Test
    public void rowClickOpensThatPromotionsLink() throws Exception {
        useDealer(1001);
        Activity activity = Robolectric.buildActivity(BWOffersListView.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.offers_list);
        // Shop 1 has two promotions, Tyres and Service.
        assertEquals(2, list.getCount());
        assertEquals("Service", ((TextView) list.getChildAt(1).findViewById(R.id.offer_heading)).getText().toString());

        // Clicking position 1, the Service row, should open that row's link.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://shop1.example/service", browser.getDataString());
    }
}
