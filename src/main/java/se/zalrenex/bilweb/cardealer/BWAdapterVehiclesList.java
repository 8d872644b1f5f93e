/*
 * Turns a list of vehicles into list rows: getView reuses the recycled row view when there is one,
 * else inflates layout_vehicle_row, then has showVehicle fill it through AQuery with the title and
 * price in the app's typefaces and a cropped image at the requested size.
 */
package se.zalrenex.bilweb.cardealer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;

import java.util.List;

import se.zalrenex.bilweb.api.BWImage;
import se.zalrenex.bilweb.api.BWVehicle;

/**
 * One row per vehicle, with its image, title and price.
 */
public class BWAdapterVehiclesList extends ArrayAdapter<BWVehicle> {

    public BWAdapterVehiclesList(Context context, List<BWVehicle> vehicles) {
        super(context, R.layout.layout_vehicle_row, vehicles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a new row on every scroll; showVehicle rewrites
        // every field, so nothing from the row's previous vehicle stays visible.
        View rowView = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.layout_vehicle_row, parent, false);
        showVehicle(getContext(), new AQuery(rowView), getItem(position), BWImage.BWImageSize.Size100x75);
        return rowView;
    }

    /**
     * Fills the vehicle's title, price and image views, as the list rows and the details pages
     * name them.
     */
    static void showVehicle(Context context, AQuery aq, BWVehicle vehicle, BWImage.BWImageSize size) {
        // The cast requires the application to be BWApplication, which supplies the typefaces.
        BWApplication app = (BWApplication) context.getApplicationContext();
        aq.id(R.id.textViewVehicleTitle).text(vehicle.getTitle()).typeface(app.getTitleTypeface());
        // The price is the format argument of the vehicle_price string.
        aq.id(R.id.textViewVehiclePrice).text(context.getString(R.string.vehicle_price, vehicle.getPrice()))
                .typeface(app.getTextTypeface());
        // Always requests the cropped variant, c=1 in the image address.
        aq.id(R.id.imageViewVehicle).image(BWImage.urlForSource(vehicle.getImage(), size, true));
    }
}
