// Stands in for the company's server (the app's company URL, https://crm.example/apps/): each endpoint the app calls,
// on 127.0.0.1, answering from stubs/seed.json plus what the app posts. M-Pesa payments are paid only by markPaid().
package com.qualator.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CompanyServer {
    /** System property holding the M-Pesa requests (code -> "0" unpaid / "1" paid): a JDK map, so that a test's
     *  markPaid reaches it from any class loader (Robolectric's sandbox loads its own copy of this class). */
    private static final String MPESA = "stub.mpesa";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
            DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy"), TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] STATES = {"", "total_available", "total_bookings", "total_sold", "total_blocked", "total_pending"};

    private final JSONObject db;
    private final String base;
    private final Map<String, String> mpesa;
    private final Map<String, Handler> handlers = new HashMap<>();

    interface Handler { Object on(Req r) throws Exception; }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        final List<JSONObject> files = new ArrayList<>();
        String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    }

    /** Starts the stand-in once per JVM; returns its URL, also left in System property "company_url". */
    @SuppressWarnings("unchecked")
    public static synchronized String start() {
        String url = System.getProperty("company_url");
        if (url != null) return url;
        try {
            JSONObject db = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/seed.json"))), UTF_8));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.getInteger("stub.port", 0)), 0);
            url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            Map<String, String> mpesa = Collections.synchronizedMap(new LinkedHashMap<>());
            System.getProperties().put(MPESA, mpesa);
            CompanyServer server = new CompanyServer(db, url, mpesa);
            http.createContext("/", server::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "company-stub"); t.setDaemon(true); return t; }));
            Thread starter = new Thread(http::start); // the dispatcher thread inherits daemon from its starter
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty("company_url", url);
            return url;
        } catch (Exception e) {
            throw new IllegalStateException("company stand-in did not start: " + e, e);
        }
    }

    /** A test's own call: the M-Pesa payment asked for under requestCode is paid (false if no such request). */
    @SuppressWarnings("unchecked")
    public static boolean markPaid(String requestCode) {
        Map<String, String> m = (Map<String, String>) System.getProperties().get(MPESA);
        if (m == null || requestCode == null || !m.containsKey(requestCode)) return false;
        m.put(requestCode, "1");
        return true;
    }

    /** The code of the last M-Pesa payment asked for, or null. */
    @SuppressWarnings("unchecked")
    public static String lastRequestCode() {
        Map<String, String> m = (Map<String, String>) System.getProperties().get(MPESA);
        if (m == null) return null;
        synchronized (m) { String last = null; for (String k : m.keySet()) last = k; return last; }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    private CompanyServer(JSONObject db, String base, Map<String, String> mpesa) {
        this.db = db;
        this.base = base;
        this.mpesa = mpesa;

        // ---- listings and sales (agents' side)
        on("get_zones.php", r -> {
            JSONArray zones = new JSONArray(), projects = new JSONArray();
            for (JSONObject z : rows("zones")) {
                int n = 0, units = 0;
                for (JSONObject p : where("projects", "lizone", z.getString("li_zonename"))) { n++; units += where("units", "project_id", p.getString("listing_id")).size(); }
                zones.put(obj("li_zonename", z.getString("li_zonename"), "project_no", n, "total_units", units));
            }
            for (JSONObject p : rows("projects")) projects.put(projectRow(p));
            return obj("zones", zones, "projects", obj("project_name", projects));
        });
        on("project_sales.php", r -> {
            JSONObject p = find("projects", "listing_id", r.get("project_id"));
            if (p == null) return error("No such project");
            TreeSet<String> blocks = new TreeSet<>();
            JSONArray units = new JSONArray();
            for (JSONObject u : where("units", "project_id", r.get("project_id"))) {
                blocks.add("Block " + u.getString("hs_block"));
                if (!u.getString("hs_block").equalsIgnoreCase(r.get("block"))) continue;
                JSONObject c = find("clients", "client_id", u.getString("client_id"));
                units.put(pick(u, "hs_state", "hs_name", "hs_id", "hs_value", "hs_type")
                        .put("image_url", base + "img/unit_" + u.getString("hs_id") + ".png")
                        .put("client_name", c == null ? "" : c.getString("client_name")));
            }
            return obj("li_price_cash", price(p, "cash"), "li_price_installment", price(p, "installment"),
                    "plan_url", base + "img/plan_" + p.getString("listing_id") + ".png",
                    "message", blocks.isEmpty() ? "Mapping in progress" : "Exists",
                    "floor names", new JSONArray(blocks), "Floors", obj("Units", units));
        });
        on("unit_bookable.php", r -> {
            JSONObject u = unitIn(r.get("project_id"), r.get("unit_id"));
            if (u == null) return error("No such unit").put("success", false).put("log", false).put("pending", false);
            boolean log = false;
            int held = 0;
            for (JSONObject b : where("bookings", "user_id", r.get("user_id"))) {
                JSONObject bu = find("units", "hs_id", b.getString("hs_id"));
                if (bu != null && bu.getString("hs_state").equals("2")) held++;
                if (b.getString("hs_id").equals(r.get("unit_id"))) log = true;
            }
            boolean pending = held >= 3, ok = u.getString("hs_state").equals("1") && !log && !pending;
            return obj("success", ok, "log", log, "pending", pending, "hs_state", u.getString("hs_state"));
        });
        on("book_units.php", r -> {
            JSONArray booked = new JSONArray(), notBooked = new JSONArray();
            for (String id : r.get("unit_ids").replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (id.isEmpty()) continue;
                JSONObject u = unitIn(r.get("project_id"), id);
                if (u == null || !u.getString("hs_state").equals("1")) { notBooked.put(u == null ? id : u.getString("hs_name")); continue; }
                u.put("hs_state", "2");
                insert("bookings", "booking_id", obj("project_id", r.get("project_id"), "hs_id", id,
                        "user_id", r.p.containsKey("user_id") ? r.get("user_id") : "0", "date", LocalDateTime.now().format(TIME)));
                booked.put(u.getString("hs_name"));
            }
            return obj("success", booked.length() > 0, "booked", booked, "not_booked", notBooked,
                    "message", booked.length() > 0 ? booked.length() + " unit(s) booked" : "No available unit picked");
        });
        on("get_listing_url.php", r -> find("projects", "listing_id", r.get("listing_id")) == null ? error("No such project")
                : obj("url", base + "listing/" + r.get("listing_id") + ".html"));
        on("get_price_plan.php", r -> {
            JSONObject p = find("projects", "listing_id", r.get("project_id"));
            JSONArray plan = p == null ? null : p.getJSONObject("price_plans").optJSONArray(r.get("pay_mode"));
            if (plan == null) return obj("success", false, "message", "No " + r.get("pay_mode") + " plan for this project");
            return obj("success", true, "li_title", p.getString("li_title"), "pay_mode", r.get("pay_mode"), "plan", plan);
        });
        on("refer_project.php", r -> {
            JSONObject p = find("projects", "listing_id", r.get("project_id"));
            if (p == null) return obj("success", false, "message", "No such project");
            if (r.get("client_name").isEmpty() || r.get("client_phone").isEmpty() || r.get("client_email").isEmpty())
                return obj("success", false, "message", "Client name, phone and e-mail are required");
            JSONObject ref = insert("referrals", "referral_id", obj("project_id", r.get("project_id"), "project_name", p.getString("li_title"),
                    "client_name", r.get("client_name"), "client_phone", r.get("client_phone"), "client_email", r.get("client_email"),
                    "date", LocalDateTime.now().format(TIME)));
            return obj("success", true, "message", "Referral sent", "referral_id", ref.getString("referral_id"));
        });
        on("sales/get_spinner_info.php", r -> {
            JSONArray leads = new JSONArray();
            for (JSONObject l : rows("leads")) leads.put(pick(l, "in_id", "in_fname"));
            return obj("pick", "Select lead", "leads", obj("myleads", leads));
        });
        on("sales/set_client_info.php", this::saveClient);
        on("sales/uploadID.php", r -> r.get("apicall").equals("uploadpic") ? saveClient(r) : error("Invalid API call"));
        on("sales/verify_paydates.php", r -> {
            LocalDate d = date(r.get("pay_date"));
            long amount = money(r.get("amount"));
            JSONArray paydates = new JSONArray(), payplan = new JSONArray();
            if (d != null && amount > 0) {
                JSONObject row = insert("verified", "verify_id", planRow(r, d, amount));
                for (JSONObject pd : installments(row)) paydates.put(pick(pd, "pay_month", "pay_amount"));
            }
            for (JSONObject row : sortedPlans("verified", r.get("unit_id"))) payplan.put(salesPlan(row));
            return obj("success", d != null && amount > 0, "paydates", paydates, "payplan", payplan);
        });
        on("sales/delete_verify_paydates.php", r -> obj("success", true, "deleted", delete("verified", x -> x.optString("unit_id").equals(r.get("unit_id")))));
        on("sales/add_payment_plan.php", r -> {
            LocalDate d = date(r.get("pay_date"));
            long amount = money(r.get("amount"));
            if (d == null || amount <= 0 || find("units", "hs_id", r.get("unit_id")) == null) return obj("success", false, "message", "Invalid pay date, amount or unit");
            return obj("success", true, "plan_id", insert("plans", "plan_id", planRow(r, d, amount)).getString("plan_id"));
        });
        on("sales/get_payment_plan.php", r -> {
            JSONArray payplan = new JSONArray();
            for (JSONObject row : sortedPlans("plans", r.get("unit_id"))) payplan.put(salesPlan(row));
            return obj("payplan", payplan);
        });
        on("sales/delete_payplan.php", r -> obj("success", true, "deleted", delete("plans",
                x -> x.optString("unit_id").equals(r.get("unit_id")) && x.optString("project_id").equals(r.get("project_id")))));
        on("sales/update_payplan.php", r -> {
            LocalDate d = date(r.get("pay_date"));
            long amount = money(r.get("amount"));
            if (d == null || amount <= 0) return obj("success", false, "message", "Invalid pay date or amount");
            for (JSONObject row : where("plans", "unit_id", r.get("unit_id")))
                if (row.getString("pay_date").equals(d.format(DAY))) {
                    row.put("months", planRow(r, d, amount).getString("months")).put("amount", String.valueOf(amount));
                    return obj("success", true, "plan_id", row.getString("plan_id"));
                }
            return obj("success", true, "plan_id", insert("plans", "plan_id", planRow(r, d, amount)).getString("plan_id"));
        });

        // ---- clients' side
        on("alternate/login.php", r -> {
            JSONObject c = client(r);
            if (c == null) return obj("error", "wrong email or password");
            JSONArray units = new JSONArray(), paydates = new JSONArray(), media = new JSONArray();
            for (JSONObject u : where("units", "client_id", c.getString("client_id"))) {
                units.put(new JSONObject(u.toString()).put("project_name", find("projects", "listing_id", u.getString("project_id")).getString("li_title")));
                for (JSONObject pd : payDates(u.getString("hs_id"))) paydates.put(pd);
            }
            for (JSONObject m : rows("media")) media.put(obj("media_link", base + "media/" + m.getString("media_id") + ".png", "title", m.optString("title")));
            JSONObject info = new JSONObject(c.toString()).put("paydate", obj("user_paydate", paydates));
            info.remove("password");
            return obj("user", obj("app_id", c.getString("client_id"), "email", c.getString("client_email")), "info", info,
                    "units", obj("user_units", units), "media", obj("media_links", media));
        });
        on("checkNewRead.php", r -> {
            JSONObject c = client(r);
            JSONArray ids = new JSONArray();
            for (JSONObject m : c == null ? new ArrayList<JSONObject>() : where("messages", "client_id", c.getString("client_id")))
                if (m.getString("fp_type").equals("EXTERNAL") && m.getString("Isread").equals("unread")) ids.put(pick(m, "fp_id", "unit_id"));
            return obj("inbox", obj("message_ids", ids));
        });
        on("alternate/get_payments.php", r -> {
            JSONObject u = clientUnit(r);
            if (u == null) return obj("error", "wrong email, password or unit");
            JSONArray list = new JSONArray();
            for (JSONObject p : payments(u)) list.put(p);
            return obj("payment", obj("user_payment", list), "to_pay", totalCharges(u), "hs_value", u.getString("hs_value"));
        });
        on("alternate/get_mini_payments.php", r -> {
            JSONObject u = clientUnit(r);
            if (u == null) return obj("error", "wrong email, password or unit");
            String project = find("projects", "listing_id", u.getString("project_id")).getString("li_title");
            JSONArray list = new JSONArray();
            for (JSONObject ch : charges(u)) list.put(ch.put("project_name", project));
            long total = totalCharges(u), paid = totalPaid(u);
            return obj("payment", obj("user_payment", list), "total_amount", total, "total_paid", paid, "to_pay", total - paid);
        });
        on("get_paydate.php", r -> {
            JSONObject u = clientUnit(r);
            if (u == null) return obj("error", "wrong email, password or unit");
            JSONArray list = new JSONArray();
            for (JSONObject pd : payDates(u.getString("hs_id")))
                if (r.get("plan_id").isEmpty() || pd.getString("plan_id").equals(r.get("plan_id"))) list.put(pd);
            return obj("paydate", obj("user_paydate", list));
        });
        on("alternate/get_payplans.php", r -> {
            JSONObject u = clientUnit(r);
            if (u == null) return obj("error", "wrong email, password or unit");
            JSONArray list = new JSONArray();
            for (JSONObject row : sortedPlans("plans", u.getString("hs_id")))
                list.put(obj("plan_id", row.getString("plan_id"), "pay_date", row.getString("pay_date"), "a_topay", row.getString("amount"), "total_months", row.getString("months")));
            return obj("payplan", obj("user_payplan", list));
        });
        on("alternate/get_documents.php", r -> {
            JSONObject u = clientUnit(r);
            if (u == null) return obj("error", "wrong email, password or unit");
            JSONArray list = new JSONArray();
            for (JSONObject d : where("documents", "unit_id", u.getString("hs_id")))
                list.put(pick(d, "doc_id", "doc_name", "doc_date"));
            return obj("documents", obj("user_documents", list));
        });
        on("alternate/get_payment_details.php", r -> {
            for (JSONObject p : rows("payments"))
                if (p.getString("pay_id").equals(r.get("pay_id")) && p.getString("table_name").equals(r.get("table_name"))) return obj("payment", p);
            return obj("error", "not found");
        });
        on("alternate/get_inbox.php", r -> {
            JSONObject u = clientUnit(r);
            return obj("inbox", obj("message_inbox", u == null ? new JSONArray() : messages(u.getString("hs_id"), u.getString("client_id"))));
        });
        on("alternate/refreshInbox.php", r -> obj("inbo", obj("message_inbo", messages(r.get("unit_id"), r.get("client_id")))));
        on("alternate/setMessageAsRead.php", r -> {
            JSONObject m = find("messages", "fp_id", r.get("messageID"));
            if (m == null || !m.getString("client_id").equals(r.get("client_id")) || !m.getString("unit_id").equals(r.get("unit_id")))
                return obj("success", false, "message", "not found");
            m.put("Isread", "read");
            return obj("success", true, "message", "Message read");
        });
        on("alternate/get_message.php", r -> {
            JSONObject m = find("messages", "fp_id", r.get("message_id"));
            return m == null ? obj("success", false, "message", "not found") : obj("message", m);
        });
        on("alternate/send_message.php", r -> {
            JSONObject u = find("units", "hs_id", r.get("unit_id"));
            if (r.get("message").isEmpty()) return obj("success", false, "message", "Write a message first");
            if (u == null || !u.getString("client_id").equals(r.get("client_id"))) return obj("success", false, "message", "No such client or unit");
            JSONObject m = insert("messages", "fp_id", obj("client_id", r.get("client_id"), "unit_id", r.get("unit_id"), "project_id", u.getString("project_id"),
                    "fp_subject", r.get("subject"), "fp_message", r.get("message"), "fp_type", "INTERNAL", "author_id", "0",
                    "fp_date", LocalDateTime.now().format(TIME), "Isread", "read"));
            return obj("success", true, "message", "Message sent", "fp_id", m.getString("fp_id"));
        });
        on("alternate/mpesa_request.php", r -> {
            JSONObject u = clientUnit(r);
            if (u == null) return obj("status", "0", "message", "wrong email, password or unit");
            long amount = money(r.get("amount"));
            if (r.get("phone").isEmpty() || amount <= 0) return obj("status", "0", "message", "phone and amount required");
            String code = String.format("ws_CO_%04d", rows("mpesa").size() + 1);
            insert("mpesa", "mpesa_id", obj("request_code", code, "phone", r.get("phone"), "amount", amount,
                    "unit_id", u.getString("hs_id"), "client_id", u.getString("client_id"), "applied", "0"));
            // Nothing is sent to the phone, so the request stays "0". An M-Pesa STK push is paid
            // once the customer enters the PIN, but here checkPaymentFulfilment.php reports "1"
            // only after a test calls markPaid.
            mpesa.put(code, "0");
            return obj("status", "1", "request_code", code, "message", "Enter your M-Pesa PIN on " + r.get("phone"));
        });
        on("checkPaymentFulfilment.php", r -> obj("status", "1".equals(mpesa.get(r.get("request_code"))) ? "1" : "0"));
    }

    // ---- what the endpoints compute

    private Object saveClient(Req r) throws Exception {
        for (String k : new String[]{"client_name", "client_email", "client_phone", "client_idno"})
            if (r.get(k).isEmpty()) return error(k + " is required");
        JSONObject u = unitIn(r.get("project_id"), r.get("client_unitid"));
        if (u == null) return error("No such unit");
        JSONObject c = obj("client_name", r.get("client_name"), "client_email", r.get("client_email"), "client_phone", r.get("client_phone"),
                "client_type", r.get("client_type"), "client_idno", r.get("client_idno"), "client_home", r.get("client_home"),
                "client_pin", r.get("client_pin"), "lead", r.get("lead"), "user_id", r.get("user_id"), "project_id", r.get("project_id"),
                "wp_pobox", "", "wp_pocode", "");
        insert("clients", "client_id", c);
        if (u.getString("client_id").equals("0") || u.getString("client_id").isEmpty()) {
            u.put("client_id", c.getString("client_id"));
            if (u.getString("hs_state").equals("1")) u.put("hs_state", "2");
        }
        JSONArray files = new JSONArray();
        for (JSONObject f : r.files) {
            insert("uploads", "upload_id", f.put("client_id", c.getString("client_id")).put("unit_id", u.getString("hs_id")));
            files.put(pick(f, "name", "size"));
        }
        return new JSONObject(c.toString()).put("error", false).put("success", true).put("message", "Client saved")
                .put("unit_id", u.getString("hs_id")).put("unit_name", u.getString("hs_name")).put("files", files);
    }

    private JSONObject projectRow(JSONObject p) throws Exception {
        JSONObject row = pick(p, "li_title", "li_type", "li_category", "listing_id", "li_for", "li_countrycode", "li_town", "li_county",
                "li_latitude", "li_longtude", "name", "lizone");
        long[] n = new long[STATES.length];
        long value = 0;
        List<JSONObject> units = where("units", "project_id", p.getString("listing_id"));
        for (JSONObject u : units) {
            int s = Integer.parseInt(u.getString("hs_state"));
            if (s > 0 && s < n.length) n[s]++;
            value += money(u.getString("hs_value"));
        }
        for (int s = 1; s < STATES.length; s++) row.put(STATES[s], String.valueOf(n[s]));
        return row.put("li_units", String.valueOf(units.size())).put("li_total", String.valueOf(value));
    }

    private String price(JSONObject p, String mode) throws Exception {
        JSONArray plan = p.getJSONObject("price_plans").optJSONArray(mode);
        if (plan == null) return "N/A";
        long sum = 0;
        for (int i = 0; i < plan.length(); i++) sum += money(plan.getJSONObject(i).getString("amount"));
        return "KES " + NumberFormat.getNumberInstance(Locale.US).format(sum);
    }

    private JSONObject planRow(Req r, LocalDate d, long amount) {
        long months = Math.max(1, money(r.get("months")));
        return obj("unit_id", r.get("unit_id"), "project_id", r.get("project_id"), "user_id", r.get("user_id"),
                "pay_date", d.format(DAY), "months", months, "amount", amount);
    }

    private JSONObject salesPlan(JSONObject row) throws Exception {
        return obj("pay_date", row.getString("pay_date") + " 00:00:00", "a_topay", row.getString("amount"), "total_months", row.getString("months"));
    }

    private List<JSONObject> sortedPlans(String table, String unitId) throws Exception {
        List<JSONObject> list = where(table, "unit_id", unitId);
        list.sort((a, b) -> a.optString("pay_date").compareTo(b.optString("pay_date")));
        return list;
    }

    /** A plan row's pay dates: months monthly dates from its pay_date, its amount split evenly, the rest on the last. */
    private List<JSONObject> installments(JSONObject plan) throws Exception {
        LocalDate d = LocalDate.parse(plan.getString("pay_date"), DAY);
        long n = Math.max(1, money(plan.getString("months"))), amount = money(plan.getString("amount")), each = amount / n;
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < n; i++)
            list.add(obj("unit_id", plan.getString("unit_id"), "plan_id", plan.optString("plan_id"), "pay_month", d.plusMonths(i).format(DAY),
                    "pay_amount", i == n - 1 ? amount - each * (n - 1) : each));
        return list;
    }

    /** The unit's pay dates in date order, "PAID" while its stored payments cover their running sum. */
    private List<JSONObject> payDates(String unitId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject plan : sortedPlans("plans", unitId)) list.addAll(installments(plan));
        list.sort((a, b) -> a.optString("pay_month").compareTo(b.optString("pay_month")));
        long left = totalPaid(find("units", "hs_id", unitId));
        for (JSONObject pd : list) {
            long a = money(pd.getString("pay_amount"));
            pd.put("pay_state", left >= a ? "PAID" : "UNPAID");
            left -= Math.min(left, a);
        }
        return list;
    }

    private List<JSONObject> payments(JSONObject unit) throws Exception {
        settleMpesa();
        List<JSONObject> list = where("payments", "unit_id", unit.getString("hs_id"));
        list.sort((a, b) -> a.optString("paid_date").compareTo(b.optString("paid_date")));
        return list;
    }

    private long totalPaid(JSONObject unit) throws Exception {
        long sum = 0;
        for (JSONObject p : payments(unit)) sum += money(p.getString("paid_amount"));
        return sum;
    }

    /** The unit's charges: the unit itself, then the seed's charges on it (fees). */
    private List<JSONObject> charges(JSONObject u) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        list.add(obj("name", "Unit " + u.getString("hs_name"), "quantity", "1", "price", u.getString("hs_value"), "amount", u.getString("hs_value")));
        for (JSONObject ch : where("charges", "unit_id", u.getString("hs_id")))
            list.add(pick(ch, "name", "quantity", "price").put("amount", String.valueOf(money(ch.getString("quantity")) * money(ch.getString("price")))));
        return list;
    }

    private long totalCharges(JSONObject u) throws Exception {
        long sum = 0;
        for (JSONObject ch : charges(u)) sum += money(ch.getString("amount"));
        return sum;
    }

    private JSONArray messages(String unitId, String clientId) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject m : where("messages", "unit_id", unitId)) if (m.getString("client_id").equals(clientId)) list.put(m);
        return list;
    }

    /** M-Pesa requests that a test marked paid become payments of their unit. */
    private void settleMpesa() throws Exception {
        for (JSONObject m : rows("mpesa"))
            if (m.getString("applied").equals("0") && "1".equals(mpesa.get(m.getString("request_code")))) {
                m.put("applied", "1");
                insert("payments", "pay_id", obj("unit_id", m.getString("unit_id"), "table_name", "mpesa_payments", "paid_amount", m.getString("amount"),
                        "paid_date", LocalDateTime.now().format(TIME), "pay_mode", "MPESA", "pay_ref", m.getString("request_code")));
            }
    }

    private JSONObject client(Req r) throws Exception {
        for (JSONObject c : rows("clients"))
            if (c.getString("client_email").equalsIgnoreCase(r.get("email")) && !c.optString("password").isEmpty()
                    && c.optString("password").equals(r.p.get("password"))) return c;
        return null;
    }

    private JSONObject clientUnit(Req r) throws Exception {
        JSONObject c = client(r), u = find("units", "hs_id", r.get("unit_id"));
        return c != null && u != null && u.getString("client_id").equals(c.getString("client_id")) ? u : null;
    }

    private JSONObject unitIn(String projectId, String unitId) throws Exception {
        JSONObject u = find("units", "hs_id", unitId);
        return u != null && u.getString("project_id").equals(projectId) ? u : null;
    }

    // ---- HTTP

    private void on(String path, Handler h) { handlers.put(path, h); }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Req r = new Req();
            form(ex.getRequestURI().getRawQuery(), r);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (ct.startsWith("multipart/") && b.find()) multipart(body, b.group(1), r);
            else form(new String(body, UTF_8), r);
            Handler h = handlers.get(path);
            if (path.matches("(img|media)/[\\w.-]+\\.png")) { type = "image/png"; out = png(path.hashCode()); }
            else if (path.matches("listing/\\d+\\.html") && find("projects", "listing_id", path.replaceAll("\\D", "")) != null) {
                type = "text/html; charset=utf-8";
                out = page(projectRow(find("projects", "listing_id", path.replaceAll("\\D", "")))).getBytes(UTF_8);
            } else if (h == null) { status = 404; out = error("No such endpoint: " + path).toString().getBytes(UTF_8); }
            else synchronized (this) { out = h.on(r).toString().getBytes(UTF_8); }
            if (Boolean.getBoolean("stub.log")) System.err.println("stub: " + path + " " + r.p + " -> " + status);
        } catch (Exception e) {
            status = 500;
            out = error(String.valueOf(e)).toString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static void form(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher name = Pattern.compile("(?<![\\w])name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (file.find()) r.files.add(obj("field", name.group(1), "name", file.group(1), "size", data.length()));
            else r.p.put(name.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
        }
    }

    private static String page(JSONObject p) throws Exception {
        return "<html><head><title>" + p.getString("li_title") + "</title></head><body><h1>" + p.getString("li_title") + "</h1><p>"
                + p.getString("li_type") + " in " + p.getString("li_town") + ", " + p.getString("li_county") + " (" + p.getString("name") + ")</p><p>"
                + p.getString("total_available") + " of " + p.getString("li_units") + " units available</p></body></html>";
    }

    /** A 16x16 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) { raw.write(0); for (int x = 0; x < 16; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); } }
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.write(ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes(ISO_8859_1)).array());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- tables (JSONArrays of the seed) and JSON helpers; every value a string, as the app's getString expects

    private List<JSONObject> rows(String table) throws Exception {
        if (!db.has(table)) db.put(table, new JSONArray());
        JSONArray a = db.getJSONArray(table);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private List<JSONObject> where(String table, String k, String v) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : rows(table)) if (o.optString(k).equals(v)) list.add(o);
        return list;
    }

    private JSONObject find(String table, String k, String v) throws Exception {
        List<JSONObject> list = where(table, k, v);
        return list.isEmpty() ? null : list.get(0);
    }

    private JSONObject insert(String table, String idKey, JSONObject row) throws Exception {
        long max = 0;
        for (JSONObject o : rows(table)) max = Math.max(max, money(o.optString(idKey)));
        db.getJSONArray(table).put(row.put(idKey, String.valueOf(max + 1)));
        return row;
    }

    private int delete(String table, Predicate<JSONObject> which) throws Exception {
        JSONArray keep = new JSONArray();
        int n = 0;
        for (JSONObject o : rows(table)) if (which.test(o)) n++; else keep.put(o);
        db.put(table, keep);
        return n;
    }

    private static LocalDate date(String s) {
        for (DateTimeFormatter f : new DateTimeFormatter[]{DAY, DMY})
            try { return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s, f); } catch (Exception ignored) { }
        return null;
    }

    /** A money or count string ("250000", "250,000", "250000.0") as a whole number; -1 when not a number. */
    private static long money(String s) {
        try { return Math.round(Double.parseDouble(s.replace(",", "").trim())); } catch (Exception e) { return -1; }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2)
                o.put((String) kv[i], kv[i + 1] instanceof Number ? String.valueOf(kv[i + 1]) : kv[i + 1]);
        } catch (Exception e) { throw new IllegalArgumentException(e); }
        return o;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject();
        try { for (String k : keys) o.put(k, from.optString(k)); } catch (Exception e) { throw new IllegalArgumentException(e); }
        return o;
    }

    private static JSONObject error(String message) {
        return obj("error", true, "message", message);
    }
}
