/*
 * Stand-in for the sales REST backend that the app talks to (UrlController: server base plus
 * /rest_api/...). It is not the real server: a small in-memory HTTP server on 127.0.0.1, seeded
 * from backend/seed.json, that answers the endpoints the app calls with the keys the app sends
 * and reads. Orders are priced, taxed and numbered here; what requests store is kept until
 * reset() or stop().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SalesBackend {

    private static final String[] STATUS_NAMES = {"Pending", "Delivered", "Confirmed", "Dispatched", "Cancelled"};
    /** An '&' in a raw body starts a new field only where a key and '=' follow it. */
    private static final Pattern NEXT_KEY = Pattern.compile("&(?=[A-Za-z_'-]+=)");
    private static final Pattern ENCODED = Pattern.compile("[A-Za-z0-9._*~%+=&-]*");

    private final HttpServer server;
    private final ExecutorService pool;
    private JSONObject db;
    private final Map<String, byte[]> uploads = new HashMap<>();

    /** One reply that is not the usual JSON: a file, or JSON with another status code. */
    private static class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        String disposition;
        byte[] body;
    }

    private SalesBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        reset();
    }

    public static SalesBackend start(int port) throws IOException {
        SalesBackend backend = new SalesBackend(port);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Drops everything requests stored and loads the seed again. */
    public synchronized void reset() {
        try {
            InputStream in = SalesBackend.class.getResourceAsStream("/backend/seed.json");
            if (in == null) {
                in = new FileInputStream("stubs/backend/seed.json");
            }
            db = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            uploads.clear();
            JSONArray seeded = db.getJSONArray("sales");
            db.put("sales", new JSONArray());
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject sale = seeded.getJSONObject(i);
                String error = price(sale, sale.getJSONArray("items"));
                if (error != null) {
                    throw new IllegalStateException("seed sale " + sale.opt("id") + ": " + error);
                }
                sale.remove("items");
                number(sale);
                db.getJSONArray("sales").put(sale);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot load backend/seed.json", e);
        }
    }

    public static void main(String[] args) throws IOException {
        SalesBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + backend.getPort());
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/uploads/")) {
                synchronized (this) {
                    reply = upload(path.substring("/uploads/".length()));
                }
            } else if (!path.startsWith("/rest_api/")) {
                reply = json(404, fail("Unknown path"));
            } else {
                Map<String, String> p = new LinkedHashMap<>();
                Map<String, Object[]> files = new HashMap<>();
                if (ex.getRequestURI().getRawQuery() != null) {
                    parseEncoded(ex.getRequestURI().getRawQuery(), p);
                }
                parseBody(body, ex.getRequestHeaders().getFirst("Content-Type"), p, files);
                String endpoint = path.substring("/rest_api/".length()).replaceAll("/+$", "");
                synchronized (this) {
                    reply = dispatch(endpoint, p, files);
                }
            }
        } catch (Exception e) {
            reply = json(500, fail("Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.disposition != null) {
            ex.getResponseHeaders().set("Content-Disposition", reply.disposition);
        }
        ex.sendResponseHeaders(reply.code, reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Three shapes arrive: multipart, a properly encoded form, and the raw "k=v&k2=v2" text of
     * RequestParams.toString() whose values are not encoded (JSON arrays, '@', spaces and all).
     */
    static void parseBody(byte[] body, String contentType, Map<String, String> p, Map<String, Object[]> files)
            throws IOException {
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (m.find()) {
                parseMultipart(body, m.group(1), p, files);
            }
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (ENCODED.matcher(text).matches()) {
            parseEncoded(text, p);
        } else {
            parseRaw(text, p);
        }
    }

    private static void parseEncoded(String text, Map<String, String> p) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static void parseRaw(String text, Map<String, String> p) {
        int i = 0;
        while (i < text.length()) {
            int eq = text.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            int end = -1;
            if (eq + 1 < text.length() && (text.charAt(eq + 1) == '[' || text.charAt(eq + 1) == '{')) {
                int j = jsonEnd(text, eq + 1);
                if (j > 0 && (j == text.length() || text.charAt(j) == '&')) {
                    end = j;
                }
            }
            if (end < 0) {
                Matcher m = NEXT_KEY.matcher(text);
                end = m.find(eq + 1) ? m.start() : text.length();
            }
            p.put(text.substring(i, eq), text.substring(eq + 1, end));
            i = end + 1;
        }
    }

    /** The index just past the JSON value starting at from, or -1 when it never closes. */
    private static int jsonEnd(String s, int from) {
        int depth = 0;
        boolean inString = false;
        for (int k = from; k < s.length(); k++) {
            char c = s.charAt(k);
            if (inString) {
                if (c == '\\') {
                    k++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if ((c == ']' || c == '}') && --depth == 0) {
                return k + 1;
            }
        }
        return -1;
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, Object[]> files) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = s.indexOf(delimiter);
        while (pos >= 0 && !s.startsWith("--", pos + delimiter.length())) {
            int start = s.indexOf("\r\n", pos) + 2;
            int next = s.indexOf("\r\n" + delimiter, start);
            int split = s.indexOf("\r\n\r\n", start);
            if (start < 2 || next < 0 || split < 0 || split > next) {
                break;
            }
            String headers = s.substring(start, split);
            byte[] content = s.substring(split + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerAttr(headers, "name");
            String filename = headerAttr(headers, "filename");
            if (name != null && filename != null) {
                files.put(name, new Object[]{filename, content});
            } else if (name != null) {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String headerAttr(String headers, String attr) {
        Matcher m = Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static Reply json(int code, JSONObject body) {
        Reply reply = new Reply();
        reply.code = code;
        reply.body = body.toString().getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private Reply upload(String name) {
        byte[] data = uploads.get(name);
        if (data == null) {
            return json(404, fail("No such file"));
        }
        Reply reply = new Reply();
        reply.type = "application/octet-stream";
        reply.body = data;
        return reply;
    }

    // ---------------------------------------------------------------- endpoints

    private Reply dispatch(String endpoint, Map<String, String> p, Map<String, Object[]> files) throws JSONException {
        JSONObject user = null;
        for (JSONObject u : rows("users")) {
            if (u.getString("email").equalsIgnoreCase(s(p, "email")) && u.getString("password").equals(s(p, "password"))) {
                user = u;
            }
        }
        if (user == null) {
            return json(endpoint.equals("sales_api/generatrCSVBySaleId") ? 401 : 200, fail("Invalid email or password"));
        }
        if (!s(p, "company_id").isEmpty() && i(p, "company_id") != user.getInt("company_id")) {
            return json(200, fail("This user does not belong to that company"));
        }
        int company = user.getInt("company_id");
        switch (endpoint) {
            case "login_api/login_process": return json(200, login(user));
            case "login_api/updateLoginStatus": return json(200, updateLoginStatus(user, p));
            case "login_api/store_saleman_route": return json(200, storeRoute(user, p));
            case "salesmanRoute_api/getSalesmanRoutes": return json(200, routes(user, p));
            case "salesmanCurrentLocation_api/updateSalesmanLocation": return json(200, updateLocation(user, p));
            case "salesman_api/getSalesmansCurrentLocation": return json(200, currentLocation(company, p));
            case "salesman_api/getSalesmansData": return json(200, salesmen(company));
            case "customer_api/getCustomers": return json(200, customers(company, i(p, "salesman_todays_bit_id")));
            case "customer_api/getCustomersByCompanyId": return json(200, customersByCompany(company));
            case "customer_api/addCustomerJSONArray": return json(200, addCustomers(user, p));
            case "bit_api/getBits": return json(200, beats(company));
            case "place_order_api/getProducts": return json(200, products(company, null, "isProductFound"));
            case "products_api/getProductsSyncedsData":
                return json(200, products(company, s(p, "last_updated_date"), "isProductsFound"));
            case "place_order_api/place_order": return json(200, placeOrder(user, p));
            case "sales_api/getAllSalesRecordsBySalesmanID": return json(200, salesBySalesman(company, user, p));
            case "sales_api/getAllSalesRecordsByCompanyID": return json(200, salesList(company, null, null, null, "", ""));
            case "sales_api/getAllSalesRecordsByCustomerID":
                return json(200, salesList(company, null, i(p, "customer_id"), null, s(p, "fromDate"), s(p, "toDate")));
            case "sales_api/getInvoiceDetailsByInvoiceId": return json(200, invoiceDetails(company, i(p, "invoice_id")));
            case "sales_api/UpdateInvoiceDeliveryStatus": return json(200, updateStatus(company, user, p));
            case "sales_api/UpdateMultipleInvoiceDeliveryStatus": return json(200, updateStatuses(company, user, p));
            case "sales_api/getTotalSaleAndSaleTaxAmount": return json(200, dashboard(company));
            case "sales_api/generatrCSVBySaleId": return csv(company, s(p, "sale_id"));
            case "payment_api/getPaymentsAgainstInvoice": return json(200, paymentsOf(company, i(p, "sale_id")));
            case "payment_api/addMultiplePayment": return json(200, addPayments(company, user, p));
            case "deliveryPerson_api/getAssignedSaleOrdersByPerson": return json(200, assignedOrders(company, user, p));
            case "adv_Material_api/getMaterialsData": return json(200, materials(company, user, p));
            case "adv_Material_api/addDistributionMaterials": return json(200, distribute(company, user, p));
            case "daily_Expenses_api/getAllExpenseCategories": return json(200, expenseCategories(company));
            case "daily_Expenses_api/addDailyExpenses": return json(200, addExpense(company, user, p, files));
            case "daily_Expenses_api/getAllExpenseBySalesman": return json(200, expenses(company, user, p));
            default: return json(404, fail("Unknown endpoint " + endpoint));
        }
    }

    private JSONObject login(JSONObject user) throws JSONException {
        user.put("login_status", 1);
        JSONObject company = db.getJSONObject("company");
        JSONObject data = new JSONObject()
                .put("user_id", user.getInt("id"))
                .put("user_type", user.getString("user_type"))
                .put("company_id", user.getInt("company_id"))
                .put("name", fullName(user))
                .put("phone", user.getString("phone"))
                .put("email", user.getString("email"))
                .put("company_name", company.getString("name"))
                .put("company_address", company.getString("address"))
                .put("act_as_delivery_person", user.getInt("act_as_delivery_person"));
        return ok("Login successful").put("data", data);
    }

    private JSONObject updateLoginStatus(JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject target = s(p, "user_id").isEmpty() ? user : companyRow("users", i(p, "user_id"), user.getInt("company_id"));
        int status = i(p, "login_status");
        if (target == null || (status != 0 && status != 1)) {
            return fail("Unknown user or login status");
        }
        target.put("login_status", status);
        return ok(status == 1 ? "Logged in" : "Logged out");
    }

    private JSONObject storeRoute(JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject salesman = salesman(user, p, "salesman_id");
        if (salesman == null) {
            return fail("Unknown sales person");
        }
        JSONObject route = null;
        for (JSONObject r : rows("routes")) {
            if (r.getInt("salesman_id") == salesman.getInt("id") && r.getInt("offline_route_id") == i(p, "offlineRouteId")) {
                route = r;
            }
        }
        if (route == null) {
            route = new JSONObject().put("id", nextId("routes"));
            db.getJSONArray("routes").put(route);
        }
        route.put("salesman_id", salesman.getInt("id"))
                .put("offline_route_id", i(p, "offlineRouteId"))
                .put("route_date", s(p, "route_date"))
                .put("start_time", s(p, "start_time"))
                .put("start_address", s(p, "start_address"))
                .put("end_address", s(p, "end_address"))
                .put("distance", d(p, "distance"))
                .put("route_info", s(p, "route_info"));
        return ok("Route stored");
    }

    private JSONObject routes(JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject salesman = salesman(user, p, "salesman_id");
        if (salesman == null) {
            return fail("Unknown sales person");
        }
        JSONArray list = new JSONArray();
        for (JSONObject r : rows("routes")) {
            if (r.getInt("salesman_id") == salesman.getInt("id")) {
                JSONObject copy = new JSONObject(r.toString());
                copy.remove("offline_route_id");
                list.put(copy);
            }
        }
        return list.length() == 0 ? fail("No routes found") : ok("Routes found").put("data", new JSONObject().put("routes", list));
    }

    private JSONObject updateLocation(JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject salesman = salesman(user, p, "salesman_id");
        if (salesman == null || s(p, "latitude").isEmpty() || s(p, "longitude").isEmpty()) {
            return fail("Sales person, latitude and longitude are needed");
        }
        JSONObject location = null;
        for (JSONObject l : rows("locations")) {
            if (l.getInt("salesman_id") == salesman.getInt("id")) {
                location = l;
            }
        }
        if (location == null) {
            location = new JSONObject().put("id", nextId("locations")).put("salesman_id", salesman.getInt("id"));
            db.getJSONArray("locations").put(location);
        }
        location.put("date", now()).put("latitude", d(p, "latitude")).put("longitude", d(p, "longitude"));
        return ok("Location updated");
    }

    private JSONObject currentLocation(int company, Map<String, String> p) throws JSONException {
        JSONObject salesman = companyRow("users", i(p, "salesman_id"), company);
        for (JSONObject l : rows("locations")) {
            if (salesman != null && l.getInt("salesman_id") == salesman.getInt("id")) {
                JSONObject data = new JSONObject(l.toString())
                        .put("status", salesman.getInt("login_status") == 1 ? 0 : 1);
                return ok("Location found").put("data", new JSONObject().put("salesmans", data));
            }
        }
        return fail("No location found for this sales person");
    }

    private JSONObject salesmen(int company) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject u : rows("users")) {
            if (u.getInt("company_id") == company && u.getString("user_type").equals("sales person")) {
                list.put(new JSONObject().put("id", u.getInt("id")).put("fname", u.getString("fname"))
                        .put("lname", u.getString("lname")).put("email", u.getString("email"))
                        .put("phone", u.getString("phone")).put("login_status", u.getInt("login_status")));
            }
        }
        return list.length() == 0 ? fail("No sales persons found") : ok("Sales persons found").put("data", new JSONObject().put("salesmans", list));
    }

    private JSONObject customers(int company, int beat) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : rows("customers")) {
            if (c.getInt("company_id") == company && (beat <= 0 || c.getInt("bit_id") == beat)) {
                list.put(c);
            }
        }
        return list.length() == 0 ? fail("No customers found") : ok("Customers found").put("data", list);
    }

    private JSONObject customersByCompany(int company) throws JSONException {
        JSONObject all = customers(company, 0);
        return all.getBoolean("success") ? all.put("data", new JSONObject().put("customers", all.get("data"))) : all;
    }

    private JSONObject addCustomers(JSONObject user, Map<String, String> p) throws JSONException {
        JSONArray in = new JSONArray(s(p, "custArray").isEmpty() ? "[]" : s(p, "custArray"));
        JSONArray result = new JSONArray();
        int added = 0;
        for (int k = 0; k < in.length(); k++) {
            JSONObject c = in.getJSONObject(k);
            JSONObject row = new JSONObject().put("cust_offline_id", c.optInt("cust_offline_id"));
            int beat = c.optInt("area");
            if (c.optString("business").trim().isEmpty() || (beat > 0 && companyRow("beats", beat, user.getInt("company_id")) == null)) {
                result.put(row.put("status", false).put("message", "Business name and a known beat are needed"));
                continue;
            }
            int id = nextId("customers");
            db.getJSONArray("customers").put(new JSONObject().put("id", id).put("company_id", user.getInt("company_id"))
                    .put("bit_id", beat).put("business_name", c.optString("business").trim())
                    .put("name", c.optString("person_name")).put("address", c.optString("address"))
                    .put("city", c.optString("city")).put("state", c.optInt("state"))
                    .put("postal_code", c.optString("pin")).put("phone", c.optString("mobile"))
                    .put("email", c.optString("cust_email")).put("vat_no", c.optString("gst_no"))
                    .put("fssai_no", c.optString("fssai_no")).put("latitude", c.optDouble("latitude", 0))
                    .put("longitude", c.optDouble("longitude", 0)).put("created_by", i(p, "salesman_id")));
            result.put(row.put("status", true).put("custServerId", id));
            added++;
        }
        return ok(added + " of " + in.length() + " customers added").put("data", new JSONObject().put("insertedustomers", result));
    }

    private JSONObject beats(int company) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject b : rows("beats")) {
            if (b.getInt("company_id") == company) {
                list.put(b);
            }
        }
        return list.length() == 0 ? fail("No beats found") : ok("Beats found").put("data", list);
    }

    /** All products, or with since given ("" too) those updated after it. */
    private JSONObject products(int company, String since, String foundKey) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray categories = new JSONArray();
        for (JSONObject c : rows("categories")) {
            if (c.getInt("company_id") == company) {
                categories.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")));
            }
        }
        for (JSONObject pr : rows("products")) {
            if (pr.getInt("company_id") == company && (since == null || since.isEmpty() || pr.getString("last_updated").compareTo(since) > 0)) {
                list.put(pr);
            }
        }
        return ok(list.length() == 0 ? "Your product list is up to date" : list.length() + " products found")
                .put(foundKey, list.length() > 0).put("isCategoryFound", categories.length() > 0)
                .put("data", new JSONObject().put("products", list).put("categories", categories));
    }

    private JSONObject placeOrder(JSONObject user, Map<String, String> p) throws JSONException {
        int company = user.getInt("company_id");
        JSONObject sale;
        if (i(p, "sale_id") > 0) {
            sale = companyRow("sales", i(p, "sale_id"), company);
            if (sale == null || sale.getInt("status") != 0) {
                return fail("Only a pending invoice can be edited");
            }
            sale = new JSONObject(sale.toString());
        } else {
            JSONObject biller = s(p, "biller").isEmpty() ? user : companyRow("users", i(p, "biller"), company);
            if (biller == null) {
                return fail("Unknown biller");
            }
            sale = new JSONObject().put("company_id", company).put("biller_id", biller.getInt("id"))
                    .put("date", now()).put("status", 0);
        }
        if (!s(p, "customer_id").isEmpty()) {
            sale.put("customer_id", i(p, "customer_id"));
        }
        if (!s(p, "latitude").isEmpty()) {
            sale.put("latitude", d(p, "latitude")).put("longitude", d(p, "longitude"));
        }
        JSONArray items;
        try {
            items = new JSONArray(s(p, "products"));
        } catch (JSONException e) {
            return fail("products must be a JSON array");
        }
        String error = price(sale, items);
        if (error == null && sale.has("id") && paid(sale.getInt("id")) > sale.getDouble("grand_total") + 0.005) {
            error = "The new total is below what has been paid";
        }
        if (error != null) {
            return fail(error);
        }
        if (sale.has("id")) {
            JSONArray sales = db.getJSONArray("sales");
            for (int k = 0; k < sales.length(); k++) {
                if (sales.getJSONObject(k).getInt("id") == sale.getInt("id")) {
                    sales.put(k, sale);
                }
            }
        } else {
            sale.put("id", nextId("sales"));
            number(sale);
            db.getJSONArray("sales").put(sale);
        }
        JSONObject details = row(sale);
        for (String key : new String[]{"total", "product_tax", "cgst_total", "sgst_total", "igst_total", "cess_total"}) {
            details.put(key, sale.get(key));
        }
        JSONObject data = new JSONObject().put("sale_id", sale.getInt("id")).put("sale_details", details)
                .put("Product", sale.getJSONArray("lines")).put("isSameState", sale.getBoolean("same_state"))
                .put("Customer", sale.getString("customer")).put("invoice_date", sale.getString("date"))
                .put("invoice_number", sale.getString("invoice_number")).put("subtotal", sale.getDouble("grand_total"))
                .put("total_tax", sale.getDouble("product_tax"));
        return ok(i(p, "sale_id") > 0 ? "Invoice updated" : "Order placed").put("data", data);
    }

    /**
     * Prices each item {id, qty, qty_unit} at its unit, dozen or case price, with GST split into
     * CGST and SGST inside the company's state and IGST outside it, plus cess. Tax method 0 means
     * the price includes the tax. Returns an error, or null after the lines and totals are set.
     */
    private String price(JSONObject sale, JSONArray items) throws JSONException {
        int company = sale.getInt("company_id");
        JSONObject customer = companyRow("customers", sale.optInt("customer_id"), company);
        if (customer == null) {
            return "Unknown customer";
        }
        if (items.length() == 0) {
            return "The order has no products";
        }
        boolean same = customer.getInt("state") == db.getJSONObject("company").getInt("state");
        JSONArray lines = new JSONArray();
        double taxable = 0, cgst = 0, sgst = 0, igst = 0, cess = 0, grand = 0;
        int count = 0;
        for (int k = 0; k < items.length(); k++) {
            JSONObject item = items.getJSONObject(k);
            JSONObject product = companyRow("products", item.optInt("id"), company);
            int qty = item.optInt("qty");
            String unit = item.optString("qty_unit");
            if (product == null) {
                return "Unknown product " + item.opt("id");
            }
            if (qty <= 0) {
                return "Quantity of " + product.getString("name") + " must be more than 0";
            }
            if (!unit.equals("unit") && !unit.equals("dozen") && !unit.equals("case")) {
                return "Quantity unit must be unit, dozen or case";
            }
            double rate = product.getDouble(unit + "_price");
            int size = unit.equals("unit") ? 1 : product.getInt(unit + "_size");
            double gstRate = product.getDouble("gst_rate");
            double cessRate = product.optDouble("cess_rate", 0);
            double gross = r2(rate * qty);
            double base, gst, cs;
            if (product.getInt("tax_method") == 0) {
                base = r2(gross / (1 + (gstRate + cessRate) / 100));
                cs = r2(base * cessRate / 100);
                gst = r2(gross - base - cs);
            } else {
                base = gross;
                gst = r2(base * gstRate / 100);
                cs = r2(base * cessRate / 100);
            }
            double half = r2(gst / 2);
            JSONObject line = new JSONObject().put("product_id", product.getInt("id"))
                    .put("Product_name", product.getString("name")).put("Qty", qty).put("qty_unit", unit)
                    .put("unit_size", size).put("price", rate).put("mrp", product.getDouble("mrp"))
                    .put("taxable", base).put("total", r2(base + gst + cs))
                    .put("gst_code", "GST@" + fmt(gstRate) + "%").put("tax_method", product.getInt("tax_method"))
                    .put("cgst_rate", same ? gstRate / 2 : 0).put("cgst_amt", same ? half : 0)
                    .put("sgst_rate", same ? gstRate / 2 : 0).put("sgst_amt", same ? r2(gst - half) : 0)
                    .put("igst_rate", same ? 0 : gstRate).put("igst_amt", same ? 0 : gst)
                    .put("cess_rate", cessRate).put("cess_amt", cs);
            lines.put(line);
            taxable += base;
            cgst += same ? half : 0;
            sgst += same ? r2(gst - half) : 0;
            igst += same ? 0 : gst;
            cess += cs;
            grand += line.getDouble("total");
            count += qty;
        }
        sale.put("customer", customer.getString("business_name")).put("same_state", same).put("lines", lines)
                .put("total", r2(taxable)).put("cgst_total", r2(cgst)).put("sgst_total", r2(sgst))
                .put("igst_total", r2(igst)).put("cess_total", r2(cess)).put("product_tax", r2(cgst + sgst + igst + cess))
                .put("grand_total", r2(grand)).put("total_items", count);
        return null;
    }

    /** Gives a new sale the company's next invoice serial and number. */
    private void number(JSONObject sale) throws JSONException {
        int serial = 0;
        for (JSONObject s : rows("sales")) {
            if (s.getInt("company_id") == sale.getInt("company_id")) {
                serial = Math.max(serial, s.getInt("invoice_serial_no"));
            }
        }
        sale.put("invoice_serial_no", serial + 1).put("invoice_number", String.format(Locale.ROOT, "INV-%04d", serial + 1));
    }

    private JSONObject row(JSONObject sale) throws JSONException {
        double paid = paid(sale.getInt("id"));
        double grand = sale.getDouble("grand_total");
        JSONObject biller = byId("users", sale.getInt("biller_id"));
        return new JSONObject().put("id", sale.getInt("id")).put("invoice_number", sale.getString("invoice_number"))
                .put("invoice_serial_no", sale.getInt("invoice_serial_no")).put("date", sale.getString("date"))
                .put("customer_id", sale.getInt("customer_id")).put("customer", sale.getString("customer"))
                .put("biller_id", sale.getInt("biller_id")).put("biller", biller == null ? "" : fullName(biller))
                .put("company_id", sale.getInt("company_id")).put("grand_total", grand).put("paid", paid)
                .put("status", sale.getInt("status")).put("status_name", STATUS_NAMES[sale.getInt("status")])
                .put("payment_status", paid <= 0 ? "pending" : paid >= grand - 0.005 ? "paid" : "partial")
                .put("total_items", sale.getInt("total_items"));
    }

    private JSONObject salesBySalesman(int company, JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject salesman = salesman(user, p, "salesman_id");
        if (salesman == null) {
            return fail("Unknown sales person");
        }
        Integer customer = s(p, "customer_id").isEmpty() ? null : i(p, "customer_id");
        String invoice = s(p, "invoice_number").isEmpty() ? null : s(p, "invoice_number");
        JSONObject result = salesList(company, salesman.getInt("id"), customer, invoice, s(p, "start_date"), s(p, "end_date"));
        return result.getBoolean("success") ? result : fail("No Invoice found");
    }

    /** The company's sales, newest first, narrowed by whichever filters are given. */
    private JSONObject salesList(int company, Integer biller, Integer customer, String invoice, String from, String to)
            throws JSONException {
        String start = isoDate(from), end = isoDate(to);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject s : rows("sales")) {
            String day = s.getString("date").substring(0, 10);
            if (s.getInt("company_id") == company
                    && (biller == null || s.getInt("biller_id") == biller)
                    && (customer == null || s.getInt("customer_id") == customer)
                    && (invoice == null || s.getString("invoice_number").toLowerCase(Locale.ROOT).contains(invoice.trim().toLowerCase(Locale.ROOT)))
                    && (start.isEmpty() || day.compareTo(start) >= 0)
                    && (end.isEmpty() || day.compareTo(end) <= 0)) {
                found.add(row(s));
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("date").compareTo(a.optString("date"));
            }
        });
        return found.isEmpty() ? fail("No Sale Found")
                : ok(found.size() + " sales found").put("data", new JSONObject().put("sales_list", new JSONArray(found)));
    }

    private JSONObject invoiceDetails(int company, int saleId) throws JSONException {
        JSONObject sale = companyRow("sales", saleId, company);
        if (sale == null) {
            return fail("Invoice not found");
        }
        JSONObject details = row(sale).put("deliveredStatus", sale.getInt("status"))
                .put("sameState", sale.getBoolean("same_state")).put("total_tax", sale.getDouble("product_tax"));
        JSONArray items = new JSONArray();
        JSONArray lines = sale.getJSONArray("lines");
        for (int k = 0; k < lines.length(); k++) {
            JSONObject l = lines.getJSONObject(k);
            JSONObject item = new JSONObject().put("product_id", l.getInt("product_id"))
                    .put("product_name", l.getString("Product_name")).put("quantity", l.getInt("Qty"))
                    .put("items_unit", l.getString("qty_unit")).put("items_unit_size", l.getInt("unit_size"))
                    .put("unit_price", l.getDouble("price")).put("prod_mrp", l.getDouble("mrp"))
                    .put("subtotal", l.getDouble("total"));
            for (String key : new String[]{"taxable", "igst_amt", "igst_rate", "cgst_amt", "cgst_rate", "sgst_rate",
                    "sgst_amt", "cess_rate", "cess_amt", "gst_code", "tax_method"}) {
                item.put(key, l.get(key));
            }
            items.put(item);
        }
        return ok("Invoice found").put("data", new JSONObject().put("invoiceDetails", details).put("invoiceItemsDetails", items));
    }

    private String setStatus(int company, JSONObject user, int saleId, int status) throws JSONException {
        JSONObject sale = companyRow("sales", saleId, company);
        if (sale == null) {
            return "Invoice " + saleId + " not found";
        }
        if (status < 0 || status >= STATUS_NAMES.length) {
            return "Unknown delivery status " + status;
        }
        sale.put("status", status).put("status_updated_by", user.getInt("id"));
        return null;
    }

    private JSONObject updateStatus(int company, JSONObject user, Map<String, String> p) throws JSONException {
        String error = setStatus(company, user, i(p, "invoice_id"), i(p, "sale_status"));
        return error != null ? fail(error) : ok("Invoice status changed to " + STATUS_NAMES[i(p, "sale_status")]);
    }

    private JSONObject updateStatuses(int company, JSONObject user, Map<String, String> p) throws JSONException {
        JSONArray in = new JSONArray(s(p, "invoiceStatusArray").isEmpty() ? "[]" : s(p, "invoiceStatusArray"));
        int done = 0;
        for (int k = 0; k < in.length(); k++) {
            JSONObject o = in.getJSONObject(k);
            if (setStatus(company, user, o.optInt("invoice_id"), o.optInt("sale_status", -1)) == null) {
                done++;
            }
        }
        return done == 0 ? fail("No invoice status changed") : ok(done + " of " + in.length() + " invoice statuses changed");
    }

    private JSONObject dashboard(int company) throws JSONException {
        Map<String, double[]> months = new TreeMap<>();
        for (JSONObject s : rows("sales")) {
            if (s.getInt("company_id") == company && s.getInt("status") != 4) {
                String month = s.getString("date").substring(0, 7);
                double[] sums = months.containsKey(month) ? months.get(month) : new double[2];
                sums[0] += s.getDouble("grand_total");
                sums[1] += s.getDouble("product_tax");
                months.put(month, sums);
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, double[]> e : months.entrySet()) {
            String label = e.getKey();
            try {
                label = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM", Locale.ROOT).parse(label));
            } catch (java.text.ParseException ignored) {
                // keep yyyy-MM
            }
            list.put(new JSONObject().put("month", label).put("sales", r2(e.getValue()[0])).put("tax1", r2(e.getValue()[1])));
        }
        return ok("Monthly totals").put("data", new JSONObject().put("sale_data", list));
    }

    private Reply csv(int company, String saleIds) throws JSONException {
        StringBuilder out = new StringBuilder("Invoice Number,Date,Customer,Product,Quantity,Unit,Price,MRP,Taxable,CGST,SGST,IGST,Cess,Total\r\n");
        StringBuilder name = new StringBuilder("SaleInvoice");
        int found = 0;
        for (String id : saleIds.split(",")) {
            JSONObject sale = id.trim().matches("\\d+") ? companyRow("sales", Integer.parseInt(id.trim()), company) : null;
            if (sale == null) {
                continue;
            }
            found++;
            name.append('_').append(sale.getInt("id"));
            JSONArray lines = sale.getJSONArray("lines");
            for (int k = 0; k < lines.length(); k++) {
                JSONObject l = lines.getJSONObject(k);
                Object[] cells = {sale.getString("invoice_number"), sale.getString("date"), sale.getString("customer"),
                        l.getString("Product_name"), l.getInt("Qty"), l.getString("qty_unit"), l.get("price"), l.get("mrp"),
                        l.get("taxable"), l.get("cgst_amt"), l.get("sgst_amt"), l.get("igst_amt"), l.get("cess_amt"), l.get("total")};
                for (int c = 0; c < cells.length; c++) {
                    String cell = String.valueOf(cells[c]);
                    out.append(c > 0 ? "," : "").append(cell.matches(".*[,\"\r\n].*") ? "\"" + cell.replace("\"", "\"\"") + "\"" : cell);
                }
                out.append("\r\n");
            }
        }
        if (found == 0) {
            return json(404, fail("No sales found for those ids"));
        }
        Reply reply = new Reply();
        reply.type = "text/csv; charset=utf-8";
        reply.disposition = "attachment; filename=" + name + ".csv";
        reply.body = out.toString().getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private double paid(int saleId) throws JSONException {
        double sum = 0;
        for (JSONObject pay : rows("payments")) {
            if (pay.getInt("sale_id") == saleId) {
                sum += pay.getDouble("amount");
            }
        }
        return r2(sum);
    }

    private JSONArray paymentList(int saleId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject pay : rows("payments")) {
            if (pay.getInt("sale_id") == saleId) {
                list.put(pay);
            }
        }
        return list;
    }

    private JSONObject paymentsOf(int company, int saleId) throws JSONException {
        if (companyRow("sales", saleId, company) == null) {
            return fail("Invoice not found");
        }
        JSONArray list = paymentList(saleId);
        return ok(list.length() == 0 ? "No Payments Found" : list.length() + " payments found")
                .put("data", new JSONObject().put("payments", list));
    }

    /** Records one payment; returns an error, or null. */
    private String pay(int company, int by, JSONObject in) throws JSONException {
        JSONObject sale = companyRow("sales", in.optInt("sale_id"), company);
        double amount = r2(in.optDouble("amount_paid", 0));
        if (sale == null) {
            return "Invoice not found";
        }
        if (sale.getInt("status") == 4) {
            return "The invoice is cancelled";
        }
        if (amount <= 0 || amount > r2(sale.getDouble("grand_total") - paid(sale.getInt("id"))) + 0.005) {
            return "The amount must be more than 0 and at most the amount due";
        }
        String date = in.optString("date");
        db.getJSONArray("payments").put(new JSONObject().put("id", nextId("payments")).put("company_id", company)
                .put("sale_id", sale.getInt("id")).put("date", date.isEmpty() ? now().substring(0, 10) : date)
                .put("reference_no", in.optString("reference_no")).put("amount", amount)
                .put("paid_by", in.optString("paid_by")).put("cheque_no", in.optString("cheque_no"))
                .put("cc_no", in.optString("pcc_no")).put("cc_holder", in.optString("pcc_holder"))
                .put("cc_month", in.optString("pcc_month")).put("cc_year", in.optString("pcc_year"))
                .put("cc_type", in.optString("pcc_type")).put("note", in.optString("note"))
                .put("created_by", by));
        return null;
    }

    private JSONObject addPayments(int company, JSONObject user, Map<String, String> p) throws JSONException {
        JSONArray in = new JSONArray(s(p, "paymentsArray").isEmpty() ? "[]" : s(p, "paymentsArray"));
        JSONArray result = new JSONArray();
        int added = 0;
        for (int k = 0; k < in.length(); k++) {
            JSONObject o = in.getJSONObject(k);
            String error = pay(company, user.getInt("id"), o);
            result.put(new JSONObject().put("status", error == null).put("offlinePaymentPKID", o.optInt("offlinePaymentPKID"))
                    .put("message", error == null ? "Payment added" : error));
            added += error == null ? 1 : 0;
        }
        return ok(added + " of " + in.length() + " payments added").put("data", new JSONObject().put("insertedPayments", result));
    }

    private JSONObject assignedOrders(int company, JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject person = salesman(user, p, "salesman_id");
        JSONArray sales = new JSONArray();
        JSONArray payments = new JSONArray();
        for (JSONObject a : rows("assignments")) {
            JSONObject sale = companyRow("sales", a.getInt("sale_id"), company);
            if (person != null && sale != null && a.getInt("person_id") == person.getInt("id")) {
                sales.put(row(sale).put("assign_id", a.getInt("id")).put("asign_date", a.getString("date"))
                        .put("assign_person_id", a.getInt("person_id")).put("assign_invoice_id", sale.getInt("id")));
                JSONArray list = paymentList(sale.getInt("id"));
                payments.put(new JSONObject().put("status", list.length() > 0).put("paymentList", list));
            }
        }
        return sales.length() == 0 ? fail("No orders assigned")
                : ok(sales.length() + " orders assigned").put("data", new JSONObject().put("sales_list", sales).put("payment_list", payments));
    }

    private JSONObject materials(int company, JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject salesman = salesman(user, p, "salesman_id");
        JSONArray customers = new JSONArray();
        for (JSONObject c : rows("customers")) {
            if (c.getInt("company_id") == company) {
                customers.put(c);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject st : rows("stock")) {
            JSONObject material = companyRow("materials", st.getInt("material_id"), company);
            if (salesman != null && material != null && st.getInt("salesman_id") == salesman.getInt("id") && st.getDouble("qty") > 0) {
                list.put(new JSONObject().put("st_id", st.getInt("id")).put("product_id", material.getInt("id"))
                        .put("name", material.getString("name")).put("category", material.getString("category"))
                        .put("qty", st.getDouble("qty")));
            }
        }
        return ok("Materials data").put("iscustomersFound", customers.length() > 0).put("isMaterialsFound", list.length() > 0)
                .put("data", new JSONObject().put("customers", customers).put("materials", list));
    }

    /** Hands materials to a customer out of the sales person's stock, all or nothing. */
    private JSONObject distribute(int company, JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject salesman = salesman(user, p, "salesman_id");
        JSONArray in = new JSONArray(s(p, "materials").isEmpty() ? "[]" : s(p, "materials"));
        if (salesman == null || companyRow("customers", i(p, "customer_id"), company) == null || in.length() == 0) {
            return fail("Sales person, customer and materials are needed");
        }
        Map<JSONObject, Double> take = new LinkedHashMap<>();
        for (int k = 0; k < in.length(); k++) {
            JSONObject o = in.getJSONObject(k);
            JSONObject stock = null;
            for (JSONObject st : rows("stock")) {
                if (st.getInt("salesman_id") == salesman.getInt("id") && st.getInt("material_id") == o.optInt("material_id")) {
                    stock = st;
                }
            }
            double qty = o.optDouble("quantity", 0);
            double before = stock == null ? 0 : stock.getDouble("qty") - (take.containsKey(stock) ? take.get(stock) : 0);
            if (stock == null || qty <= 0 || qty > before) {
                return fail("Not enough stock of material " + o.opt("material_id"));
            }
            take.put(stock, (take.containsKey(stock) ? take.get(stock) : 0) + qty);
        }
        for (Map.Entry<JSONObject, Double> e : take.entrySet()) {
            e.getKey().put("qty", e.getKey().getDouble("qty") - e.getValue());
            db.getJSONArray("distributions").put(new JSONObject().put("id", nextId("distributions"))
                    .put("material_id", e.getKey().getInt("material_id")).put("quantity", e.getValue())
                    .put("salesman_id", salesman.getInt("id")).put("customer_id", i(p, "customer_id")).put("date", now()));
        }
        return ok("Materials distributed");
    }

    private JSONObject expenseCategories(int company) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : rows("expense_categories")) {
            if (c.getInt("company_id") == company) {
                list.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")));
            }
        }
        return list.length() == 0 ? fail("No expense categories found") : ok("Expense categories").put("data", list);
    }

    private JSONObject addExpense(int company, JSONObject user, Map<String, String> p, Map<String, Object[]> files)
            throws JSONException {
        JSONObject salesman = salesman(user, p, "salesman_id");
        if (salesman == null || companyRow("expense_categories", i(p, "expense_cat_id"), company) == null || d(p, "amount") <= 0) {
            return fail("Sales person, expense category and an amount above 0 are needed");
        }
        int id = nextId("expenses");
        JSONObject expense = new JSONObject().put("id", id).put("company_id", company).put("salesman_id", salesman.getInt("id"))
                .put("expense_cat_id", i(p, "expense_cat_id")).put("amount", r2(d(p, "amount")))
                .put("date", s(p, "date").isEmpty() ? now().substring(0, 10) : isoDate(s(p, "date")))
                .put("note", s(p, "note")).put("lat", d(p, "lat")).put("lng", d(p, "lng"))
                .put("status", JSONObject.NULL).put("reason", "");
        Object[] file = files.get("attachment");
        if (file != null) {
            String key = "expense" + id + "_" + ((String) file[0]).replaceAll("[^A-Za-z0-9._-]", "_");
            uploads.put(key, (byte[]) file[1]);
            expense.put("attchment", file[0]).put("attchment_path", "http://127.0.0.1:" + getPort() + "/uploads/" + key);
        }
        db.getJSONArray("expenses").put(expense);
        return ok("Expense added").put("data", new JSONObject().put("id", id));
    }

    /** A sales person's expenses, newest first, ten a page, with the totals of every match. */
    private JSONObject expenses(int company, JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject salesman = salesman(user, p, "salesman_id");
        String from = isoDate(s(p, "fromDate")), to = isoDate(s(p, "toDate"));
        List<JSONObject> found = new ArrayList<>();
        double allowed = 0, rejected = 0, pending = 0;
        for (JSONObject e : rows("expenses")) {
            String day = e.getString("date");
            if (salesman != null && e.getInt("company_id") == company && e.getInt("salesman_id") == salesman.getInt("id")
                    && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                JSONObject category = byId("expense_categories", e.getInt("expense_cat_id"));
                JSONObject copy = new JSONObject(e.toString()).put("name", category == null ? "" : category.getString("name"));
                if (!copy.has("attchment")) {
                    copy.put("attchment", "").put("attchment_path", "");
                }
                found.add(copy);
                String status = e.isNull("status") ? "" : e.getString("status");
                allowed += status.equals("1") ? e.getDouble("amount") : 0;
                rejected += status.equals("0") ? e.getDouble("amount") : 0;
                pending += status.isEmpty() ? e.getDouble("amount") : 0;
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byDate = b.optString("date").compareTo(a.optString("date"));
                return byDate != 0 ? byDate : b.optInt("id") - a.optInt("id");
            }
        });
        int page = Math.max(1, s(p, "page").isEmpty() ? 1 : i(p, "page"));
        int first = (page - 1) * 10;
        if (first >= found.size()) {
            return fail(page == 1 ? "No expenses found" : "No more expenses");
        }
        JSONArray list = new JSONArray(found.subList(first, Math.min(found.size(), first + 10)));
        return ok(found.size() + " expenses found").put("data", new JSONObject().put("exp_list", list)
                .put("allowded_amt", r2(allowed)).put("rejected_amt", r2(rejected)).put("pending_amt", r2(pending)));
    }

    // ---------------------------------------------------------------- helpers

    private List<JSONObject> rows(String table) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = db.optJSONArray(table);
        for (int k = 0; array != null && k < array.length(); k++) {
            list.add(array.getJSONObject(k));
        }
        return list;
    }

    private JSONObject byId(String table, int id) throws JSONException {
        for (JSONObject row : rows(table)) {
            if (row.getInt("id") == id) {
                return row;
            }
        }
        return null;
    }

    private JSONObject companyRow(String table, int id, int company) throws JSONException {
        JSONObject row = byId(table, id);
        return row != null && row.getInt("company_id") == company ? row : null;
    }

    private int nextId(String table) throws JSONException {
        int max = 0;
        for (JSONObject row : rows(table)) {
            max = Math.max(max, row.getInt("id"));
        }
        return max + 1;
    }

    /** The user named by key, in the caller's company, or the caller when the key is absent. */
    private JSONObject salesman(JSONObject user, Map<String, String> p, String key) throws JSONException {
        return s(p, key).isEmpty() ? user : companyRow("users", i(p, key), user.getInt("company_id"));
    }

    private static String fullName(JSONObject user) throws JSONException {
        return user.getString("fname") + " " + user.getString("lname");
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("success", true).put("message", message);
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("success", false).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.equals("null") ? "" : v.trim();
    }

    private static int i(Map<String, String> p, String key) {
        try {
            return (int) Double.parseDouble(s(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double d(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(s(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** dd-MM-yyyy or yyyy-MM-dd (with or without a time) as yyyy-MM-dd; "" stays "". */
    private static String isoDate(String date) {
        Matcher m = Pattern.compile("^(\\d{2})-(\\d{2})-(\\d{4})").matcher(date);
        if (m.find()) {
            return m.group(3) + "-" + m.group(2) + "-" + m.group(1);
        }
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
