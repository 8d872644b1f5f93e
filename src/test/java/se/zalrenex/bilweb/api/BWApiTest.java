/*
 * Calls BWDealer, BWUser and BWVehicle against the BWStubApiServer that BWServerTestCase starts.
 * Each asynchronous call writes its callback arguments into an AtomicReference. await runs the
 * main looper until one is set, so each helper returns only once the answer has arrived. The tests
 * cover request signing, dealer parsing, acceptance of contacts and bookings, paged search,
 * merging vehicle details, and the JSON constructors' rejection of malformed fields.
 */
package se.zalrenex.bilweb.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.net.URI;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import se.zalrenex.bilweb.cardealer.BWServerTestCase;
import se.zalrenex.bilweb.stub.BWStubApiServer;

/**
 * The API surface for callers, against the stand-in server.
 */
public class BWApiTest extends BWServerTestCase {

    /**
     * Returns null when the request fails and writes the failure into the caller's error
     * reference, so the caller can tell a refusal apart from a dealer. The wait ends on either
     * value, because a failed request never sets dealer.
     */
    private static BWDealer requestDealer(int id, AtomicReference<Throwable> error) throws Exception {
        AtomicReference<BWDealer> dealer = new AtomicReference<BWDealer>();
        BWDealer.requestDealer(id, (requested, failure) -> {
            dealer.set(requested);
            error.set(failure);
        });
        await(() -> dealer.get() != null || error.get() != null);
        return dealer.get();
    }

    private static Boolean send(boolean booking, int dealerId, String name) throws Exception {
        AtomicReference<Boolean> sent = new AtomicReference<Boolean>();
        BWContact contact = new BWContact(dealerId, 105, name, "", "0701", "Hello");
        if (booking) {
            BWUser.booking(contact, sent::set);
        } else {
            BWUser.contactUser(contact, sent::set);
        }
        // Both true and false end the wait; only the callback not having run yet leaves sent null.
        await(() -> sent.get() != null);
        return sent.get();
    }

    private static Object[] search(int offset) throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<Object[]>();
        RequestParams params = new RequestParams();
        params.put("user_id", "1001");
        params.put("brand_id", "2");
        params.put("offset", String.valueOf(offset));
        // Page size 6 over ten matches: offset 0 returns 6 with more true, and offset 6 returns
        // the remaining 4 with more false.
        params.put("limit", "6");
        // The error argument is ignored, but the result is set on every callback, so a failure
        // still ends the wait, with null entries.
        BWVehicle.searchVehicles(params, (vehicles, more, error) -> result.set(new Object[] { vehicles, more }));
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void requestsSignedWithAnotherKeyAreRefused() throws Exception {
        // The server is restarted with a key different from the app's, so the app's signature no
        // longer matches. Because the field is replaced, @After stops this new server.
        server.stop();
        server = new BWStubApiServer(data, new File("stubs/data/images"), "ANOTHER_KEY");
        server.start(URI.create(BWBilwebAPI.URL_LIVE).getPort());
        AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        assertNull(requestDealer(1001, error));
        assertNotNull(error.get());
    }

    @Test
    public void requestDealerParsesTheDealerAndItsGroup() throws Exception {
        BWDealer dealer = requestDealer(1001, new AtomicReference<Throwable>());
        assertEquals("Shop 1", dealer.getName());
        assertEquals(Integer.valueOf(30), dealer.getNumVehicles());
        // getNumVehicles reports all 30 while getVehicles holds 25 of them.
        assertEquals(25, dealer.getVehicles().length);
        assertEquals(5, dealer.getLatestVehicles().length);
        // The first latest vehicle carries the newest date among the listed vehicles.
        assertEquals(Arrays.stream(dealer.getVehicles()).map(BWVehicle::getDate).max(Date::compareTo).get(),
                dealer.getLatestVehicles()[0].getDate());
        assertEquals(3, dealer.getBrands().length);
        // The group lists 1001, 1002 and 1003 in order, so index 1 is Shop 2, whose second number
        // is its cell, 070-2.
        assertEquals("Shop 2", dealer.getRelatedDealers()[1].getName());
        assertEquals("070-2", dealer.getRelatedDealers()[1].getPhoneNumbers()[1].getNumber());
        BWPhone[] phones = dealer.getPhoneNumbers();
        // Types arrive in the test data's order: regular, cell, exchange.
        assertEquals(BWPhone.BWPhoneType.REGULAR, phones[0].getType());
        assertEquals(BWPhone.BWPhoneType.CELL, phones[1].getType());
        assertEquals(BWPhone.BWPhoneType.EXCHANGE, phones[2].getType());
        assertEquals("http://shop1.example/service", dealer.getPromotions()[1].getLink());

        AtomicReference<BWType[]> types = new AtomicReference<BWType[]>();
        BWDealer.availableVehicleTypes(1001, (available, error) -> types.set(available));
        await(() -> types.get() != null);
        // The test data defines the types Sedan (id 1) and SUV (id 2), so index 1 is SUV.
        assertEquals("SUV", types.get()[1].toString());
    }

