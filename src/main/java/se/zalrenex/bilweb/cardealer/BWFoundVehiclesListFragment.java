package se.zalrenex.bilweb.cardealer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

import se.zalrenex.bilweb.api.BWVehicle;

/**
 * This class is a subclass of BWBaseListFragment, it inherits its behavior so now it is the list which contains
 * the vehicles.
 * The BWBaseListFragment class already inherits from ListFragment so this works exactly the same and more features are added.
 */

public class BWFoundVehiclesListFragment extends BWBaseListFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * List of vehicles.
     */
    public static ArrayList<BWVehicle> vehicles;

    /**
     * Shared with the code that starts a search. A null value means there is no search to page
     * through, so paging is off.
     */
    public static RequestParams searchParams;

    private ListView listView;

    /**
     * Offset of the last requested page. Every onStart sets it so that the next page starts after
     * the vehicles already listed.
     */
    private static int offset = 0;

    /**
     * Vehicles adapter.
     */
    BWAdapterVehiclesList adapter;

    BWApplication app;

    /**
     * Auxiliar variable that points to the class.
     */
    BWFoundVehiclesListFragment fragment = this;

    /**
     * In this method we retrieve the current application instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BWApplication) getActivity().getApplication();


    }

    /**
     * In this method we set the title and inflate the view, we also create the vehicles adapter.

     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_found_vehicles, container, false);
        ((TextView) fragmentView.findViewById(R.id.textViewFoundVehiclesTitle))
                .setTypeface(app.getTitleTypeface());
        // The adapter wraps the static vehicle list, so later additions to that list and new
        // adapters see the same data.
        adapter = new BWAdapterVehiclesList(getActivity(), vehicles);
        return fragmentView;
    }

    /**
     * In this method we get the listView (it is already loaded and our view only has the listView) and we make the list scrollable.
     */

    @Override
    public void onStart() {
        super.onStart();
        listView = getListView();
        listView.setOnItemClickListener(this);
        // Loading more data as scrolling through the list

        footerView = getActivity().getLayoutInflater()
				.inflate(R.layout.layout_loading_more_footer, null, false);
		// On older Android versions a ListView accepts footers only if it had one before its
		// adapter was set. Adding and then removing the footer here lets the loading footer be
		// added later.
		getListView().addFooterView(footerView, null, false);

		setListAdapter(adapter);
		getListView().removeFooterView(footerView);

        if (searchParams != null)
            isDataRemaining = true;
        else
            isDataRemaining = false;
        loading = false;
        offset = vehicles.size() - BWConstants.MAX_NUM_VEHICLES;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            /*
             * (non-Javadoc)
             *
             * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
             * int)
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            /*
             * (non-Javadoc)
             *
             * @see
             * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
             */
            @Override
            public void onScroll(AbsListView view, int firstVisiblePosition, int visibleCount,
                                 int totalCount) {
                // loading is set before the request, so further scroll events do not start a
                // second page until the callback clears it.
                if (load(firstVisiblePosition, visibleCount, totalCount)) {
                    loading = true;
                    // Keeps the loading footer from being added twice.
                    if (listView.getFooterViewsCount() == 0)
                        getListView().addFooterView(footerView, null, false);
                    loadMoreVehicles();
                }
            }
        });
    }

    /**
     * When a vehicle in the list is clicked a request is made to the server to get all the data from that vehicle, then
     * the information is loaded into a vehicle fragment.
     * @param parent
     * @param view
     * @param position
     * @param id
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position indexes vehicles directly. Footers are added as non-selectable, so they never
        // reach this listener.
        BWVehicle.getVehicleData(vehicles.get(position).getIdVehicle(), new
                BWVehicle.BWVehicleInfoCallback() {
                    @Override
                    public void onRequestDone(BWVehicle newVehicle, Throwable error) {
                        if ((error == null) && (newVehicle != null)) {
                            // Details are merged into the listed vehicle, so the pager shows the
                            // full data for it.
                            vehicles.get(position).addNewContent(newVehicle);

                            BWVehicleDetailPagerFragment fragment = new BWVehicleDetailPagerFragment();

                            // We use static parameters to pass the position and the vehicles
                            // being viewed.
                            BWVehicleDetailPagerFragment.firstPosition = position;
                            BWVehicleDetailPagerFragment.vehicles = vehicles;

                            // Load the fragment
                            mActivity.pushFragments(BWConstants.TAB_SEARCH, fragment, false, true);
                        } else if (getActivity() != null) {
                            ((BWApplication) getActivity().getApplication()).
                                    showErrorAlertDialog(getActivity());
                        }
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.layoutBilwebLogo) {
            BWUtils.openBrowser(getActivity(), BWConstants.URL_BILWEB, null);
        }

    }

    private void loadMoreVehicles() {
        if (isDataRemaining) {
            // The offset advances one page per call. With 25 per page, the first extra request
            // asks for offset 25, the next for offset 50.
            offset += BWConstants.MAX_NUM_VEHICLES;
            searchParams.put("limit", String.valueOf(BWConstants.MAX_NUM_VEHICLES));
            searchParams.put("offset", String.valueOf(offset));

            BWVehicle.searchVehicles(searchParams, new BWVehicle.BWVehiclesCallback() {
                @Override
                public void onRequestDone(BWVehicle[] newVehicles, boolean moreResults, Throwable error) {
                    // Cleared on success and on error alike, so a later scroll can request again.
                    loading = false;
                    isDataRemaining = moreResults;

                    // A list that has left its screen asks for this page again when it shows.
                    if (error == null && getActivity() != null) {
                        vehicles.addAll(Arrays.asList(newVehicles));
                        // The scroll position is saved before the adapter is replaced and restored
                        // after it. Otherwise the list would jump back to the top.
                        int index = listView.getFirstVisiblePosition();
                        View v = listView.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        adapter = new BWAdapterVehiclesList(getActivity(), vehicles);
                        setListAdapter(adapter);
                        listView.setSelectionFromTop(index, top);
                        listView.removeFooterView(footerView);
                    }
                }
            });
        } else {
            // With no data left, the loading footer is replaced by the logo footer. The count
            // check keeps the logo from being added more than once.
            listView.removeFooterView(footerView);
            // No data remaining, put app logo at the end of the list
            View footer = getActivity().getLayoutInflater().inflate(R.layout.layout_bilweb_logo, null);
            footer.setOnClickListener(fragment);
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footer);
            }
        }
    }

}
