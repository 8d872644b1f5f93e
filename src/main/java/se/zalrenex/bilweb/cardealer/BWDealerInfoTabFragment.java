/*
 * Shows the current dealer's details in a tab and routes taps to other screens. onCreate takes the
 * dealer from the application, and onCreateView inflates and fills the layout from it, hiding rows
 * that have no data. The view is kept in a static field shared by every instance, so each
 * onCreateView first detaches the previous view. Picking another related dealer in the spinner
 * calls app.changeToDealer. Contact, logo, website and vehicle-count clicks go through onClick to
 * the contact form, the browser or a local broadcast.
 */
package se.zalrenex.bilweb.cardealer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;

import se.zalrenex.bilweb.api.BWDealer;

@SuppressLint("HandlerLeak")
public class BWDealerInfoTabFragment extends BWBaseFragment implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {

    /**
     * aq is the AndroidQueries, they are a wrapper that simplify
     * Android development.
     */
    private AQuery aq;

    /**
     * Read once in onCreate; later dealer changes are not picked up by this instance.
     */
    private BWDealer currentDealer;

    /**
     * Set just before the spinner gets its adapter and initial selection, and cleared by the first
     * onItemSelected call.
     */
    private boolean isDefaultSelection;

    private BWApplication app;

    /**
     * Static, so it outlives this fragment and is shared by all instances; onCreateView reuses it
     * when inflation fails.
     */
    private static View fragmentView;

