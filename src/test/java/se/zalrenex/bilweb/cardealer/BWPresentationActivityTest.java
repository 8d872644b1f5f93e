/*
 * Builds the splash activity and waits until it either starts the next screen or shows an alert
 * dialog. An inactive dealer leads to BWInactiveAppActivity. An active one is stored with its logo
 * and leads to the tabs. A failed request shows a dialog whose positive button asks again.
 */
package se.zalrenex.bilweb.cardealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The splash screen loads the dealer named by the package's string, 1001.
 */
public class BWPresentationActivityTest extends BWServerTestCase {

    /**
     * The one-element array hands the built activity back to the caller, who needs it after a
     * dialog. Returns null when a dialog ended the wait instead of an intent.
     */
    private Intent startSplash(BWPresentationActivity[] activity) throws InterruptedException {
        activity[0] = Robolectric.buildActivity(BWPresentationActivity.class).setup().get();
        final org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity[0]);
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent, so the lambda keeps it in next rather than
        // reading it twice.
        await(() -> (next[0] = shadow.getNextStartedActivity()) != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return next[0];
    }

    @Test
    public void inactiveDealerOpensTheInactiveScreen() throws Exception {
        // Marks shop 1 as not an app user.
        data.getJSONArray("dealers").getJSONObject(0).put("is_app_user", 0);
        Intent next = startSplash(new BWPresentationActivity[1]);
        assertEquals(BWInactiveAppActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void activeDealerIsKeptWithItsLogoAndOpensTheTabs() throws Exception {
        Intent next = startSplash(new BWPresentationActivity[1]);
        assertEquals(BWMainTabActivity.class.getName(), next.getComponent().getClassName());
        BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();
        assertEquals(Integer.valueOf(1001), app.getCurrentDealer().getIdDealer());
        assertNotNull(app.getCurrentDealer().getLogo());
        // Three related shops put the app in all-shops mode.
        assertEquals(BWConstants.ALL_SHOPS, app.isAllShopsActivated());
    }

    @Test
    public void serverErrorShowsTheDialogWhoseButtonAsksAgain() throws Exception {
        // Renaming the entry leaves 1001 unknown, so the splash request fails.
        data.getJSONArray("dealers").getJSONObject(0).put("id", 99);
        BWPresentationActivity[] activity = new BWPresentationActivity[1];
        assertEquals(null, startSplash(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Restoring the id before the click lets the repeated request find 1001.
        data.getJSONArray("dealers").getJSONObject(0).put("id", 1001);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity[0]);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(BWMainTabActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
