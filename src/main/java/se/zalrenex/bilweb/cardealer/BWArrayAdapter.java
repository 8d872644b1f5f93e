/*
 * Lets the stock ArrayAdapter build each closed and drop-down view, then sets the application's
 * text typeface on it; the row layout's root must be a TextView for the cast to hold.
 */
package se.zalrenex.bilweb.cardealer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * An ArrayAdapter whose rows use the app's text typeface.
 */
public class BWArrayAdapter<T> extends ArrayAdapter<T> {

    public BWArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withTypeface(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withTypeface(super.getDropDownView(position, convertView, parent));
    }

    /**
     * Shared by both view methods, so the closed spinner and its drop-down list show the same
     * typeface.
     */
    private View withTypeface(View view) {
        ((TextView) view).setTypeface(((BWApplication) getContext().getApplicationContext()).getTextTypeface());
        return view;
    }
}
