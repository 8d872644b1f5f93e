/*
 * Wraps a user read from JSON and sends contact and booking messages through the vehicle/contact
 * endpoint. The constructor copies each key only when present and non-null. contactUser and
 * booking build the same parameters from a BWContact, booking adding messageType=booking, and both
 * send them through BWBilwebAPI.get, reporting a single boolean to the callback.
 */
package se.zalrenex.bilweb.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BWUser {
    
    private Integer idUser;
    private String name;
    private Integer zip;
    private BWZipCode zipCode;
    private String isCompany;
    
    public BWUser(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("id")) { idUser = jsonObject.getInt("id"); }
        if (!jsonObject.isNull("name")) { name = jsonObject.getString("name"); }
        // getInt also accepts a numeric string, but a non-numeric value throws JSONException and
        // aborts the constructor.
        if (!jsonObject.isNull("zip")) { zip = jsonObject.getInt("zip"); }
        // zip_code must be a JSON object, or getJSONObject throws.
        if (!jsonObject.isNull("zip_code")) { zipCode = new BWZipCode(jsonObject.getJSONObject("zip_code")); }
        if (!jsonObject.isNull("is_company")) { isCompany = jsonObject.getString("is_company"); }
    }
    
    /**
     * success is true only for a response whose status is exactly OK; the requests below pass
     * false for every other outcome.
     */
    public interface BWUserCallback {
        public void onRequestDone(Boolean success);
    }
    
    public static void contactUser(BWContact contact, final BWUserCallback callback) {
        RequestParams params = new RequestParams();
        // user_id, name and message are always sent; the optional fields below are added only when
        // set.
        params.put("user_id", String.valueOf(contact.getUserId()) );
        params.put("name", contact.getName());
        params.put("message", contact.getMessage());
        if (contact.getVehicleId() != null) { params.put("vehicle_id", String.valueOf(contact.getVehicleId())); }
        // Email and phone are left out when null or empty, so no empty value is sent for them.
        if (contact.getEmail() != null && contact.getEmail().length() > 0) { params.put("email", contact.getEmail()); }
        if (contact.getPhone() != null && contact.getPhone().length() > 0) { params.put("phone", contact.getPhone()); } 
                
        // Sent as a GET, so these values travel in the URL query along with the key params added
        // by BWBilwebAPI.get.
        BWBilwebAPI.get("vehicle/contact.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    String status = obj.getString("status");
                    // A missing status throws JSONException and a status such as ERROR fails the
                    // equals test; both report false, as does a network failure in onFailure.
                    if (status.equals("OK")) {
                        callback.onRequestDone(true);
                    } else {
                        callback.onRequestDone(false);
                    }
                } catch (JSONException e) {
                    callback.onRequestDone(false);
                }
            }
            
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                callback.onRequestDone(false);
            }
        });
    }
    
    /**
     * Same request as contactUser with one extra messageType=booking parameter; the response is
     * judged the same way.
     */
    public static void booking(BWContact contact, final BWUserCallback callback) {
        RequestParams params = new RequestParams();
        params.put("user_id", String.valueOf(contact.getUserId()) );
        params.put("name", contact.getName());
        params.put("message", contact.getMessage());
        params.put("messageType", "booking");
        if (contact.getVehicleId() != null) { params.put("vehicle_id", String.valueOf(contact.getVehicleId())); }
        if (contact.getEmail() != null && contact.getEmail().length() > 0) { params.put("email", contact.getEmail()); }
        if (contact.getPhone() != null && contact.getPhone().length() > 0) { params.put("phone", contact.getPhone()); } 
                
        BWBilwebAPI.get("vehicle/contact.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    String status = obj.getString("status");
                    if (status.equals("OK")) {
                        callback.onRequestDone(true);
                    } else {
                        callback.onRequestDone(false);
                    }
                } catch (JSONException e) {
                    callback.onRequestDone(false);
                }
            }
            
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                callback.onRequestDone(false);
            }
        });
    }

    public Integer getIdUser() {
        return idUser;
    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getZip() {
        return zip;
    }

    public void setZip(Integer zip) {
        this.zip = zip;
    }

    public BWZipCode getZipCode() {
        return zipCode;
    }

    public void setZipCode(BWZipCode zipCode) {
        this.zipCode = zipCode;
    }

    public String getIsCompany() {
        return isCompany;
    }

    public void setIsCompany(String isCompany) {
        this.isCompany = isCompany;
    }
}
