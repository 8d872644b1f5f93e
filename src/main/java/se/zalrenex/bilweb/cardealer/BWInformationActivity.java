/*
 * Shows one dealer's details: a map centred on its address, up to four phone rows, a website row
 * and a description, all taken from the application's current dealer. onCreate fills the views.
 * When no coordinates are stored for the dealer, it starts findLocation, whose background thread
 * writes addressList and then posts to uiCallback, which places the marker on the main thread.
 * Tapping the marker's info window or the map button opens directions through showRoute. Tapping a
 * filled phone row or the website row reaches onClick.
 */
package se.zalrenex.bilweb.cardealer;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import se.zalrenex.bilweb.api.BWDealer;
import se.zalrenex.bilweb.api.BWPhone;
import se.zalrenex.bilweb.api.BWStatistic;

public class BWInformationActivity extends FragmentActivity implements
		android.view.View.OnClickListener {

	private GoogleMap map;
	private BWDealer currentDealer;
	private BWApplication app;
	private List<Address> addressList;

	/**
	 * Coordinates keyed by dealer id. onCreate checks this before geocoding, and uiCallback adds
	 * each geocoded result.
	 */
	private Dictionary<Integer, LatLng> addressLocationDealers = new Hashtable<Integer, LatLng>();

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the activity, and handleMessage runs there. The message carries nothing; the
	 * result is read from addressList.
	 */
	private Handler uiCallback = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// When geocoding found nothing, the map keeps its default camera and gets no marker.
			// Only the first match is used, and findLocation asks for at most one.
			if (addressList != null && addressList.size() > 0) {
				Address address = addressList.get(0);
				LatLng newLatLang = new LatLng(address.getLatitude(), address
						.getLongitude());
				showDealerLocation(newLatLang);
				addressLocationDealers.put(currentDealer.getIdDealer(),
						newLatLang);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_map);

		app = (BWApplication) getApplication();
		currentDealer = app.getCurrentDealer();

		// Initialize the map
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		// Everything map-related, including geocoding, is skipped when the fragment or its map is
		// unavailable; the rest of the screen is still filled.
		if (mapFragment != null && mapFragment.getMap() != null) {
			map = mapFragment.getMap();

			// Only panning is turned off, so the camera stays where showDealerLocation puts it;
			// other map gestures keep their defaults.
			map.getUiSettings().setScrollGesturesEnabled(false);

			// setup click listener for the map's info window
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					showRoute();
				}
			});

			LatLng latLng = addressLocationDealers.get(currentDealer
					.getIdDealer());

			if (latLng != null) {
				showDealerLocation(latLng);
			} else {
				Geocoder geocoder = new Geocoder(getApplicationContext(),
						Locale.getDefault());

				// The query has the form "street, zip city", for example "Main St 1, 12345 Town".
				String locationName = currentDealer.getAddress() + ", "
						+ currentDealer.getZip() + " "
						+ currentDealer.getCity();
				findLocation(geocoder, locationName);
			}
		}

		Button mapButton = (Button) this.findViewById(R.id.buttonMap);

		mapButton.setTypeface(app.getButtonTypeface());
		mapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRoute();
			}
		});

		// PHONES

		int[] linearLayouts = new int[] { R.id.linearLayoutPhone1,
				R.id.linearLayoutPhone2, R.id.linearLayoutPhone3,
				R.id.linearLayoutPhone4 };

		int[] numberView = new int[] { R.id.textViewDetailPhone1,
				R.id.textViewDetailPhone2, R.id.textViewDetailPhone3,
				R.id.textViewDetailPhone4 };

		int[] typeView = new int[] { R.id.textViewPhone1, R.id.textViewPhone2,
				R.id.textViewPhone3, R.id.textViewPhone4 };

		// Make sure the phones is hidden
		findViewById(R.id.linearLayoutPhone1).setVisibility(View.GONE);
		findViewById(R.id.linearLayoutPhone2).setVisibility(View.GONE);
		findViewById(R.id.linearLayoutPhone3).setVisibility(View.GONE);
		findViewById(R.id.linearLayoutPhone4).setVisibility(View.GONE);

		Typeface typefaceTextView = app.getTextTypeface();

		// Only rows that get a number are made visible again. A dealer with no numbers shows no
		// phone rows; one with more than four shows its first four.
		for (int i = 0; i < currentDealer.getPhoneNumbers().length && i < linearLayouts.length; i++) {
			BWPhone phone = currentDealer.getPhoneNumbers()[i];
			TextView txtNumber = (TextView) findViewById(numberView[i]);
			TextView txtType = (TextView) findViewById(typeView[i]);

			txtNumber.setTypeface(typefaceTextView);
			txtType.setTypeface(typefaceTextView);

			txtNumber.setText(phone.getNumber());

			Resources res = getResources();

			// Any type other than REGULAR or CELL, including null, is labelled as an exchange
			// number.
			if (phone.getType() == BWPhone.BWPhoneType.REGULAR) {
				txtType.setText(res.getString(R.string.dealer_phone));
			} else if (phone.getType() == BWPhone.BWPhoneType.CELL) {
				txtType.setText(res.getString(R.string.dealer_phone_mobile));
			} else {
				txtType.setText(res.getString(R.string.dealer_phone_exchange));
			}

			RelativeLayout phoneLayout = (RelativeLayout) findViewById((linearLayouts[i]));
			phoneLayout.setVisibility(View.VISIBLE);
			// A row gets the listener only when it is filled, so the index onClick uses for that
			// row exists in the phone array.
			phoneLayout.setOnClickListener(this);
		}
		// END PHONES

		// WEBSITE

		String website = currentDealer.getUrl();

		RelativeLayout siteLayout = (RelativeLayout) findViewById(R.id.linearLayoutWebsite);
		// Only a non-empty URL keeps the row visible and clickable. A null or empty URL hides the
		// row, so it can't reach onClick.
		if (website != null && website.length() > 0) {
			TextView txtType = (TextView) findViewById(R.id.textViewWebsite);
			txtType.setTypeface(typefaceTextView);

			TextView txtWebsite = (TextView) siteLayout
					.findViewById(R.id.textViewDetailWebsite);
			txtWebsite.setTypeface(typefaceTextView);

			txtWebsite.setText(website);
			siteLayout.setOnClickListener(this);
		} else {
			siteLayout.setVisibility(View.GONE);
		}

		// END WEBSITE

		String description = currentDealer.getDescription();
		TextView txtDescription = (TextView) findViewById(R.id.textViewDescription);
		txtDescription.setTypeface(typefaceTextView);
		if (description != null && description.length() > 0) {

			txtDescription.setText(description);
		} else {
			txtDescription.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens a maps directions URL with the dealer's address as destination, then records the visit
	 * through BWStatistic. Spaces become '+', so "Main St 1 12345 Town" gives
	 * daddr=Main+St+1+12345+Town; no other characters are replaced. Both the info window and the
	 * map button lead here.
	 */
	private void showRoute() {
		String address = currentDealer.getAddress() + " "
				+ currentDealer.getZip() + " " + currentDealer.getCity();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://maps.google.com/maps?daddr="
						+ address.replace(" ", "+")));
		startActivity(intent);
		BWStatistic.addressVisited(currentDealer.getIdDealer());
	}

	/**
	 * Animates to zoom level 15 on the point and adds a marker titled with the street address,
	 * with zip and city as its snippet. Opening the info window right away shows the tap target
	 * that leads to showRoute. Each call adds another marker.
	 */
	private void showDealerLocation(LatLng latLng) {
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
		Marker marker = map.addMarker(new MarkerOptions()
				.position(latLng)
				.title(currentDealer.getAddress())
				.snippet(
						currentDealer.getZip() + " " + currentDealer.getCity()));

		marker.showInfoWindow();
	}

	/**
	 * Runs the blocking Geocoder lookup off the UI thread, limited to one result. The result is
	 * stored in the shared addressList field before the empty message is sent, so uiCallback reads
	 * it after the write. On IOException the stack trace is printed and no message is sent, so the
	 * map gets no marker.
	 */
	private void findLocation(final Geocoder geocoder, final String locationName) {

		Thread thrd = new Thread() {
			@Override
			public void run() {

				try {
					addressList = geocoder.getFromLocationName(locationName, 1);
					uiCallback.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		thrd.start();
	}

	@Override
	public void onClick(View view) {

		// Phone rows map to array indices 0 to 3 in layout order, matching the rows filled in
		// onCreate.
		if (view.getId() == R.id.linearLayoutPhone1) {

			BWUtils.callPhone(this, currentDealer.getPhoneNumbers()[0]
					.getNumber(), currentDealer.getIdDealer());

		} else if (view.getId() == R.id.linearLayoutPhone2) {
			BWUtils.callPhone(this, currentDealer.getPhoneNumbers()[1]
					.getNumber(), currentDealer.getIdDealer());

		} else if (view.getId() == R.id.linearLayoutPhone3) {
			BWUtils.callPhone(this, currentDealer.getPhoneNumbers()[2]
					.getNumber(), currentDealer.getIdDealer());

		} else if (view.getId() == R.id.linearLayoutPhone4) {
			BWUtils.callPhone(this, currentDealer.getPhoneNumbers()[3]
					.getNumber(), currentDealer.getIdDealer());

		} else if (view.getId() == R.id.linearLayoutWebsite) {
			String url = currentDealer.getUrl();
			// As with callPhone above, BWUtils receives the dealer id along with the URL.
			BWUtils.openBrowser(this, url, currentDealer.getIdDealer());
		}
	}
}
