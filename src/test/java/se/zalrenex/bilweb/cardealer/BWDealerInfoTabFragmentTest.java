/*
 * Opens the main tabs for a dealer and reads the dealer tab's texts. It clicks each button and
 * checks the Intent it starts: the target class and the dealer extras. For a dealer whose offer
 * and booking flags are 0, it checks that those buttons are gone.
 */
package se.zalrenex.bilweb.cardealer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/**
 * The dealer tab as the main tabs show it.
 */
public class BWDealerInfoTabFragmentTest extends BWServerTestCase {

    private static String text(BWMainTabActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each click is checked against its
     * own intent only.
     */
    private static Intent click(BWMainTabActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheDealerAndOpensItsScreens() throws Exception {
        BWMainTabActivity activity = openTabs(1001);
        assertEquals("Shop 1", text(activity, R.id.textViewDealerTitle));
        // 30 is shop 1's vehicle count in the test data.
        assertEquals("30 vehicles", text(activity, R.id.textViewDetailNumVehicles));
        // Sön is the only day name starting with "S", so only Sunday closes at 13.
        assertEquals("M\u00e5n: 09-18\nTis: 09-18\nOns: 09-18\nTors: 09-18\nFre: 09-18\nL\u00f6r: 09-18\nS\u00f6n: 09-13\n",
                text(activity, R.id.textViewDetailOpeningHours));
        assertEquals("Contact Shop 1", text(activity, R.id.buttonContact));

        Intent contact = click(activity, R.id.buttonContact2);
        assertEquals(BWContactFormActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(1001, contact.getIntExtra("dealer_id", -1));
        assertEquals("Shop 1", contact.getStringExtra("dealer_name"));
        assertEquals(BWInformationActivity.class.getName(),
                click(activity, R.id.information).getComponent().getClassName());
        assertEquals(BWOffersListView.class.getName(), click(activity, R.id.offers).getComponent().getClassName());
        Intent booking = click(activity, R.id.book_service);
        assertEquals(BWBookServiceActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(1001, booking.getIntExtra("dealer_id", -1));
    }

    @Test
    public void offersAndBookingStayHiddenWithoutTheirFlags() throws Exception {
        // Shop 2 has app_promotion and app_service set to 0.
        BWMainTabActivity activity = openTabs(1002);
        assertEquals("Shop 2", text(activity, R.id.textViewDealerTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.offers).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.book_service).getVisibility());
    }
}
