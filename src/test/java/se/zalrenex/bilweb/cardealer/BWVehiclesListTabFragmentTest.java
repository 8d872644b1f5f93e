package se.zalrenex.bilweb.cardealer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import se.zalrenex.bilweb.api.BWVehicle;

/**
 * The vehicles tab.
 */
public class BWVehiclesListTabFragmentTest extends BWServerTestCase {

    private static List<Integer> ids(List<BWVehicle> vehicles) {
        return vehicles.stream().map(BWVehicle::getIdVehicle).collect(Collectors.toList());
    }

    @Test
    public void listsByTitleAndNewestPagesAndOpensDetails() throws Exception {
        BWMainTabActivity activity = openTabs(1001);
        showTab(activity, BWConstants.TAB_VEHICLES);
        List<BWVehicle> all = rows(activity);
        List<BWVehicle> byTitle = new ArrayList<BWVehicle>(all);
        byTitle.sort(Comparator.comparing(BWVehicle::getTitle));
        assertEquals(25, all.size());
        assertEquals(ids(byTitle), ids(all));

        activity.findViewById(R.id.buttonVehiclesNewest).performClick();
        List<BWVehicle> newest = new ArrayList<BWVehicle>(all);
        newest.sort(Comparator.comparing(BWVehicle::getDate).reversed());
        assertEquals(ids(newest.subList(0, 5)), ids(rows(activity)));

        activity.findViewById(R.id.buttonVehiclesAll).performClick();
        // A page that fails (the next one holds Volvo 98, last by title) is asked for again on the
        // next scroll, and the newest list stays while that page comes in.
        JSONObject failing = data.getJSONArray("vehicles").getJSONObject(1);
        String date = failing.getString("date");
        failing.put("date", "bad");
        BWVehiclesListTabFragment fragment = (BWVehiclesListTabFragment) shown(activity);
        scrollDown(activity);
        await(() -> fragment.loading);
        await(() -> !fragment.loading);
        failing.put("date", date);
        ((ListView) activity.findViewById(android.R.id.list)).setSelection(24);
        await(() -> fragment.loading);
        activity.findViewById(R.id.buttonVehiclesNewest).performClick();
        await(() -> !fragment.loading);
        assertEquals(ids(newest.subList(0, 5)), ids(rows(activity)));
        activity.findViewById(R.id.buttonVehiclesAll).performClick();
        await(() -> rows(activity).size() >= 30);
        // The next page is this dealer's (ids 100 to 129), each vehicle once.
        List<Integer> ids = ids(rows(activity));
        assertEquals(30, ids.size());
        assertEquals(30, ids.stream().filter(id -> id / 100 == 1).distinct().count());

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 3, 0);
        await(() -> activity.findViewById(R.id.viewPagerVehicles) != null);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPagerVehicles)).getCurrentItem());
        // Back from the details, the list starts again from its first page.
        activity.onBackPressed();
        settle();
        assertEquals(ids(byTitle), ids(rows(activity)));
        // So it does after leaving the tab while a page loads.
        scrollDown(activity);
        await(() -> fragment.loading);
        showTab(activity, BWConstants.TAB_DEALER);
        showTab(activity, BWConstants.TAB_VEHICLES);
        assertEquals(ids(byTitle), ids(rows(activity)));
    }

    @Test
    public void allShopsListsEveryShopsVehiclesOnce() throws Exception {
        BWMainTabActivity activity = openTabsOverAllShops(1001);
        showTab(activity, BWConstants.TAB_VEHICLES);
        // 85 vehicles come in two pages, of 80 and 5.
        await(() -> rows(activity).size() >= 85);
        settle();
        assertEquals(85, rows(activity).size());
        assertEquals(85, ids(rows(activity)).stream().distinct().count());

        // Picking all shops again lists the vehicles already fetched, each once.
        activity.findViewById(R.id.buttonVehiclesDealers).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(85, rows(activity).size());
    }
}
