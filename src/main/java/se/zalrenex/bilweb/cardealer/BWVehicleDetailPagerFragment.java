/*
 * Shows a swipeable pager of vehicle detail pages. onCreateView inflates a ViewPager, gives it an
 * adapter over the static vehicles list and moves to firstPosition. The adapter inflates a page
 * only when the pager asks for a position. It fills the page through
 * BWAdapterVehiclesList.showVehicle with 400x300 images and adds the vehicle's description. When
 * the pager drops the page, the adapter removes it again. Both static fields are read when the
 * view is created, so they must be assigned before that.
 */
package se.zalrenex.bilweb.cardealer;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.List;

import se.zalrenex.bilweb.api.BWImage;
import se.zalrenex.bilweb.api.BWVehicle;

/**
 * One page per vehicle of the list it was opened from, starting at the clicked one. Both static
 * fields are set before the fragment is pushed.
 */
public class BWVehicleDetailPagerFragment extends BWBaseFragment {

    public static int firstPosition;

    public static List<BWVehicle> vehicles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_vehicle_detail_pager, container, false);
        pager.setAdapter(new VehiclesPagerAdapter(vehicles));
        // This runs after setAdapter so the position is checked against the adapter's count.
        // ViewPager clamps a position past the end to the last page.
        pager.setCurrentItem(firstPosition);
        return pager;
    }

    private class VehiclesPagerAdapter extends PagerAdapter {

        private final List<BWVehicle> pageVehicles;

        VehiclesPagerAdapter(List<BWVehicle> pageVehicles) {
            this.pageVehicles = pageVehicles;
        }

        @Override
        public int getCount() {
            return pageVehicles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(getActivity()).inflate(R.layout.layout_vehicle_detail_page, container, false);
            BWVehicle vehicle = pageVehicles.get(position);
            AQuery aq = new AQuery(page);
            BWAdapterVehiclesList.showVehicle(getActivity(), aq, vehicle, BWImage.BWImageSize.Size400x300);
            aq.id(R.id.textViewVehicleDescription).text(vehicle.getDescription());
            // ViewPager does not attach pages itself, so the adapter adds the page to the
            // container here and returns it as the page's key.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as the key object, so an identity check
            // is enough, and destroyItem can cast the key back to a View.
            return view == object;
        }
    }
}