    @Test
    public void contactAndBookingAreAcceptedOnlyForADealerWithANameAndMessage() throws Exception {
        assertTrue(send(false, 1001, "Anna"));
        assertTrue(send(true, 1002, "Anna"));
        // Message 1 is the booking to 1002; message 0, the plain contact, carries no messageType.
        assertEquals("booking", server.getMessages().get(1).getString("messageType"));
        assertEquals("105", server.getMessages().get(1).getString("vehicle_id"));
        // Dealer 99 is unknown and the next request has an empty name; both are refused and
        // neither is stored, so the count stays at 2.
        assertFalse(send(false, 99, "Anna"));
        assertFalse(send(true, 1001, ""));
        assertEquals(2, server.getMessages().size());
    }

    @Test
    public void searchFiltersAndTellsWhetherMoreResultsRemain() throws Exception {
        // Shop 1 has ten vehicles of brand 2.
        Object[] first = search(0);
        assertEquals(6, ((BWVehicle[]) first[0]).length);
        assertTrue((Boolean) first[1]);
        Object[] last = search(6);
        // Of the ten matches, six were on the first page, which leaves 4 and no more.
        assertEquals(4, ((BWVehicle[]) last[0]).length);
        assertFalse((Boolean) last[1]);
        for (BWVehicle vehicle : (BWVehicle[]) last[0]) {
            assertTrue(vehicle.getTitle().startsWith(BRANDS[1]));
        }
    }

    @Test
    public void vehicleDataAddsTheDescriptionToTheListedVehicle() throws Exception {
        BWVehicle listed = requestDealer(1001, new AtomicReference<Throwable>()).getVehicles()[0];
        // Vehicles listed with the dealer come without a description. getVehicleData's answer has
        // one, and addNewContent merges it into the listed object.
        assertNull(listed.getDescription());
        AtomicReference<Object[]> result = new AtomicReference<Object[]>();
        BWVehicle.getVehicleData(listed.getIdVehicle(), (vehicle, error) -> result.set(new Object[] { vehicle, error }));
        await(() -> result.get() != null);
        listed.addNewContent((BWVehicle) result.get()[0]);
        assertEquals("Vehicle " + listed.getIdVehicle(), listed.getDescription());

        result.set(null);
        // Id 9999 is not in the test data, so the callback receives an error.
        BWVehicle.getVehicleData(9999, (vehicle, error) -> result.set(new Object[] { vehicle, error }));
        await(() -> result.get() != null);
        assertNotNull(result.get()[1]);
    }

    @Test
    public void parsesUsersAndRejectsMalformedFields() throws Exception {
        BWUser user = new BWUser(new JSONObject("{\"id\": 7, \"zip\": \"41101\", \"zip_code\": {\"zip\": \"41101\", \"city\": \"Town\"}}"));
        // The zip string "41101" is read as the Integer 41101.
        assertEquals(Integer.valueOf(41101), user.getZip());
        assertNotNull(user.getZipCode());
        try {
            new BWUser(new JSONObject("{\"zip_code\": \"41101\"}"));
            throw new AssertionError("a zip_code that is no object was accepted");
        } catch (JSONException expected) {
            // zip_code must be an object
        }
        try {
            new BWVehicle(new JSONObject("{\"id\": 1, \"date\": \"yesterday\"}"), false);
            throw new AssertionError("a bad date was accepted");
        } catch (ParseException expected) {
            // the date is "yyyy-MM-dd HH:mm:ss"
        }
    }
}
