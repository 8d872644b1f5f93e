/*
 * Stand-in for the car site's web API and its image service, which can't be reached from here.
 * It serves on 127.0.0.1 only, from one JSON data file of dealers, vehicles, brands and types,
 * and a folder of images, and checks every API request's signature as the API does.
 *
 * Run on its own: java se.zalrenex.bilweb.stub.BWStubApiServer <data file> <port>
 * (the images are read from the folder "images" beside the data file).
 */
package se.zalrenex.bilweb.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BWStubApiServer {

    /** The key values the app signs its requests with. */
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String HMAC_KEY = "YOUR_HMAC_KEY";

    private static final Pattern DEALER_VIEW = Pattern.compile("/dealer/view/(\\d+)\\.json");
    private static final Pattern VEHICLE_VIEW = Pattern.compile("/vehicle/view/(\\d+)\\.json");

    private final JSONObject data;
    private final File images;
    private final String hmacKey;
    private final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
    private final Map<String, Integer> visits = new ConcurrentHashMap<String, Integer>();
    private HttpServer server;

    /**
     * data holds the arrays "dealers" (each with "group", the ids of its related dealers),
     * "vehicles" (each with user_id, brand_id and type_id), "brands" and "types".
     */
    public BWStubApiServer(JSONObject data, File images, String hmacKey) {
        this.data = data;
        this.images = images;
        this.hmacKey = hmacKey;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), Integer.parseInt(args[1]));
    }

    /** Serves the data file, and the folder "images" beside it, on the port. */
    public static BWStubApiServer start(File dataFile, int port) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        BWStubApiServer server = new BWStubApiServer(data, new File(dataFile.getAbsoluteFile().getParentFile(), "images"),
                HMAC_KEY);
        server.start(port);
        return server;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, error(e.toString()));
            }
        });
        server.start();
        System.out.println("Stand-in API listening on http://127.0.0.1:" + port + "/");
    }

    public void stop() {
        server.stop(0);
    }

    /** The messages and bookings received, each with the parameters it was sent with. */
    public List<JSONObject> getMessages() {
        return messages;
    }

    /** How many visits of the type (address, phone or website) the dealer had. */
    public int getVisits(int dealerId, String type) {
        Integer count = visits.get(dealerId + " " + type);
        return count == null ? 0 : count;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/img")) {
            sendImage(exchange, params);
            return;
        }
        String apiKey = params.get("api_key");
        if (!API_KEY.equals(apiKey) || !hmac(apiKey + params.get("timestamp")).equals(params.get("secret_key"))) {
            send(exchange, 403, error("Bad signature"));
            return;
        }
        Matcher dealerView = DEALER_VIEW.matcher(path);
        Matcher vehicleView = VEHICLE_VIEW.matcher(path);
        JSONObject result;
        if (dealerView.matches()) {
            result = dealerView(Integer.parseInt(dealerView.group(1)), params);
        } else if (vehicleView.matches()) {
            JSONObject vehicle = find("vehicles", Integer.parseInt(vehicleView.group(1)));
            result = vehicle == null ? null : data(new JSONObject().put("vehicle", vehicle));
        } else if (path.equals("/vehicle/search.json")) {
            result = search(params);
        } else if (path.equals("/type.json")) {
            result = types(params.get("user_id"));
        } else if (path.equals("/vehicle/contact.json")) {
            result = contact(params);
        } else if (path.equals("/statistic.json")) {
            visits.merge(params.get("user_id") + " " + params.get("type"), 1, Integer::sum);
            System.out.println("Visit: dealer " + params.get("user_id") + ", " + params.get("type") + ": "
                    + getVisits(Integer.parseInt(params.get("user_id")), params.get("type")));
            result = new JSONObject().put("status", "OK");
        } else if (path.equals("/image/url.json")) {
            InetSocketAddress address = server.getAddress();
            result = data(new JSONObject().put("url", "http://127.0.0.1:" + address.getPort() + "/img"));
        } else {
            result = null;
        }
        if (result == null) {
            send(exchange, 404, error("Not found: " + path));
        } else {
            send(exchange, 200, result.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject dealerView(int dealerId, Map<String, String> params) throws JSONException {
        JSONObject dealer = find("dealers", dealerId);
        if (dealer == null) {
            return null;
        }
        List<JSONObject> vehicles = vehicles(Set.of(dealerId), null, null);
        JSONArray group = new JSONArray();
        JSONArray groupIds = dealer.optJSONArray("group");
        for (int i = 0; groupIds != null && i < groupIds.length(); i++) {
            JSONObject related = find("dealers", groupIds.getInt(i));
            group.put(new JSONObject().put("id", related.get("id")).put("name", related.get("name"))
                    .put("phone_numbers", related.opt("phone_numbers")));
        }
        JSONArray brands = new JSONArray();
        for (JSONObject brand : list("brands")) {
            if (vehicles.stream().anyMatch(v -> v.optInt("brand_id") == brand.optInt("id"))) {
                brands.put(brand);
            }
        }
        return data(page(vehicles, params).put("dealer", dealer).put("group", group).put("brands", brands));
    }

    /**
     * Vehicles of user_id and every user_group[i] (of all dealers when none is given), of
     * brand_id and type_id when given, a page at offset and limit.
     */
    private JSONObject search(Map<String, String> params) throws JSONException {
        Set<Integer> dealers = new HashSet<Integer>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey().equals("user_id") || param.getKey().startsWith("user_group[")) {
                dealers.add(Integer.parseInt(param.getValue()));
            }
        }
        List<JSONObject> vehicles = vehicles(dealers.isEmpty() ? null : dealers, params.get("brand_id"),
                params.get("type_id"));
        return data(page(vehicles, params));
    }

    private JSONObject types(String dealerId) throws JSONException {
        JSONArray types = new JSONArray();
        List<JSONObject> vehicles = vehicles(Set.of(Integer.parseInt(dealerId)), null, null);
        for (JSONObject type : list("types")) {
            if (vehicles.stream().anyMatch(v -> v.optInt("type_id") == type.optInt("id"))) {
                types.put(type);
            }
        }
        return data(new JSONObject().put("types", types));
    }

    private JSONObject contact(Map<String, String> params) throws JSONException {
        String dealerId = params.get("user_id");
        boolean ok = dealerId != null && dealerId.matches("\\d+") && find("dealers", Integer.parseInt(dealerId)) != null
                && !params.getOrDefault("name", "").isEmpty() && !params.getOrDefault("message", "").isEmpty();
        if (ok) {
            JSONObject message = new JSONObject(params);
            message.remove("api_key");
            message.remove("timestamp");
            message.remove("secret_key");
            messages.add(message);
            System.out.println("Message: " + message);
        }
        return new JSONObject().put("status", ok ? "OK" : "ERROR");
    }

    /** Matching vehicles in the order the lists show them: by title, then id. */
    private List<JSONObject> vehicles(Set<Integer> dealers, String brandId, String typeId) throws JSONException {
        List<JSONObject> vehicles = new ArrayList<JSONObject>();
        for (JSONObject vehicle : list("vehicles")) {
            if ((dealers == null || dealers.contains(vehicle.getInt("user_id")))
                    && (brandId == null || String.valueOf(vehicle.opt("brand_id")).equals(brandId))
                    && (typeId == null || String.valueOf(vehicle.opt("type_id")).equals(typeId))) {
                vehicles.add(vehicle);
            }
        }
        vehicles.sort(Comparator.comparing((JSONObject v) -> v.optString("title")).thenComparing(v -> v.optInt("id")));
        return vehicles;
    }

    /** total_found, offset and the listed form of the vehicles at offset and limit. */
    private JSONObject page(List<JSONObject> vehicles, Map<String, String> params) throws JSONException {
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", "25"));
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(vehicles.size(), offset + limit); i++) {
            JSONObject vehicle = vehicles.get(i);
            page.put(new JSONObject().put("id", vehicle.get("id")).put("user_id", vehicle.get("user_id"))
                    .put("title", vehicle.opt("title")).put("price", vehicle.opt("price"))
                    .put("date", vehicle.opt("date")).put("image", vehicle.opt("image")));
        }
        return new JSONObject().put("total_found", vehicles.size()).put("offset", offset).put("vehicles", page);
    }

    private void sendImage(HttpExchange exchange, Map<String, String> params) throws IOException {
        File file = new File(images, params.getOrDefault("u", ""));
        BufferedImage source = file.isFile() ? ImageIO.read(file) : null;
        if (source == null) {
            send(exchange, 404, error("No image"));
            return;
        }
        int width = Integer.parseInt(params.get("w"));
        int height = Integer.parseInt(params.get("h"));
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        scaled.getGraphics().drawImage(source.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private JSONObject find(String array, int id) throws JSONException {
        for (JSONObject item : list(array)) {
            if (item.getInt("id") == id) {
                return item;
            }
        }
        return null;
    }

    private List<JSONObject> list(String array) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONArray jsonArray = data.optJSONArray(array);
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            items.add(jsonArray.getJSONObject(i));
        }
        return items;
    }

    private static JSONObject data(JSONObject content) throws JSONException {
        return new JSONObject().put("data", content);
    }

    private static byte[] error(String message) {
        try {
            return new JSONObject().put("status", "ERROR").put("message", message).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** Hex HMAC-SHA256 of value under this server's key, as BWBilwebAPI computes it. */
    private String hmac(String value) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(hmacKey.getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(value.getBytes(StandardCharsets.US_ASCII))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
