/*
 * Builds the search form from the dealer that is current when the fragment is created: the brand
 * spinner lists the dealer's brands, and the type spinner shows only its any entry until the
 * dealer's vehicle types arrive. A click on search turns the dealer scope and the two selections
 * into request parameters for the first page, and on success hands the vehicles and parameters to
 * BWFoundVehiclesListFragment through its static fields before pushing that fragment onto the
 * search tab's stack.
 */
package se.zalrenex.bilweb.cardealer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

import se.zalrenex.bilweb.api.BWBrand;
import se.zalrenex.bilweb.api.BWDealer;
import se.zalrenex.bilweb.api.BWType;
import se.zalrenex.bilweb.api.BWVehicle;

/**
 * Root of the search tab: searches the vehicles the vehicles tab lists by brand and type, and
 * shows the first page in BWFoundVehiclesListFragment.
 */
public class BWSearchTabFragment extends BWBaseFragment implements View.OnClickListener {

    private BWApplication app;

    private BWDealer currentDealer;

    private Spinner spinnerBrand;

    private Spinner spinnerType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BWApplication) getActivity().getApplication();
        // Read once: a dealer change clears the tab stacks and gives the search tab a new root, so
        // this field is never refreshed.
        currentDealer = app.getCurrentDealer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_search, container, false);
        spinnerBrand = (Spinner) fragmentView.findViewById(R.id.spinnerBrand);
        spinnerType = (Spinner) fragmentView.findViewById(R.id.spinnerType);
        showChoices(spinnerBrand, R.string.search_any_brand, currentDealer.getBrands());
        // An empty array leaves only the any entry while the types load.
        showChoices(spinnerType, R.string.search_any_type, new BWType[0]);
        BWDealer.availableVehicleTypes(currentDealer.getIdDealer(), new BWDealer.BWAvailableVehicleTypesDealerCallback() {
            @Override
            public void onRequestDone(BWType[] types, Throwable error) {
                // A failed request keeps the any-only list; getActivity() is null once the
                // fragment has left its activity, and getString in showChoices needs an attached
                // fragment.
                if (error == null && getActivity() != null) {
                    showChoices(spinnerType, R.string.search_any_type, types);
                }
            }
        });
        fragmentView.findViewById(R.id.buttonSearch).setOnClickListener(this);
        return fragmentView;
    }

    /**
     * The "any" entry first, then the choices.
     */
    private void showChoices(Spinner spinner, int anyLabel, Object[] choices) {
        // For example brands [A, B] give entries [any label, A, B]; entry 0 is a String, which
        // onClick tells apart from a choice by its type.
        Object[] entries = new Object[choices.length + 1];
        entries[0] = getString(anyLabel);
        System.arraycopy(choices, 0, entries, 1, choices.length);
        spinner.setAdapter(new BWArrayAdapter<Object>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                entries));
    }

    @Override
    public void onClick(View view) {
        final RequestParams params = new RequestParams();
        // The dealers of the vehicles tab: every shop in all-shops mode, else the current one.
        BWDealer[] relatedDealers = currentDealer.getRelatedDealers();
        // For example three related shops give user_group[0], user_group[1] and user_group[2],
        // each holding one dealer id.
        if (app.isAllShopsActivated() == BWConstants.ALL_SHOPS) {
            for (int i = 0; i < relatedDealers.length; i++) {
                params.put("user_group[" + i + "]", String.valueOf(relatedDealers[i].getIdDealer()));
            }
        } else {
            params.put("user_id", String.valueOf(currentDealer.getIdDealer()));
        }
        Object brand = spinnerBrand.getSelectedItem();
        // The any entry is a String, so choosing it sends no brand_id and the search covers every
        // brand.
        if (brand instanceof BWBrand) {
            params.put("brand_id", String.valueOf(((BWBrand) brand).getIdBrand()));
        }
        Object type = spinnerType.getSelectedItem();
        if (type instanceof BWType) {
            params.put("type_id", String.valueOf(((BWType) type).getIdType()));
        }
        // The search always starts at the first page, with at most MAX_NUM_VEHICLES vehicles.
        params.put("offset", "0");
        params.put("limit", String.valueOf(BWConstants.MAX_NUM_VEHICLES));

        BWVehicle.searchVehicles(params, new BWVehicle.BWVehiclesCallback() {
            @Override
            public void onRequestDone(BWVehicle[] vehicles, boolean moreResults, Throwable error) {
                if (error != null) {
                    // On error the form stays in place and nothing is pushed.
                    app.showErrorAlertDialog(getActivity());
                } else {
                    // Results and params are set in static fields before the fragment is created;
                    // it is pushed with add true, so Back on the search tab returns to this form.
                    BWFoundVehiclesListFragment.vehicles = new ArrayList<BWVehicle>(Arrays.asList(vehicles));
                    BWFoundVehiclesListFragment.searchParams = params;
                    mActivity.pushFragments(BWConstants.TAB_SEARCH, new BWFoundVehiclesListFragment(), false, true);
                }
            }
        });
    }
}
