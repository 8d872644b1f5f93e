/*
 * Models one car dealer as read from the API's dealer view JSON, together with the static requests
 * that fetch it. The JSON constructor reads the dealer's own fields from data.dealer and the
 * vehicle list, total count, group and brands from data, handing each array to a private helper
 * that builds typed objects. requestDealer and availableVehicleTypes go through BWBilwebAPI.get
 * and report through callback interfaces, with either a result and a null error or null and the
 * error. Vehicles must be parsed before the latest five are picked, because that step sorts the
 * same array.
 */
package se.zalrenex.bilweb.api;

import android.graphics.Bitmap;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BWDealer {

    private Integer idDealer;
    private String address, description, isCompany, isResized, name, city, zip, url, urlTitle, logoURL;
    /**
     * Keyed by whatever keys the opening_hours object has; stays null when that value is missing,
     * null or not a JSON object.
     */
    private Dictionary<String, BWOpeningHour> openingHours;
    private BWRegion region;
    /**
     * Parsed from data.vehicles; once the JSON constructor ends it is in date order, newest first,
     * and it is null when data.vehicles is absent.
     */
    private BWVehicle [] vehicles;
    /**
     * Never filled by either constructor; only setAllShopsVehicles writes it.
     */
    private BWVehicle [] allShopsVehicles;
    /**
     * At most five entries taken from the front of the sorted vehicles array, so they are the same
     * objects.
     */
    private BWVehicle [] latestVehicles;
    /**
     * Built from data.group; an entry stays null where its group item lacks an id or a name.
     */
    private BWDealer[] relatedDealers;
    private BWPromotions[] promotions;
    /**
     * Read from data.total_found, not counted from vehicles, so the two can differ.
     */
    private Integer numVehicles;
    /**
     * No constructor sets this; only setLogo does, while the JSON constructor stores just the
     * logotype src in logoURL.
     */
    private Bitmap logo;
    private BWBrand[] brands;
    /**
     * Only setAvailableVehicleTypes writes this; the static availableVehicleTypes request hands
     * its result to a callback instead.
     */
    private BWType[] availableVehicleTypes;
    /**
     * The JSON constructor leaves this as an empty array when phone_numbers is absent, but the
     * id-and-name constructor leaves it null unless relatedDealers fills it.
     */
    private BWPhone[] phoneNumbers;
    /**
     * These three hold the raw integers from app_promotion, app_service and is_app_user, and stay
     * null when a key is missing.
     */
    private Integer appPromotion;
    private Integer appService;
    private Integer isAppUser;
    
    /**
     * Makes a bare dealer with only id and name, as relatedDealers does for group entries; every
     * other field stays null.
     */
    public BWDealer(Integer idDealer, String name) {
        this.idDealer = idDealer;
        this.name = name;
    }
    
    /**
     * Throws JSONException when data or data.dealer is missing or not an object, and passes on
     * ParseException from the vehicle and promotion parsers. For each optional key, isNull is true
     * both for a missing key and for JSON null, so such a field keeps its default null.
     */
    public BWDealer(JSONObject dealerJsonObject) throws JSONException, ParseException {
        JSONObject data = dealerJsonObject.getJSONObject("data");
        JSONObject dealer = data.getJSONObject("dealer");
        if (!dealer.isNull("id")) { idDealer = dealer.getInt("id"); }
        if (!dealer.isNull("is_app_user")) { isAppUser = dealer.getInt("is_app_user"); }
        if (!dealer.isNull("address")) { address = dealer.getString("address"); }
        if (!dealer.isNull("description")) { description = dealer.getString("description"); }
        if (!dealer.isNull("app_promotion")) { setAppPromotion(dealer.getInt("app_promotion")); }
        if (!dealer.isNull("app_service")) { setAppService(dealer.getInt("app_service")); }
        if (!dealer.isNull("description")) { description = dealer.getString("description"); }
        if (!dealer.isNull("is_company")) { isCompany = dealer.getString("is_company");  }
        if (!dealer.isNull("is_resized")) { isResized = dealer.getString("is_resized"); }
        if (!dealer.isNull("name")) { name = dealer.getString("name"); }
        // Opening hours
        if (!dealer.isNull("opening_hours")) {
            // A value of any other JSON type is skipped rather than read, leaving openingHours
            // null instead of failing the whole parse.
            if (dealer.get("opening_hours") instanceof JSONObject) {
                openingHours = openingHours(dealer.getJSONObject("opening_hours"));
            }
        }
        if (!dealer.isNull("region")) {
            if (dealer.get("region") instanceof JSONObject) {
                region = new BWRegion(dealer.getJSONObject("region")); 
            } 
        }
        if (!dealer.isNull("url")) { url = dealer.getString("url"); }
        if (!dealer.isNull("url_title")) { urlTitle = dealer.getString("url_title"); }
        if (!dealer.isNull("city")) { city = dealer.getString("city"); }
        if (!dealer.isNull("zip")) { zip = dealer.getString("zip"); }
        if (!data.isNull("total_found")) { numVehicles = data.getInt("total_found"); }
        
        if (!data.isNull("vehicles")) { vehicles = vehicles(data.getJSONArray("vehicles")); }
        // Must follow the vehicles parse. latestVehicles sorts that same array, so the vehicles
        // field ends up in date order too, newest first.
        if (vehicles != null) { latestVehicles = latestVehicles(vehicles); }
        
        // Only a JSON array is read; any other type leaves relatedDealers null.
        if (!data.isNull("group")) {
            if (data.get("group") instanceof JSONArray) {
                relatedDealers = relatedDealers(data.getJSONArray("group"));
            } 
        }
        
        if (!data.isNull("brands")) {
            if (data.get("brands") instanceof JSONArray) {
                brands = brands(data.getJSONArray("brands"));
            } 
        }
        
        // Set first so the field is an empty array, never null, when phone_numbers is missing.
        phoneNumbers = new BWPhone[0];
        if (!dealer.isNull("media")) { // logo
        	if (dealer.get("media") instanceof JSONObject) {
				if (!dealer.getJSONObject("media").isNull("logotype")) {
					// logotype is checked only for null; if it holds a non-object, getJSONObject
					// throws and the whole constructor fails.
					JSONObject logotype = dealer.getJSONObject("media").getJSONObject("logotype");
					if (!logotype.isNull("src")) { logoURL = logotype.getString("src"); }
				}
        	}
        }
        if (!dealer.isNull("phone_numbers")) {
            // Unlike group and brands there is no type check here: a phone_numbers value that is
            // not an array throws JSONException out of the constructor.
            phoneNumbers = phoneNumbers(dealer.getJSONArray("phone_numbers"));
        }
        
        if (!dealer.isNull("promotions")) {
        	// As with phone numbers, a non-array promotions value throws; the parsed array is
        	// stored through the setter.
        	setPromotions(promotions(dealer.getJSONArray("promotions")));
        }
    }

    /**
     * Maps each item's type string: regular gives REGULAR, cell gives CELL, and every other value,
     * for example fax, gives EXCHANGE. Each item needs both type and number, or getString throws
     * and no array is returned.
     */
    private BWPhone[] phoneNumbers(JSONArray jsonArray) throws JSONException{
        BWPhone[] phones = new BWPhone[jsonArray.length()];
        
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            BWPhone.BWPhoneType type;
            if (obj.getString("type").equals("regular")) {
                type = BWPhone.BWPhoneType.REGULAR;
            } else if(obj.getString("type").equals("cell")) {
                type = BWPhone.BWPhoneType.CELL;
            } else {
                type = BWPhone.BWPhoneType.EXCHANGE;
            }
            BWPhone phone = new BWPhone(obj.getString("number"), type);
            phones[i] = phone;
        }
        return phones;
    }
    
	private BWVehicle[] vehicles(JSONArray jsonArray) throws JSONException, ParseException {
        BWVehicle[] vehicles = new BWVehicle[jsonArray.length()];
        
        for (int i = 0; i < jsonArray.length(); i++) {
            vehicles[i] = new BWVehicle(jsonArray.getJSONObject(i),false);
        }
        return vehicles;
    }
    
    /**
     * Builds one BWPromotions per item in array order; its ParseException and JSONException pass
     * straight up to the constructor.
     */
    private BWPromotions[] promotions(JSONArray jsonArray) throws JSONException, ParseException {
    	BWPromotions[] promotions = new BWPromotions[jsonArray.length()];
        
        for (int i = 0; i < jsonArray.length(); i++) {
        	promotions[i] = new BWPromotions(jsonArray.getJSONObject(i));
        }
        return promotions;
	}

	/**
	 * Sorts the given array in place, newest first by getDate(). It then keeps the first five, or
	 * all of them when there are five or fewer.
	 */
	private BWVehicle[] latestVehicles(BWVehicle[] vehicles) {
        Arrays.sort(vehicles, new Comparator<BWVehicle>() {
            @Override
            public int compare(BWVehicle lhs, BWVehicle rhs) {
                // Comparing rhs to lhs reverses the natural order, so a vehicle with a later date
                // sorts ahead of one with an earlier date.
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });
        // With eight vehicles the upper bound is 5 and indices 0 to 4 are copied; with three it is
        // 3 and all are copied, so nothing is padded.
        return copyOfRange(vehicles, 0, vehicles.length <= 5 ? vehicles.length : 5);
    }
    
    /**
     * Works like Arrays.copyOfRange: from greater than to throws IllegalArgumentException, and a
     * to past the end pads with nulls. Example: length 3, from 0, to 5 gives newLength 5, copies
     * min(3, 5) = 3 items and leaves the last two null. A from beyond the array's length makes the
     * copy count negative, so System.arraycopy throws.
     */
    public static BWVehicle[] copyOfRange(BWVehicle[] original, int from, int to) {
        int newLength = to - from;
        if (newLength < 0) {
            throw new IllegalArgumentException(from + " > " + to);
        }
        BWVehicle[] copy = new BWVehicle[newLength];
        System.arraycopy(original, from, copy, 0,
                Math.min(original.length - from, newLength));
        return copy;
    }
    
    private BWBrand[] brands(JSONArray jsonArray) throws JSONException{
        BWBrand[] brands = new BWBrand[jsonArray.length()];
        
        for (int i = 0; i < jsonArray.length(); i++) {
            brands[i] = new BWBrand(jsonArray.getJSONObject(i));
        }
        return brands;
    }
    
    /**
     * The result always has one slot per group item, so callers must allow for null slots where an
     * item lacked id or name.
     */
    private BWDealer[] relatedDealers(JSONArray jsonArray) throws JSONException{
        BWDealer[] relatedDealers = new BWDealer[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            if (!obj.isNull("id") && !obj.isNull("name")) {
                BWDealer dealer = new BWDealer(obj.getInt("id"), obj.getString("name"));
                if (!obj.isNull("phone_numbers")) {
                    dealer.phoneNumbers = phoneNumbers(obj.getJSONArray("phone_numbers"));
                }
                relatedDealers[i] = dealer;
            }
        }
        return relatedDealers;
    }
    
    @SuppressWarnings("unchecked")
	private Dictionary<String, BWOpeningHour> openingHours(JSONObject jsonObject) throws JSONException {

        // The JSON key order is not kept in this table, which is why openingHoursText looks days
        // up by fixed key instead of iterating.
        Dictionary<String, BWOpeningHour> openingHours = new Hashtable<String, BWOpeningHour>();
        if (jsonObject.length() > 0) {
            Iterator<String> days = jsonObject.keys();
            while(days.hasNext()) {
                String key = days.next();
                // Every value under opening_hours must itself be a JSON object, or getJSONObject
                // throws JSONException for the whole table.
                openingHours.put(key,new BWOpeningHour(jsonObject.getJSONObject(key)));
            }
            return openingHours;
        }
        return openingHours;
    }
    
	/**
	 * Looks up seven fixed keys in this order and writes one "key: from-to\n" line for each one
	 * present; other keys are left out. Returns an empty string when there are no hours. The keys
	 * are the Swedish day names, escaped: M\u00e5n, Tis, Ons, Tors, Fre, L\u00f6r and S\u00f6n.
	 */
	public String openingHoursText() {
		String openingHoursText = new String();
		if(openingHours != null && !openingHours.isEmpty()) {
			
			if(openingHours.get("M\u00e5n") != null ) {
				// getFrom and getTo are joined by string concatenation, so a null value prints as
				// the word null. If only Tis and Fre are present the result is two lines, Tis
				// first.
				openingHoursText = openingHoursText.concat("M\u00e5n: " + openingHours.get("M\u00e5n").getFrom() + "-" + openingHours.get("M\u00e5n").getTo() + "\n");
			}
			if(openingHours.get("Tis") != null ) {
				openingHoursText = openingHoursText.concat("Tis: " + openingHours.get("Tis").getFrom() + "-" + openingHours.get("Tis").getTo() + "\n");
			}
			if(openingHours.get("Ons") != null ) {
				openingHoursText = openingHoursText.concat("Ons: " + openingHours.get("Ons").getFrom() + "-" + openingHours.get("Ons").getTo() + "\n");
			}
			if(openingHours.get("Tors") != null ) {
				openingHoursText = openingHoursText.concat("Tors: " + openingHours.get("Tors").getFrom() + "-" + openingHours.get("Tors").getTo() + "\n");
			}
			if(openingHours.get("Fre") != null ) {
				openingHoursText = openingHoursText.concat("Fre: " + openingHours.get("Fre").getFrom() + "-" + openingHours.get("Fre").getTo() + "\n");
			}
			if(openingHours.get("L\u00f6r") != null ) {
				openingHoursText = openingHoursText.concat("L\u00f6r: " + openingHours.get("L\u00f6r").getFrom() + "-" + openingHours.get("L\u00f6r").getTo() + "\n");
			}
			if(openingHours.get("S\u00f6n") != null ) {
				openingHoursText = openingHoursText.concat("S\u00f6n: " + openingHours.get("S\u00f6n").getFrom() + "-" + openingHours.get("S\u00f6n").getTo() + "\n");
			}
		}
		return openingHoursText;
	}
    
    /**
     * The calls in requestDealer pass either a dealer with a null error, or null with the error.
     */
    public interface BWRequestDealerCallback {
        public void onRequestDone(BWDealer dealer, Throwable error);
    }
    
    public interface BWAvailableVehicleTypesDealerCallback {
        public void onRequestDone(BWType[] types, Throwable error);
    }
    
    public static void requestDealer(Integer dealerId, final BWRequestDealerCallback callback) {      
        // offset and limit are written into the path string itself, while BWBilwebAPI.get adds its
        // key params separately; a null dealerId becomes the literal text null in the path.
        String url = "dealer/view/" + dealerId + ".json?offset=0&limit=25";
        Log.e("url", url);
        BWBilwebAPI.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                	Log.e("dealer", data.toString());
                    // JSONException and ParseException from the constructor reach the callback as
                    // the error; other runtime exceptions are not caught here.
                    BWDealer dealer = new BWDealer(data);
                    callback.onRequestDone(dealer , null);
                } catch (JSONException e) {
                    callback.onRequestDone(null, e);
                } catch (ParseException e) {
                    callback.onRequestDone(null, e);
                }
                
            }
            
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // handle failure response
                callback.onRequestDone(null, e);
            }
        });
    }
    
    public static void availableVehicleTypes(Integer dealerId, final BWAvailableVehicleTypesDealerCallback callback) {      
        RequestParams params = new RequestParams();
        // The dealer id is sent under the parameter name user_id.
        params.put("user_id", String.valueOf(dealerId));
        
        BWBilwebAPI.get("type.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // A response without data.types, or with a non-object item, throws
                    // JSONException, which reaches the callback as the error with null types.
                    JSONArray jsonArray = data.getJSONObject("data").getJSONArray("types");

                    BWType[] types = new BWType[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BWType type = new BWType(jsonArray.getJSONObject(i));
                        types[i] = type;
                    }
                    callback.onRequestDone(types , null);
                } catch (JSONException e) {
                    callback.onRequestDone(null, e);
                }
            }
            
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // handle failure response
                callback.onRequestDone(null, e);
            }
        });
    }

    public Integer getIdDealer() {
        return idDealer;
    }

    public void setIdDealer(Integer idDealer) {
        this.idDealer = idDealer;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIsCompany() {
        return isCompany;
    }

    public void setIsCompany(String isCompany) {
        this.isCompany = isCompany;
    }

    public String getIsResized() {
        return isResized;
    }

    public void setIsResized(String isResized) {
        this.isResized = isResized;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }
    
    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Dictionary<String, BWOpeningHour> getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(Dictionary<String, BWOpeningHour> openingHours) {
        this.openingHours = openingHours;
    }

    public BWRegion getRegion() {
        return region;
    }

    public void setRegion(BWRegion region) {
        this.region = region;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public void setUrlTitle(String urlTitle) {
        this.urlTitle = urlTitle;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public BWVehicle[] getLatestVehicles() {
        return latestVehicles;
    }

    public void setLatestVehicles(BWVehicle[] latestVehicles) {
        this.latestVehicles = latestVehicles;
    }

    public Integer getNumVehicles() {
        return numVehicles;
    }

    public void setNumVehicles(Integer numVehicles) {
        this.numVehicles = numVehicles;
    }

    /**
     * Returns the internal array itself, already sorted newest first by the JSON constructor.
     */
    public BWVehicle[] getVehicles() {
        return vehicles;
    }

    public void setVehicles(BWVehicle[] vehicles) {
        this.vehicles = vehicles;
    }

    public BWDealer[] getRelatedDealers() {
        return relatedDealers;
    }

    public void setRelatedDealers(BWDealer[] relatedDealers) {
        this.relatedDealers = relatedDealers;
    }

    public BWBrand[] getBrands() {
        return brands;
    }
    
    public void setBrands(BWBrand[] brands) {
        this.brands = brands;
    }
    
    public BWType[] getAvailableVehicleTypes() {
        return availableVehicleTypes;
    }
    
    public void setAvailableVehicleTypes(BWType[] availableTypes) {
        this.availableVehicleTypes = availableTypes;
    }

    public BWPhone[] getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(BWPhone[] phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }


    public BWVehicle[] getAllShopsVehicles() {
        return allShopsVehicles;
    }
    

    public void setAllShopsVehicles(BWVehicle[] allShopsVehicles) {
        this.allShopsVehicles = allShopsVehicles;
    }
    
    /**
     * Returns the raw is_app_user integer, or null when the key was missing; no mapping to a
     * boolean is done.
     */
    public Integer isAppActivated(){
        return isAppUser;
    }
    @Override
    public String toString() {
        return name;
    }

	public Integer getAppPromotion() {
		return appPromotion;
	}

	public void setAppPromotion(Integer appPromotion) {
		this.appPromotion = appPromotion;
	}

	public Integer getAppService() {
		return appService;
	}

	public void setAppService(Integer appService) {
		this.appService = appService;
	}

	public BWPromotions[] getPromotions() {
		return promotions;
	}

	public void setPromotions(BWPromotions[] promotions) {
		this.promotions = promotions;
	}
    
}
