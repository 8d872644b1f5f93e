/*
 * Makes 1001 the app's dealer and builds BWInformationActivity, which reads the current dealer. It
 * checks the shown texts and the dial, website and map intents, and that the map click is counted
 * on the server. It then gives 1002 five numbers and checks that the fourth one is shown.
 */
package se.zalrenex.bilweb.cardealer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The information screen, through the map stand-in.
 */
public class BWInformationActivityTest extends BWServerTestCase {

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void dialsOpensTheWebsiteAndCountsTheRoute() throws Exception {
        useDealer(1001);
        Activity activity = Robolectric.buildActivity(BWInformationActivity.class).setup().get();
        assertEquals("About shop 1", ((TextView) activity.findViewById(R.id.textViewDescription)).getText().toString());
        // The second number is shop 1's cell number, which is labelled "Mobile".
        assertEquals("Mobile", ((TextView) activity.findViewById(R.id.textViewPhone2)).getText().toString());
        // Shop 1 has three numbers, so the fourth row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutPhone4).getVisibility());

        Intent dial = click(activity, R.id.linearLayoutPhone2);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:070-1", dial.getDataString());
        Intent website = click(activity, R.id.linearLayoutWebsite);
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://shop1.example/", website.getDataString());
        // The map URL joins address, zip and city with "+" as the destination.
        assertEquals("http://maps.google.com/maps?daddr=Street+1+41101+Town",
                click(activity, R.id.buttonMap).getDataString());
        // The visit is recorded asynchronously, so the test waits for the server's count of
        // address visits for 1001 to reach 1.
        await(() -> server.getVisits(1001, "address") == 1);

        // A dealer with five numbers shows the first four.
        JSONObject cell = new JSONObject().put("type", "cell").put("number", "070-9");
        // Dealer index 1 is 1002. Two more cells make five numbers; the fourth one is 070-9.
        data.getJSONArray("dealers").getJSONObject(1).getJSONArray("phone_numbers").put(cell).put(cell);
        useDealer(1002);
        activity = Robolectric.buildActivity(BWInformationActivity.class).setup().get();
        assertEquals("070-9", ((TextView) activity.findViewById(R.id.textViewDetailPhone4)).getText().toString());
    }
}