    /**
     * Called when the fragment is created.
     * It only retrieves the current dealer, the information on the layout
     * is set later in the onCreateView method.
     * @param savedInstanceState the saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BWApplication) getActivity().getApplication();
        currentDealer = app.getCurrentDealer();
    }

    /**
     * Called when the fragment is viewed, here all the information is populated into the layout.
     * It throws an InflateException as the layout of the previous fragment is still "hanging",
     * so it needs to be directly removed.
     * @param inflater inflater to the layout.
     * @param container the container.
     * @param savedInstanceState the saved instance state.
     * @return the view inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that still has a parent cannot be added to a new container, so the old view is
        // detached before a new one is made or the old one is returned again.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            fragmentView = inflater.inflate(R.layout.fragment_dealer_detail, container, false);
            aq = new AQuery(getActivity(), fragmentView);
            // With no current dealer the layout is returned exactly as inflated, with no text,
            // listeners or hidden rows.
            if (currentDealer != null) {
                Typeface typefaceTextView = app.getTextTypeface();
                TextView title = ((TextView)fragmentView.findViewById(R.id.textViewDealerTitle));
                title.setText(currentDealer.getName());
                title.setTypeface(app.getTitleTypeface());
                Bitmap dealerLogo = currentDealer.getLogo();
                ImageView imageView = ((ImageView)fragmentView.findViewById(R.id.imageViewDealerLogo));
                if ((dealerLogo != null)) {
                    // getResources needs the fragment to be attached; when it is not, the logo
                    // view keeps its layout default.
                    if (isAdded())
                        imageView.setImageDrawable(new BitmapDrawable(getResources(), dealerLogo));
                } else
                    imageView.setVisibility(View.GONE);

                RelativeLayout brandsAutoPartnerLayout = (RelativeLayout)
                        fragmentView.findViewById(R.id.layoutAutoPartner);
                brandsAutoPartnerLayout.setVisibility(View.GONE);

                // The auto-partner brands block is shown only in builds whose package name
                // contains "autopartner".
                if (getActivity().getPackageName().contains("autopartner"))
                    brandsAutoPartnerLayout.setVisibility(View.VISIBLE);

                BWDealer[] relatedDealers = currentDealer.getRelatedDealers();
                LinearLayout linearLayout = ((LinearLayout)
                        fragmentView.findViewById(R.id.linearLayoutShop));

                // The shop selector appears only with two or more related dealers; with null, none
                // or one, the whole row is hidden.
                if ((relatedDealers != null) && (relatedDealers.length >= 2)) {
                    ((TextView)fragmentView.findViewById(R.id.textViewShop)).setTypeface(typefaceTextView);
                    // Marks the selection made while the spinner is being set up
                    isDefaultSelection = true;
                    Spinner spinnerShop  = (Spinner) linearLayout.findViewById(R.id.spinnerShop);
                    BWArrayAdapter<BWDealer> arrayAdapter = new BWArrayAdapter<BWDealer>(
                            getActivity(), android.R.layout.simple_spinner_dropdown_item, currentDealer.getRelatedDealers());
                    spinnerShop.setAdapter(arrayAdapter);
                    // Finds the index of the current dealer in the related list. The loop does not
                    // stop early, so with duplicate ids the last match wins; with no match the
                    // spinner keeps its first item.
                    int position = -1;
                    for (int i = 0; i < relatedDealers.length; i++) {
                        int idDealer = relatedDealers[i].getIdDealer();
                        if (idDealer == currentDealer.getIdDealer()) {
                            position = i;
                        }
                    }
                    if (position != -1)
                        spinnerShop.setSelection(position);
                    // The listener is set after setSelection, but the spinner still reports its
                    // selection once it is laid out, and that first call is the one
                    // isDefaultSelection marks.
                    spinnerShop.setOnItemSelectedListener(this);
                } else
                    linearLayout.setVisibility(View.GONE);

                RelativeLayout numVehicleLayout = (RelativeLayout)
                        fragmentView.findViewById(R.id.linearLayoutNumVehicles);
                numVehicleLayout.setOnClickListener(this);
                ((TextView)fragmentView.findViewById(R.id.textViewNumVehicles)).
                        setTypeface(typefaceTextView);
                Integer numVehicles = currentDealer.getNumVehicles();
                TextView txtNumVehicles = ((TextView)fragmentView.findViewById(R.id.textViewDetailNumVehicles));
                // The count is put into the formatted string resource; for example, 12 becomes
                // "12" in its placeholder.
                txtNumVehicles.setText(getString(R.string.dealer_num_vehicles_detail, String.valueOf(numVehicles)));
                txtNumVehicles.setTypeface(typefaceTextView);

                String openingHoursText = currentDealer.openingHoursText();
                linearLayout = ((LinearLayout)
                        fragmentView.findViewById(R.id.linearLayoutOpeningHours));

                // The opening-hours row is hidden when the text is null or empty.
                if ((openingHoursText != null) && (openingHoursText.length() > 0)) {
                    ((TextView)fragmentView.findViewById(R.id.textViewOpeningHours)).setTypeface(typefaceTextView);
                    TextView txtOpeningHours = ((TextView)
                            linearLayout.findViewById(R.id.textViewDetailOpeningHours));
                    txtOpeningHours.setTypeface(typefaceTextView);
                    txtOpeningHours.setText(currentDealer.openingHoursText());
                } else
                    linearLayout.setVisibility(View.GONE);

                String name = currentDealer.getName();
                Button contactButton = ((Button)fragmentView.findViewById(R.id.buttonContact));
                contactButton.setTypeface(app.getButtonTypeface());
                // Both contact buttons get the same label built from the dealer name and the same
                // click handler.
                contactButton.setText(getString(R.string.dealer_contact, name));
                contactButton.setOnClickListener(this);

                aq.id(R.id.information).typeface(typefaceTextView).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), BWInformationActivity.class));
                    }
                });

                // The offers entry is made visible only when the dealer's promotion flag is
                // exactly 1; any other value leaves it as the layout defines it.
                if (currentDealer.getAppPromotion() == 1){
                    aq.id(R.id.offers).typeface(typefaceTextView).visible().clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), BWOffersListView.class));
                        }
                    });
                }
                if (currentDealer.getAppService() == 1){
                    aq.id(R.id.book_service).typeface(typefaceTextView).visible().clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a dealer id is passed, under the same key as
                            // BUNDLE_KEY_DEALER_ID, so the booking is sent without a vehicle.
                            Intent intent = new Intent(getActivity(), BWBookServiceActivity.class);
                            intent.putExtra("dealer_id", currentDealer.getIdDealer());
                            intent.putExtra("dealer_name", currentDealer.getName());
                            startActivity(intent);
                        }
                    });
                }

                Button secondContactButton = ((Button)fragmentView.findViewById(R.id.buttonContact2));
                secondContactButton.setTypeface(app.getButtonTypeface());
                secondContactButton.setText(getString(R.string.dealer_contact, name));
                secondContactButton.setOnClickListener(this);

                RelativeLayout logoLayout = ((RelativeLayout)
                        fragmentView.findViewById(R.id.layoutBilwebLogo));
                logoLayout.setOnClickListener(this);
            }
        } catch (InflateException e) {
            /* view is already there, just return it as it is */
        }
        // If inflation threw InflateException, this is the earlier static view, filled for
        // whichever dealer it was built with.
        return fragmentView;
    }

    /** Method invoked when the spinner with the related dealers is selected.
     * This method is invoked when the savedInstanceState of the bundle of a previous state
     * is not null, so it is invoked one time during setup; isDefaultSelection variable is
     * used to skip styling the selected text on that first invokation.
     * @param parentView parent view.
     * @param selectedItemView item selected view.
     * @param position position selected.
     * @param id id selected.
     */
    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // The setup call skips styling the selected text but still switches to the dealer at that
        // position, which is the current dealer when it was found in the list.
        if (isDefaultSelection == true) {
            isDefaultSelection = false;
            // Positions match the array indexes because the adapter was built from the same
            // getRelatedDealers array.
            BWDealer selectedDealer = currentDealer.getRelatedDealers()[position];

            app.changeToDealer(getActivity(), selectedDealer.getIdDealer());
        } else {
            // getChildAt(0) is the view the spinner shows for its selection and is cast to
            // TextView; the color needs resources, so it is applied only while attached.
            if (isAdded()) {
               ((TextView)parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.blue_bilweb));
            }
            ((TextView)parentView.getChildAt(0)).setTypeface(app.getTextTypeface());
            BWDealer selectedDealer = currentDealer.getRelatedDealers()[position];
            app.changeToDealer(getActivity(), selectedDealer.getIdDealer());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> view) {

    }

    /**
     * Click listener, when a link is clicked information is sent to BWUtils
     * to open the default browser with the page.
     * @param view view clicked.
     */
    @Override
    public void onClick(View view) {

        // Dispatches by view id, because one listener serves both contact buttons, the
        // vehicle-count row and the logo.
        if ((view.getId() == R.id.buttonContact) || (view.getId() == R.id.buttonContact2)) {
            Intent intent = new Intent(getActivity(), BWContactFormActivity.class);
            intent.putExtra("dealer_id", currentDealer.getIdDealer());
            intent.putExtra("dealer_name", currentDealer.getName());
            getActivity().startActivity(intent);
        } else if (view.getId() == R.id.linearLayoutWebsite) {
            String url = currentDealer.getUrl();
            // The dealer id is passed along with the dealer's own URL; the logo branch passes it
            // with the fixed site address.
            BWUtils.openBrowser(getActivity(), url, currentDealer.getIdDealer());
        } else if (view.getId() == R.id.layoutBilwebLogo) {
            BWUtils.openBrowser(getActivity(), BWConstants.URL_BILWEB, currentDealer.getIdDealer());
        } else if (view.getId() == R.id.linearLayoutNumVehicles) {
            // Local broadcasts reach only receivers in this app registered with
            // LocalBroadcastManager, such as a tab host that switches to the vehicle list.
            Intent intent = new Intent(BWConstants.ACTION_NUM_VEHICLES_CLICKED);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }
}
