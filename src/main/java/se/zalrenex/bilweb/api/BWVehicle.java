/*
 * Builds vehicles from the API's JSON and runs the two vehicle requests. searchVehicles turns each
 * entry of data.vehicles into a listed vehicle and passes the page to its callback along with
 * whether more pages remain; getVehicleData builds one full vehicle from data.vehicle. Each
 * callback gets either a result with a null error, or null with the error, whether the request
 * failed or its JSON or date could not be read. A listed vehicle can later take the full one's
 * description through addNewContent.
 */
package se.zalrenex.bilweb.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vehicle as listed by dealer/view and vehicle/search, or in full from vehicle/view, which adds
 * the description. A date that is not "yyyy-MM-dd HH:mm:ss" throws ParseException.
 */
public class BWVehicle {

    private Integer idVehicle, userId;
    private String title, price, image, description;
    private Date date;

    public BWVehicle(JSONObject jsonObject, boolean fullVehicle) throws JSONException, ParseException {
        // isNull is true for a missing key as well as for a JSON null, so either case leaves the
        // field null instead of throwing.
        if (!jsonObject.isNull("id")) { idVehicle = jsonObject.getInt("id"); }
        if (!jsonObject.isNull("user_id")) { userId = jsonObject.getInt("user_id"); }
        if (!jsonObject.isNull("title")) { title = jsonObject.getString("title"); }
        if (!jsonObject.isNull("price")) { price = jsonObject.getString("price"); }
        if (!jsonObject.isNull("image")) { image = jsonObject.getString("image"); }
        if (!jsonObject.isNull("date")) {
            // For example "2013-04-05 14:30:00" parses to that time in the device's default time
            // zone; a date in any other layout aborts the whole constructor.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(jsonObject.getString("date"));
        }
        // Listed vehicles never read description, so it stays null until addNewContent copies it
        // in.
        if (fullVehicle && !jsonObject.isNull("description")) { description = jsonObject.getString("description"); }
    }

    /**
     * Copies what the full vehicle adds to a listed one.
     */
    public void addNewContent(BWVehicle fullVehicle) {
        // A full vehicle that had no description sets this one's back to null.
        description = fullVehicle.description;
    }

    public interface BWVehiclesCallback {
        public void onRequestDone(BWVehicle[] vehicles, boolean moreResults, Throwable error);
    }

    public interface BWVehicleInfoCallback {
        public void onRequestDone(BWVehicle vehicle, Throwable error);
    }

    /**
     * params filter by user_id or user_group[i], brand_id and type_id, and page by offset and
     * limit. moreResults is true while the page ends before total_found.
     */
    public static void searchVehicles(RequestParams params, final BWVehiclesCallback callback) {
        BWBilwebAPI.get("vehicle/search.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    JSONObject result = data.getJSONObject("data");
                    JSONArray jsonArray = result.getJSONArray("vehicles");
                    // Every entry must parse, or the catch below reports the whole page as an
                    // error; one bad date drops all the vehicles.
                    BWVehicle[] vehicles = new BWVehicle[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        vehicles[i] = new BWVehicle(jsonArray.getJSONObject(i), false);
                    }
                    // For example offset 20 with 20 vehicles and total_found 45 gives 40 < 45, so
                    // more remain; offset 40 with 5 vehicles gives 45, not below 45, so none
                    // remain. A missing offset or total_found throws JSONException.
                    boolean moreResults = result.getInt("offset") + vehicles.length < result.getInt("total_found");
                    callback.onRequestDone(vehicles, moreResults, null);
                } catch (JSONException e) {
                    // Both kinds of read error reach the callback the same way: no vehicles,
                    // moreResults false.
                    callback.onRequestDone(null, false, e);
                } catch (ParseException e) {
                    callback.onRequestDone(null, false, e);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // errorResponse is ignored; only the Throwable is passed on.
                callback.onRequestDone(null, false, e);
            }
        });
    }

    public static void getVehicleData(Integer vehicleId, final BWVehicleInfoCallback callback) {
        // For example vehicleId 42 requests vehicle/view/42.json; a null id is concatenated as the
        // text "null".
        BWBilwebAPI.get("vehicle/view/" + vehicleId + ".json", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // true makes the constructor read the description, so the result can be passed
                    // to addNewContent.
                    callback.onRequestDone(new BWVehicle(data.getJSONObject("data").getJSONObject("vehicle"), true), null);
                } catch (JSONException e) {
                    callback.onRequestDone(null, e);
                } catch (ParseException e) {
                    callback.onRequestDone(null, e);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                callback.onRequestDone(null, e);
            }
        });
    }

    public Integer getIdVehicle() {
        return idVehicle;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }
}
