/*
 * Checks the vehicle pager opened from the search tab. After a search fills 25 rows, clicking the
 * third row must open the pager at item 2, and the page showing that vehicle's title must show
 * "Vehicle " followed by its id as its description.
 */
package se.zalrenex.bilweb.cardealer;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import se.zalrenex.bilweb.api.BWVehicle;

/**
 * The details pager, opened from the search tab's found list.
 */
public class BWVehicleDetailPagerFragmentTest extends BWServerTestCase {

    @Test
    public void showsTheClickedVehicleWithItsDescription() throws Exception {
        BWMainTabActivity activity = openTabs(1002);
        showTab(activity, BWConstants.TAB_SEARCH);
        activity.findViewById(R.id.buttonSearch).performClick();
        await(() -> rows(activity).size() == 25);
        BWVehicle clicked = rows(activity).get(2);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(2), 2, 0);
        await(() -> activity.findViewById(R.id.viewPagerVehicles) != null);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerVehicles);
        assertEquals(2, pager.getCurrentItem());
        View page = null;
        // The pager holds several pages as children, and their order need not match item
        // positions, so the page is picked by title rather than by index 2. If no title matches,
        // page stays null and the final assertion throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.textViewVehicleTitle);
            if (clicked.getTitle().equals(title.getText().toString())) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals("Vehicle " + clicked.getIdVehicle(),
                ((TextView) page.findViewById(R.id.textViewVehicleDescription)).getText().toString());
    }
}
