/*
 * Lists the current dealer's promotions, each row showing an HTML-rendered title and body, an
 * image and a link. The promotions array is read once in onCreate and shared by two users: the
 * adapter, which sizes and fills rows from it, and the row click listener, which opens the same
 * promotion's link through BWUtils with the dealer id.
 */
package se.zalrenex.bilweb.cardealer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import se.zalrenex.bilweb.api.BWDealer;
import se.zalrenex.bilweb.api.BWPromotions;

public class BWOffersListView extends Activity {

	/**
	 * Reassigned to a row-scoped instance in every getView call, so once rows are drawn it no
	 * longer refers to the activity.
	 */
	AQuery aq;
	BWDealer currentDealer;
	BWApplication app;

	BWPromotions[] promotions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offers_listview);
		aq = new AQuery(this);
		app = (BWApplication) getApplication();
		currentDealer = app.getCurrentDealer();
		promotions = currentDealer.getPromotions();
		// promotions must be set before the adapter is attached, because getCount reads it.
		aq.id(R.id.offers_list).adapter(new OffersAdapter(this));
		aq.id(R.id.offers_list).itemClicked(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the promotions that the rows show.
				String url = promotions[position].getLink();
				BWUtils.openBrowser(BWOffersListView.this, url, app
						.getCurrentDealer().getIdDealer());
			}
		});
	}

	public class OffersAdapter extends BaseAdapter {

		Context ctx;

		public OffersAdapter(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			return BWOffersListView.this.promotions.length;
		}

		@Override
		public BWPromotions getItem(int position) {
			return BWOffersListView.this.promotions[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener works from the position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView;
			// Recycled rows are refilled completely below, so old text, image and link handler are
			// all replaced.
			if (convertView == null)
				rowView = inflater.inflate(R.layout.offers_items, parent, false);
			else
				rowView = convertView;

			aq = new AQuery(rowView);
			aq.id(R.id.offer_heading)
					.text(Html.fromHtml(getItem(position).getTitle()))
					.typeface(app.getTitleTypeface());
			aq.id(R.id.offer_desc)
					.text(Html.fromHtml(getItem(position).getBody()))
					.typeface(app.getTextTypeface());
			// The image is requested through an external image service, with the promotion's image
			// source in the query and a fixed width and height of 400.
			aq.id(R.id.offer_image)
					.image("http://images.example/i?u="
							+ getItem(position).getImgSrc() + "&w=400&h=400&c=0");
			// Unlike a row tap, this opens the link with a plain ACTION_VIEW intent and passes no
			// dealer id.
			aq.id(R.id.offer_link).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(getItem(position).getLink()));
					startActivity(browserIntent);
				}
			});

			return rowView;
		}
	}
}
