/*
 * Base class for the Robolectric tests that talk to the API. Before each test it builds fresh JSON
 * data and starts BWStubApiServer on the port of BWBilwebAPI.URL_LIVE, and after each test it
 * stops the server. await and settle run the main looper while background answers arrive. Other
 * helpers make a dealer current, open the main tabs, switch tabs and read the shown fragment or
 * list rows. Tests may edit data or replace server between these steps.
 */
package se.zalrenex.bilweb.cardealer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.zalrenex.bilweb.api.BWBilwebAPI;
import se.zalrenex.bilweb.api.BWDealer;
import se.zalrenex.bilweb.api.BWVehicle;
import se.zalrenex.bilweb.stub.BWStubApiServer;

/**
 * Runs the stand-in API on the address the app is pointed at, with this test's own data: three
 * active shops in one group, 1001 (the app's own, with offers and booking), 1002 and 1003, holding
 * 30, 30 and 25 vehicles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BWServerTestCase {

    /**
     * Brand id b+1 is BRANDS[b], and each vehicle's title starts with its brand's name.
     */
    protected static final String[] BRANDS = { "Saab", "Volvo", "Audi" };

    /**
     * Replaced by tests that restart with another key; stopServer stops whichever server is
     * current.
     */
    protected BWStubApiServer server;

    /**
     * Built anew for each test, so a test's edits do not reach other tests.
     */
    protected JSONObject data;

    @Before
    public void startServer() throws Exception {
        data = testData();
        server = new BWStubApiServer(data, new File("stubs/data/images"), BWStubApiServer.HMAC_KEY);
        // The app sends its requests to URL_LIVE, so the server listens on that URL's port.
        server.start(URI.create(BWBilwebAPI.URL_LIVE).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static JSONObject testData() throws Exception {
        JSONObject hours = new JSONObject();
        for (String day : new String[] { "M\u00e5n", "Tis", "Ons", "Tors", "Fre", "L\u00f6r", "S\u00f6n" }) {
            // Only Sön starts with "S", so Sunday closes at 13 and every other day at 18.
            hours.put(day, new JSONObject().put("from", "09").put("to", day.startsWith("S") ? "13" : "18"));
        }
        JSONArray dealers = new JSONArray();
        JSONArray vehicles = new JSONArray();
        // Vehicles per shop, for shops 1001, 1002 and 1003.
        int[] counts = { 30, 30, 25 };
        for (int d = 1; d <= 3; d++) {
            // Only shop 1 gets app_promotion and app_service set to 1. All three shops list the
            // same group of three ids.
            dealers.put(new JSONObject().put("id", 1000 + d).put("name", "Shop " + d).put("is_app_user", 1)
                    .put("app_promotion", d == 1 ? 1 : 0).put("app_service", d == 1 ? 1 : 0)
                    .put("address", "Street " + d).put("zip", "4110" + d).put("city", "Town")
                    .put("url", "http://shop" + d + ".example/").put("description", "About shop " + d)
                    .put("opening_hours", hours).put("media", new JSONObject().put("logotype",
                            new JSONObject().put("src", "logo.png")))
                    .put("phone_numbers", new JSONArray()
                            .put(new JSONObject().put("type", "regular").put("number", "031-" + d))
                            .put(new JSONObject().put("type", "cell").put("number", "070-" + d))
                            .put(new JSONObject().put("type", "exchange").put("number", "031-0" + d)))
                    .put("promotions", new JSONArray()
                            .put(promotion("Tyres", "http://shop" + d + ".example/tyres"))
                            .put(promotion("Service", "http://shop" + d + ".example/service")))
                    .put("group", new JSONArray().put(1001).put(1002).put(1003)));
            for (int n = 0; n < counts[d - 1]; n++) {
                // Vehicle ids are d*100+n, so shop 1 has ids 100 to 129. Brand is n%3+1, which
                // gives brand 1 ten vehicles in a shop of 30 and nine in shop 3. The date's day is
                // 1+(n*11)%28: n=0 gives 01, n=1 gives 12 and n=3 gives 06.
                vehicles.put(new JSONObject().put("id", d * 100 + n).put("user_id", 1000 + d)
                        .put("title", BRANDS[n % 3] + " " + (99 - n)).put("price", 1000 * n)
                        .put("date", String.format("2014-01-%02d 12:00:00", 1 + n * 11 % 28))
                        .put("image", "car-red.png").put("description", "Vehicle " + (d * 100 + n))
                        .put("brand_id", n % 3 + 1).put("type_id", n % 2 + 1));
            }
        }
        // Brand ids 1 to 3 follow BRANDS' order.
        JSONArray brands = new JSONArray();
        for (int b = 0; b < 3; b++) {
            brands.put(new JSONObject().put("id", b + 1).put("name", BRANDS[b]));
        }
        return new JSONObject().put("dealers", dealers).put("vehicles", vehicles).put("brands", brands)
                .put("types", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Sedan"))
                        .put(new JSONObject().put("id", 2).put("name", "SUV")));
    }

    private static JSONObject promotion(String title, String link) throws Exception {
        return new JSONObject().put("title", title).put("body", title + " offer").put("link", link)
                .put("imgsrc", "offer.png");
    }

    /** Runs the main looper, layout and delayed tasks included, until done holds (ten seconds at most). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // The limit is ten seconds from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper runs before each check, so posted work and delivered answers count even
            // on the first pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test with "timed out" once ten seconds have passed without done holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background request threads real time to answer.
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for half a second, so that the answers to any requests arrive. */
    protected static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        // The condition depends only on time, so this runs the looper for about 500 ms.
        await(() -> System.currentTimeMillis() > end);
    }

    /** The main tabs, as the splash screen opens them once dealerId is the app's dealer. */
    protected static BWMainTabActivity openTabs(int dealerId) throws InterruptedException {
        useDealer(dealerId);
        return openTabs();
    }

    /** The main tabs over all shops of dealerId's group, as the splash screen opens them for a group. */
    protected static BWMainTabActivity openTabsOverAllShops(int dealerId) throws InterruptedException {
        useDealer(dealerId);
        ((BWApplication) RuntimeEnvironment.getApplication()).changeToDealer(RuntimeEnvironment.getApplication(),
                BWConstants.ALL_SHOPS);
        return openTabs();
    }

    private static BWMainTabActivity openTabs() throws InterruptedException {
        BWMainTabActivity activity = Robolectric.buildActivity(BWMainTabActivity.class).setup().get();
        // Lets the requests made on setup answer before the activity is returned.
        settle();
        return activity;
    }

    /** The fragment the current tab shows, once pending work has run. */
    protected static Fragment shown(BWMainTabActivity activity) throws InterruptedException {
        settle();
        // realtabcontent holds the fragment of the current tab.
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    protected static void showTab(BWMainTabActivity activity, String tab) throws InterruptedException {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
        settle();
    }

    /** The vehicles the shown list's rows hold. */
    protected static List<BWVehicle> rows(BWMainTabActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // With no list shown, the result is an empty list.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        List<BWVehicle> rows = new ArrayList<BWVehicle>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Items that are not vehicles are left out.
            if (adapter.getItem(i) instanceof BWVehicle) {
                rows.add((BWVehicle) adapter.getItem(i));
            }
        }
        return rows;
    }

    /** Scrolls the shown list to its last row. */
    protected static void scrollDown(BWMainTabActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // getCount includes header and footer views, so this selects the very last row.
        list.setSelection(list.getCount() - 1);
    }

    /** Asks the API for the dealer and makes it the app's dealer, as the splash screen does. */
    protected static BWDealer useDealer(int id) throws InterruptedException {
        final AtomicReference<BWDealer> dealer = new AtomicReference<BWDealer>();
        // The error is ignored, and the wait needs a dealer, so a failed request ends in the
        // timeout assertion.
        BWDealer.requestDealer(id, new BWDealer.BWRequestDealerCallback() {
            @Override
            public void onRequestDone(BWDealer requested, Throwable error) {
                dealer.set(requested);
            }
        });
        await(() -> dealer.get() != null);
        ((BWApplication) RuntimeEnvironment.getApplication()).setCarDealer(dealer.get());
        return dealer.get();
    }
}
