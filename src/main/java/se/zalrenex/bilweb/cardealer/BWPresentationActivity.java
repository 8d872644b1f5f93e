/*
 * Runs the startup sequence while a progress bar shows. It fetches the image base URL, then the
 * dealer whose id comes from a string resource named after the package, then the dealer's logo.
 * Each step starts the next from its callback. BWImageLoader calls onPictureCompleted, which
 * stores the dealer on the application, opens the main tab screen and finishes this activity five
 * seconds later. A failed dealer request shows a retry dialog, and an inactive dealer leads to
 * BWInactiveAppActivity instead.
 */
package se.zalrenex.bilweb.cardealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.reflect.Field;

import se.zalrenex.bilweb.api.BWDealer;
import se.zalrenex.bilweb.api.BWImage;
import se.zalrenex.bilweb.api.BWImageBaseUrl;

public class BWPresentationActivity extends Activity implements
		BWImageLoader.OnPictureDownloaded {

	private BWDealer carDealer;
	private ImageView dealerLogo;
	private ProgressBar progressBar;
	/**
	 * Non-null while the retry dialog is showing, so only one dialog is built at a time.
	 */
	private AlertDialog errorDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presentation);

		dealerLogo = (ImageView) findViewById(R.id.imageViewPresentationDealer);
		progressBar = (ProgressBar) findViewById(R.id.progressBarPresentation);

		progressBar.setVisibility(View.VISIBLE);
		
		requestImageBaseUrl();
	}
	
	private void requestImageBaseUrl() {
		
		BWImageBaseUrl.requestImageBaseUrl(new BWImageBaseUrl.BWRequestImageBaseUrlCallback() {
			
			@Override
			public void onRequestDone() {
				BWPresentationActivity.this.requestDealer();				
			}
		});
	}

	private void requestDealer() {
		Log.v("FOOO", "requestDealer");

		boolean removeRelatedDealers = false;
		
		// For two specific package names, the dealer's related dealers are cleared below.
		if (this.getPackageName().contains("frolundabilcenter") || this.getPackageName().contains("opelgoteborg")) {
			removeRelatedDealers = true;
		}
		// The callback is an anonymous class, so it needs a final copy of the flag to capture.
		final boolean removeRelatedDealers2 = removeRelatedDealers;
		
		BWDealer.requestDealer(getDealerId(), new BWDealer.BWRequestDealerCallback() {
			@Override
			public void onRequestDone(BWDealer dealer, Throwable error) {
				
				if (error != null || dealer == null) {
					showErrorDialog();
				} else {
					carDealer = dealer;
					
					// A null or zero activation flag both count as inactive. The loading chain
					// stops here, and the progress bar is not hidden.
					if (carDealer.isAppActivated() == null || carDealer.isAppActivated() == 0) {
						Intent intent = new Intent(BWPresentationActivity.this, BWInactiveAppActivity.class);
						startActivity(intent);
					}
					else {
					
					if(removeRelatedDealers2)
					{
						// With an empty array, the length check in onPictureCompleted fails, so
						// changeToDealer is not called.
						dealer.setRelatedDealers(new BWDealer[0]);
					}
					
					String url = BWImage.urlForSource(dealer.getLogoURL(), BWImage.BWImageSize.Size210x105, false);
						
						BWImageLoader imgLoader = new BWImageLoader(
								BWPresentationActivity.this,
								BWImageLoader.BWImageLoaderInSampleSize.NORMAL);
						
						imgLoader.execute(null, url, null);
					}
				}
			}
		});
	}

	@Override
	public void onPictureCompleted(Bitmap bitmap) {

		// A null bitmap leaves the progress bar showing and the logo view empty, but startup still
		// continues to the main tabs.
		if (bitmap != null) {
			carDealer.setLogo(bitmap);

			progressBar.setVisibility(View.GONE);
			dealerLogo.setImageBitmap(bitmap);
		}

		BWApplication app = (BWApplication) getApplication();
		app.setCarDealer(carDealer);

		// Only dealers with at least two related dealers call changeToDealer with ALL_SHOPS.
		if(carDealer.getRelatedDealers() != null && carDealer.getRelatedDealers().length >= 2)
			app.changeToDealer(this, BWConstants.ALL_SHOPS);

		Intent intent = new Intent(BWPresentationActivity.this,
				BWMainTabActivity.class);
		startActivity(intent);

		// The activity stays alive for five seconds after the main tabs start, then finishes.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				BWPresentationActivity.this.finish();
			}
		}, 5000);
	}

	/**
	 * Builds a resource field name by replacing the dots in the package name, so "a.b.c" gives
	 * "a_b_c". It reads that R.string field by reflection and parses the string as the dealer id.
	 * If the field is missing or unreadable, the errors are printed and id stays 0.
	 */
	private int getDealerId() {
		final String packageName = this.getPackageName();

		String stringName = packageName.replace(".", "_");

		Log.e("package name", stringName);

		Class<?> clase = R.string.class;
		int id = 0;

		try {
			Field f = clase.getField(stringName);
			try {
				id = f.getInt(null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return Integer.valueOf(getString(id));
	}

	private void showErrorDialog() {
		if (errorDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.error_message);
			builder.setPositiveButton(R.string.error_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							errorDialog = null;
							// Retry repeats only the dealer request; the image base URL from the
							// first step is not requested again.
							requestDealer();
						}
					});

			errorDialog = builder.show();
		}
	}
}
