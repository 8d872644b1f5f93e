/*
 * Shows a dealer's vehicles in a list with two modes chosen by a segmented control: every vehicle,
 * fetched in further pages from the server as the user scrolls, and the five newest by date. When
 * the dealer has two or more related dealers, a button opens a chooser listing an all-shops entry
 * and each related dealer; all-shops mode fetches the vehicles of every related dealer in chained
 * pages of 80 and appends each page to the lists. onCreate builds the lists from the dealer's
 * cached vehicles, onCreateView wires the controls and makes the adapter, and onStart sets up
 * either scroll paging or a logo footer depending on currentList. Tapping a row loads that
 * vehicle's full data, then opens a detail pager given the shown list and the tapped position.
 */
package se.zalrenex.bilweb.cardealer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.makeramen.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.zalrenex.bilweb.api.BWDealer;
import se.zalrenex.bilweb.api.BWVehicle;

public class BWVehiclesListTabFragment extends BWBaseListFragment implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,View.OnClickListener {

    /**
     * Replaced with a new adapter each time the shown list or its contents change, rather than
     * notified of changes.
     */
    BWAdapterVehiclesList adapter;
    protected static final int ALL_VEHICLES = 0;
    protected static final int LAST_VEHICLES = 1;
    /**
     * Static, so every instance shares one paging position; onStart sets it back to 0 on the
     * all-vehicles tab.
     */
    private static int offset = 0;
    /**
     * Built in onStart with only user_id; loadMoreVehicles adds limit and offset to it before each
     * page request.
     */
    public static RequestParams searchParams;
    /**
     * Gates paging in loadMoreVehicles: on the newest tab a scroll to the bottom shows the logo
     * footer instead of fetching.
     */
    private boolean isAllVehicleTab = true;

