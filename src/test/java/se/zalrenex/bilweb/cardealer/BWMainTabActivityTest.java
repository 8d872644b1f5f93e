/*
 * Covers switching the dealer from the shop spinner, entering all-shops mode through the dealers
 * dialog, and the tab fragment stack. A pushed fragment shows until back is pressed. The count row
 * switches to the vehicles tab, and back with nothing left to pop finishes the activity.
 */
package se.zalrenex.bilweb.cardealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import se.zalrenex.bilweb.api.BWDealer;

/**
 * Switching the dealer, and the tabs' stacks of fragments.
 */
public class BWMainTabActivityTest extends BWServerTestCase {

    @Test
    public void shopSpinnerSwitchesTheDealer() throws Exception {
        BWDealer ownDealer = useDealer(1001);
        BWMainTabActivity activity = Robolectric.buildActivity(BWMainTabActivity.class).setup().get();
        settle();
        final BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();
        // The spinner's first report of the current dealer changed nothing.
        assertSame(ownDealer, app.getCurrentDealer());

        ((Spinner) activity.findViewById(R.id.spinnerShop)).setSelection(2);
        // Spinner position 2 is Shop 3, and picking it makes 1003 the current dealer.
        await(() -> app.getCurrentDealer().getIdDealer() == 1003);
        await(() -> "Shop 3".equals(((TextView) activity.findViewById(R.id.textViewDealerTitle)).getText().toString()));
        // Picking a single shop leaves all-shops mode, which reads as 0.
        assertEquals(0, app.isAllShopsActivated());
    }

    @Test
    public void dealersDialogPutsTheAppInAllShopsMode() throws Exception {
        BWMainTabActivity activity = openTabs(1002);
        final BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();
        showTab(activity, BWConstants.TAB_VEHICLES);
        activity.findViewById(R.id.buttonVehiclesDealers).performClick();
        // The dialog's first item selects all shops.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> app.isAllShopsActivated() == BWConstants.ALL_SHOPS);
        // In all-shops mode the current dealer stays the one the tabs were opened for.
        assertEquals(Integer.valueOf(1002), app.getCurrentDealer().getIdDealer());
    }

    @Test
    public void pushedFragmentShowsUntilBackAndTheCountRowOpensVehicles() throws Exception {
        BWMainTabActivity activity = openTabs(1001);
        Fragment root = shown(activity);
        assertTrue(root instanceof BWDealerInfoTabFragment);
        Fragment pushed = new BWSearchTabFragment();
        activity.pushFragments(BWConstants.TAB_DEALER, pushed, false, true);
        assertSame(pushed, shown(activity));
        // Back pops the pushed fragment and shows the tab's root again.
        activity.onBackPressed();
        assertSame(root, shown(activity));

        activity.findViewById(R.id.linearLayoutNumVehicles).performClick();
        assertTrue(shown(activity) instanceof BWVehiclesListTabFragment);
        assertEquals(BWConstants.TAB_VEHICLES,
                ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        // With nothing left to pop, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
