package se.zalrenex.bilweb.cardealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

/**
 * The search tab and its found list, over all shops.
 */
public class BWSearchTabFragmentTest extends BWServerTestCase {

    @Test
    public void searchesByBrandAndPagesTheFoundList() throws Exception {
        BWMainTabActivity activity = openTabsOverAllShops(1001);
        showTab(activity, BWConstants.TAB_SEARCH);
        Spinner types = (Spinner) activity.findViewById(R.id.spinnerType);
        assertEquals(3, types.getCount());
        ((Spinner) activity.findViewById(R.id.spinnerBrand)).setSelection(1);
        activity.findViewById(R.id.buttonSearch).performClick();
        await(() -> shownFoundList(activity));

        // The three shops have 10, 10 and 9 of the first brand: a page of 25, then 4.
        assertEquals(25, rows(activity).size());
        // Leaving the tab while a page loads, the list pages on when it shows again.
        BWFoundVehiclesListFragment found = (BWFoundVehiclesListFragment) shown(activity);
        scrollDown(activity);
        await(() -> found.loading);
        showTab(activity, BWConstants.TAB_DEALER);
        showTab(activity, BWConstants.TAB_SEARCH);
        scrollDown(activity);
        await(() -> rows(activity).size() >= 29);
        assertEquals(29, rows(activity).stream().filter(v -> v.getTitle().startsWith(BRANDS[0])).count());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        scrollDown(activity);
        await(() -> list.findViewById(R.id.layoutBilwebLogo) != null);
        assertTrue(list.getFooterViewsCount() == 1);

        // Back from a vehicle's details, paging goes on after the pages already listed.
        list.performItemClick(list.getChildAt(0), 1, 0);
        await(() -> activity.findViewById(R.id.viewPagerVehicles) != null);
        activity.onBackPressed();
        settle();
        scrollDown(activity);
        settle();
        assertEquals(29, rows(activity).size());
    }

    private static boolean shownFoundList(BWMainTabActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)
                instanceof BWFoundVehiclesListFragment;
    }
}