    private int currentList = ALL_VEHICLES;
    /**
     * Backs the all-vehicles list; generateLists and each loaded page append to it, so callers
     * must clear it first to avoid duplicates.
     */
    private ArrayList<BWVehicle> allVehicles = new ArrayList<BWVehicle>();
    /**
     * At most five vehicles, a subList view over a sorted copy of allVehicles; null until
     * generateLists first runs.
     */
    private List<BWVehicle> lastVehicles;
    private ListView listView;
    /**
     * Cache of vehicles fetched for all related dealers; null or empty means the next all-shops
     * request fetches again.
     */
    private ArrayList<BWVehicle> allVehiclesFromAllShops;
    private ProgressDialog dialog;
    BWApplication app;
    BWDealer currentDealer;
    /**
     * Index 0 is the all-shops label and index i is related dealer i - 1, so the chooser's which
     * value maps straight onto it; for three related dealers it holds four names.
     */
    private String[] relatedDealerNames;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BWApplication) getActivity().getApplication();
        currentDealer = app.getCurrentDealer();
        if (currentDealer != null) {
            // A fragment shown again keeps its fields: its lists are built anew.
            allVehicles.clear();
            BWVehicle[] vehicles = currentDealer.getVehicles();
            BWDealer[] relatedDealers = currentDealer.getRelatedDealers();
            // Two or more related dealers is the same threshold onCreateView uses to show the
            // dealers button; below it only the dealer's own vehicles are listed.
            if (relatedDealers != null && relatedDealers.length >= 2) {

                if (app.isAllShopsActivated() == BWConstants.ALL_SHOPS) {
                    // Either rebuilds the lists from the cache or starts the paged fetch, which
                    // fills them as pages arrive.
                    listAllVehiclesFromAllShops();

                } else

                    this.generateLists(vehicles, true);

                relatedDealerNames = new String[relatedDealers.length + 1];
                relatedDealerNames[0] = getActivity().getString(R.string.all_shops);
                for (int i = 0; i < relatedDealers.length; i++) {
                    relatedDealerNames[i + 1] = relatedDealers[i].getName();
                }
            } else
                this.generateLists(vehicles, true);

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        this.listView = this.getListView();
        this.listView.setOnItemClickListener(this);

        if (this.currentList == ALL_VEHICLES) {
            isAllVehicleTab = true;
            loading = false;
            offset = 0;
            // Adding the footer before setting the adapter and removing it afterwards lets the
            // list take footers added later while paging; older platform versions accept footers
            // only if one was present when the adapter was set.
            footerView = getActivity().getLayoutInflater().inflate(
                    R.layout.layout_loading_more_footer, null, false);
            listView.addFooterView(footerView, null, false);
            this.setListAdapter(adapter);
            listView.removeFooterView(footerView);
            // A fresh parameter set each start drops the limit and offset left from earlier
            // paging.
            searchParams = new RequestParams("user_id", String.valueOf(currentDealer.getIdDealer()));

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                    if (load(firstVisibleItem, visibleItemCount, totalItemCount)) {
                        // loading stays true until the page's callback clears it, and the loading
                        // footer is added only if no footer is on the list yet.
                        loading = true;
                        if (listView.getFooterViewsCount() == 0)
                            getListView().addFooterView(footerView, null, false);
                        loadMoreVehicles();
                    }
                }
            });

            this.showAllVehicles();
        } else {
            // The newest tab does not page; it ends with a logo footer whose click is handled by
            // onClick's browser branch.
            isAllVehicleTab = false;
            View footer = getActivity().getLayoutInflater().inflate(R.layout.layout_bilweb_logo, null);
            footer.setOnClickListener(this);
            if (listView.getFooterViewsCount() == 0)
                listView.addFooterView(footer);
            this.showNewestVehicles();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_vehicles,
                container, false);

        if (allVehicles != null) {
            adapter = new BWAdapterVehiclesList(getActivity(), allVehicles);
        }

        SegmentedRadioGroup segmentText = (SegmentedRadioGroup) fragmentView
                .findViewById(R.id.segmentVehicles);
        segmentText.setOnCheckedChangeListener(this);

        Button buttonDealers = (Button) fragmentView
                .findViewById(R.id.buttonVehiclesDealers);
        buttonDealers.setTypeface(app.getButtonTypeface());

        // With no current dealer the button stays visible but has no click listener.
        if (currentDealer != null) {
            BWDealer[] related = currentDealer.getRelatedDealers();

            if (related != null && related.length >= 2)
                buttonDealers.setOnClickListener(this);
            else
                buttonDealers.setVisibility(View.GONE);

        }
        return fragmentView;
    }

    // Vehicle list have been scrolled to bottom. Load more vehicles
    private void loadMoreVehicles() {
        // Example: a dealer reporting 60 vehicles with 50 loaded still has data remaining, so the
        // next page is requested; once all 60 are in, the else branch runs.
        if (isDataRemaining() && isAllVehicleTab) {
            // offset moves forward before the request, so calls ask for 25-item pages at offset
            // 25, 50, 75 and so on, with offset 0 taken as already shown. A failed page moves it
            // back, so the next scroll asks for that page again.
            offset = offset + BWConstants.MAX_NUM_VEHICLES;
            searchParams.put("limit", String.valueOf(BWConstants.MAX_NUM_VEHICLES));
            searchParams.put("offset", String.valueOf(offset));
            BWVehicle.searchVehicles(searchParams,
                    new BWVehicle.BWVehiclesCallback() {
                        @Override
                        public void onRequestDone(BWVehicle[] newVehicles,
                                                  boolean moreResults, Throwable error) {
                            loading = false;
                            // A fragment that has left its screen builds its lists anew when it
                            // shows again.
                            if (getActivity() == null)
                                return;
                            if (error == null) {
                                // New vehicles are appended unsorted, so a title-sorted first list
                                // ends with pages in server order.
                                allVehicles.addAll(Arrays.asList(newVehicles));
                                // The adapter is replaced below, which would jump the list to the
                                // top. Saving the first visible position and its pixel offset lets
                                // the list restore the same scroll spot. The newest list, if shown
                                // meanwhile, stays.
                                if (currentList == ALL_VEHICLES) {
                                    int index = listView.getFirstVisiblePosition();
                                    View v = listView.getChildAt(0);
                                    int top = (v == null) ? 0 : (v.getTop());
                                    adapter = new BWAdapterVehiclesList(
                                            getActivity(),
                                            allVehicles);
                                    setListAdapter(adapter);
                                    listView.setSelectionFromTop(index, top);
                                }
                                // The loading footer goes away after every successful page,
                                // whichever list is shown.
                                listView.removeFooterView(footerView);
                            } else {
                                offset = offset - BWConstants.MAX_NUM_VEHICLES;
                                app.showErrorAlertDialog(getActivity());
                            }
                        }
                    }
            );
        } else {
            // Swaps the loading footer for the logo footer; the footer count check keeps repeated
            // scrolls to the bottom from adding a second one.
            listView.removeFooterView(footerView);
            View footer = getActivity().getLayoutInflater().inflate(R.layout.layout_bilweb_logo, null);
            footer.setOnClickListener(this);
            if (listView.getFooterViewsCount() == 0)
                listView.addFooterView(footer);
        }
    }

    // check if more vehicles is available
   private boolean isDataRemaining() {
    // Compares the count the dealer reports with what is loaded; for all-shops lists the reported
    // count is still the current dealer's own.
    return this.currentDealer.getNumVehicles() > allVehicles.size();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
                            long id) {
        // Captured as final, so switching tabs while the request runs does not change which list
        // the detail pager receives; positions index that list directly.
        final List<BWVehicle> currentVehiclesList = currentList == ALL_VEHICLES ? allVehicles
                : lastVehicles;
        BWVehicle.getVehicleData(currentVehiclesList.get(position).getIdVehicle(),
                        new BWVehicle.BWVehicleInfoCallback() {
                            @Override
                            public void onRequestDone(BWVehicle partialVehicle,
                                                      Throwable error) {
                                // On an error or an empty result nothing is shown and the tap has
                                // no visible effect.
                                if (error == null && partialVehicle != null) {

                                    // Merges the fetched details into the listed vehicle, so the
                                    // detail pager and later taps see the full data.
                                    currentVehiclesList.get(position)
                                            .addNewContent(partialVehicle);

                                    BWVehicleDetailPagerFragment fragment = new BWVehicleDetailPagerFragment();
                                    // The detail fragment reads its start position and list from
                                    // static fields, which must be set before it is pushed.
                                    BWVehicleDetailPagerFragment.firstPosition = position;
                                    BWVehicleDetailPagerFragment.vehicles = currentVehiclesList;
                                    mActivity.pushFragments(BWConstants.TAB_VEHICLES, fragment, false, true);
                                }
                            }
                        });
    }

    /**
     * lastVehicles is null until generateLists runs, and getActivity is null once the fragment is
     * detached; either case leaves the adapter as it is.
     */
    private void showNewestVehicles() {
        if (lastVehicles != null && getActivity() != null) {
            adapter = new BWAdapterVehiclesList(getActivity(), lastVehicles);
            setListAdapter(adapter);
        }
    }

    private void showAllVehicles() {
        if (allVehicles != null && getActivity() != null) {
            adapter = new BWAdapterVehiclesList(getActivity(), allVehicles);
            setListAdapter(adapter);
        }
    }

    /**
     * Only the segmented control reports here; isAllVehicleTab follows the chosen tab so scroll
     * paging stops on the newest tab.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.segmentVehicles:
                if (group.getCheckedRadioButtonId() == R.id.buttonVehiclesAll) {
                    this.showAllVehicles();
                    this.currentList = ALL_VEHICLES;
                    isAllVehicleTab = true;
                } else {
                    isAllVehicleTab = false;
                    this.showNewestVehicles();
                    this.currentList = LAST_VEHICLES;
                }
                break;
        }
    }

    /**
     * Handles two views: the dealers button, which opens the chooser, and any other view, such as
     * the logo footer, which opens the portal in a browser.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonVehiclesDealers) {
            TextView content = new TextView(getActivity());
            content.setText("on another font");

            Typeface typeface = app.getTextTypeface();
            content.setTypeface(typeface);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(relatedDealerNames, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Entry 0 of relatedDealerNames is the all-shops entry; other entries map to
                    // related dealer which - 1.
                    if (which == 0) {
                        listAllVehiclesFromAllShops();
                        // The same value that onCreate checks through isAllShopsActivated().
                        app.changeToDealer(getActivity(), BWConstants.ALL_SHOPS);
                    } else {
                        BWDealer selectedDealer = currentDealer
                                .getRelatedDealers()[which - 1];
                        app.changeToDealer(getActivity(),
                                selectedDealer.getIdDealer());
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            builder.show();
        } else {
            BWUtils.openBrowser(getActivity(), "http://cardealer-portal.example", null);
        }
    }

    /**
     * Does nothing when there are fewer than two related dealers, matching the check in onCreate.
     */
    private void listAllVehiclesFromAllShops() {
        if (currentDealer.getRelatedDealers() != null && currentDealer.getRelatedDealers().length >= 2) {
            // Vehicles are fetched only when nothing is cached yet. Otherwise the lists are
            // rebuilt from the cached vehicles, in place of the ones shown.
            if (allVehiclesFromAllShops == null
                    || allVehiclesFromAllShops.size() == 0) {
                // A new empty cache is set before fetching, so each arriving page can be appended
                // to it; the progress dialog stays up until the first response.
                allVehiclesFromAllShops = new ArrayList<BWVehicle>();
                dialog = ProgressDialog.show(getActivity(), null,
                        getString(R.string.loading));
                searchVehicles(0, 80);
            } else {
                allVehicles.clear();
                generateLists(allVehiclesFromAllShops, false);
            }
        }
    }

    /**
     * Sends one user_group[i] entry per related dealer; with two related dealers the request
     * carries user_group[0] and user_group[1] plus offset and limit.
     */
    private void searchVehicles(final int offset, final int limit) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < this.currentDealer.getRelatedDealers().length; i++) {
            params.put("user_group[" + i + "]", String
                    .valueOf(this.currentDealer.getRelatedDealers()[i]
                            .getIdDealer()));
        }
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        BWVehicle.searchVehicles(params, new BWVehicle.BWVehiclesCallback() {
            @Override
            public void onRequestDone(BWVehicle[] vehicles,
                                      boolean moreResults, Throwable error) {
                // Runs on every page's response, so the later pages dismiss a dialog that is
                // already gone.
                dialog.dismiss();
                if (error == null) {
                    // The next page is requested before this one is processed, so fetches chain at
                    // offsets 0, 80, 160 and so on until the server reports no more results.
                    if (moreResults)
                        searchVehicles(offset + limit, limit);

                    if (vehicles != null && vehicles.length > 0) {
                        // The cache keeps every page so a later all-shops choice can rebuild the
                        // lists without fetching.
                        Collections.addAll(allVehiclesFromAllShops, vehicles);
                        // Only this page is handed on, since generateLists appends to allVehicles.
                        generateLists(vehicles, false);
                        // Keeps the reader's scroll spot while the adapter is replaced, the same
                        // way loadMoreVehicles does.
                        if (currentList == ALL_VEHICLES) {
                            int index = listView.getFirstVisiblePosition();
                            View v = listView.getChildAt(0);
                            int top = (v == null) ? 0 : (v.getTop());
                            showAllVehicles();
                            listView.setSelectionFromTop(index, top);
                        } else
                            showNewestVehicles();
                    }
                } else
                    app.showErrorAlertDialog(getActivity());
            }
        });
    }

    /**
     * Lets the cached ArrayList be passed where the array form is expected.
     */
    private void generateLists(List<BWVehicle> vehicles,
                               boolean orderAllVehiclesList) {
        this.generateLists(vehicles.toArray(new BWVehicle[vehicles.size()]),
                orderAllVehiclesList);
    }

    /**
     * Appends to allVehicles without clearing it; sorting by title, in ascending order, happens
     * only when the flag is true, as for the dealer's own vehicles.
     */
    private void generateLists(BWVehicle[] vehicles, boolean orderAllVehiclesList) {
        if (orderAllVehiclesList) {
            this.allVehicles.addAll(Arrays.asList(vehicles));
            Collections.sort(this.allVehicles, new Comparator<BWVehicle>() {
                @Override
                public int compare(BWVehicle lhs, BWVehicle rhs) {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            });
        } else
            this.allVehicles.addAll(Arrays.asList(vehicles));

        // The newest list is a sorted copy, so sorting by date never reorders allVehicles.
        this.lastVehicles = new ArrayList<BWVehicle>(this.allVehicles);
        Collections.sort(this.lastVehicles, new Comparator<BWVehicle>() {
            @Override
            public int compare(BWVehicle lhs, BWVehicle rhs) {
                // rhs is compared with lhs so that later dates come first.
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });

        // Caps the newest list at five: with 3 vehicles it keeps 3, with 12 it keeps the 5 latest.
        int lastVehiclesLimit = this.lastVehicles.size() <= 5 ? this.lastVehicles.size() : 5;
        this.lastVehicles = this.lastVehicles.subList(0, lastVehiclesLimit);
    }
}
