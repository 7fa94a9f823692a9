// Stand-in backend, orders: packages, devices, plans, orders created/edited/listed/returned/cancelled, vouchers, recordings, sales figures.
package stub.server;

import com.google.gson.*;
import java.time.*;
import java.util.*;
import static stub.server.StubServer.*;

class Orders {
    static final List<String> SOLD = Arrays.asList("310", "320", "321");
    static final String PHONE = "\u624b\u673a"; // device type "phone"
    static final String[] MAP = {"certNo", "customerCertNo", "homeAddress", "customerHomeAddress", "gender", "customerGender",
            "nation", "customerNation", "bankAccount", "customerBankAccount", "bankName", "customerBankName",
            "id_card_front", "customerIdCardFaceUrl", "id_card_back", "customerIdCardBackUrl", "bank_card_front", "bankCardPhotoUrl", "facepp", "faceppUrl"};

    static String key(String k, String other) {
        for (int i = 0; i < MAP.length; i += 2) if (MAP[i].equals(k)) return MAP[i + 1];
        return other;
    }

    static void register() {
        on("package/getPackageList/app", true, (r, u) -> arr("packages"));
        on("app/order/getAllDevices", true, (r, u) -> arr("devices"));
        on("app/order/schemePreview", true, (r, u) -> preview(r));
        on("app/order/createOrder", true, (r, u) -> put(r, u, null));
        on("app/order/updateOrder", true, (r, u) -> put(r, u, order(u, r.s("refId"))));
        on("app/order/updateOrdersStatusToFail", true, (r, u) -> {
            require(r.p, "phone");
            for (JsonObject o : all("orders"))
                if (mine(u, o) && s(o, "customerPhone").equals(r.s("phone")) && group(o).equals("ongoing")) o.addProperty("status", "400");
            return null;
        });
        on("app/order/getAllOrders", true, (r, u) -> list(r, u));
        on("app/order/getOrder", true, (r, u) -> order(u, r.s("refId")));
        on("app/order/applyReturn", true, (r, u) -> {
            JsonObject o = order(u, r.s("refId"));
            if (!SOLD.contains(s(o, "status")) || s(o, "auditTime").isEmpty()
                    || LocalDateTime.parse(s(o, "auditTime"), TIME).isBefore(LocalDateTime.now().minusHours(1440)))
                throw fail("This order cannot be returned");
            set(o, "status", "301", "returnTime", now());
            return null;
        });
        on("app/order/applyCancelOrder", true, (r, u) -> {
            JsonObject o = order(u, r.s("refId"));
            if (!group(o).equals("ongoing")) throw fail("This order cannot be cancelled");
            o.addProperty("status", "499");
            return null;
        });
        on("app/order/uploadCertificate", true, (r, u) -> voucher(r, u));
        on("app/order/uploadRecording", true, (r, u) -> recording(r, u));
        on("app/order/getRecordingRecognitionSwitch", true, (r, u) -> s(db.getAsJsonObject("settings"), "recordingSwitch"));
        on("app/order/transferManualReview", true, (r, u) -> {
            JsonObject o = order(u, r.s("refId"));
            if (!"1".equals(s(db.getAsJsonObject("settings"), "recordingSwitch")) || !"200".equals(s(o, "status")) || num(s(o, "recordFailCount")) < 3)
                throw fail("Manual review is not available for this order");
            set(o, "status", "30", "manualReview", "1");
            return null;
        });
        on("statistics/getAllSales", true, (r, u) -> {
            List<JsonObject> l = sold(null, r.s("period")), stores = new ArrayList<>();
            List<String> visible = Stores.visible(u);
            for (String code : visible) {
                List<JsonObject> sl = filter(l, "storeCode", code);
                stores.add(obj("storeCode", code, "name", s(find("stores", "storeCode", code), "name"), "totalCount", sl.size(), "totalAmount", amount(sl)));
            }
            l.removeIf(o -> !visible.contains(s(o, "storeCode")));
            return obj("totalCount", l.size(), "totalAmountAll", amount(l), "stores", stores, "packages", packages(l));
        });
        on("statistics/getSalesByStoreCode", true, (r, u) -> {
            String code = r.s("storeCode").isEmpty() ? s(u, "storeCode") : r.s("storeCode");
            Stores.store(u, code);
            List<JsonObject> l = filter(sold(null, r.s("period")), "storeCode", code), clerks = new ArrayList<>();
            for (JsonObject c : all("users")) if (s(c, "storeCode").equals(code)) {
                List<JsonObject> cl = filter(l, "clerkCode", s(c, "clerkCode"));
                clerks.add(obj("clerkCode", s(c, "clerkCode"), "name", s(c, "name"), "totalCount", cl.size(), "totalAmount", amount(cl)));
            }
            return obj("totalCount", l.size(), "totalAmount", amount(l), "clerks", clerks, "packages", packages(l));
        });
        on("statistics/getSalesByClerkCode", true, (r, u) -> clerkSales(r, u));
    }

    /** Orders the user may see: their own, or any in a store they manage. */
    static boolean mine(JsonObject u, JsonObject o) {
        return s(o, "clerkCode").equals(s(u, "clerkCode")) || Stores.mine(u, s(o, "storeCode"));
    }

    static JsonObject order(JsonObject u, String refId) {
        JsonObject o = find("orders", "refId", refId);
        if (o == null || !mine(u, o)) throw fail("Order not found");
        return o;
    }

    static String group(JsonObject o) {
        String st = s(o, "status");
        return st.startsWith("4") || Arrays.asList("107", "108", "311").contains(st) ? "failed"
                : SOLD.contains(st) || st.equals("302") ? "complete" : "ongoing";
    }

    static double num(String v) { return v.isEmpty() ? 0 : Double.parseDouble(v); }

    static int id(JsonObject o) { return o.get("id").getAsInt(); }

    static List<JsonObject> list(Req r, JsonObject u) {
        String st = r.s("status");
        int last = r.i("lastRecordId", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all("orders"))
            if (mine(u, o) && (st.isEmpty() || st.equals("all") || group(o).equals(st)) && (last <= 0 || id(o) < last)) l.add(o);
        l.sort((a, b) -> id(b) - id(a));
        return l.subList(0, Math.min(Math.max(r.i("pageSize", 10), 0), l.size()));
    }

    static JsonObject pkg(String code) {
        JsonObject p = find("packages", "packageCode", code);
        if (p == null) throw fail("Unknown package");
        return p;
    }

    /** The loan amount checked against the package: subsidy range for type "1", the discount amount otherwise. */
    static double loan(String v, JsonObject p) {
        double a;
        try { a = Double.parseDouble(v); } catch (NumberFormatException e) { throw fail("Invalid loan amount"); }
        boolean subsidy = "1".equals(s(p, "type"));
        if (a <= 0 || subsidy && a < num(s(p, "lowestSubsidy"))) throw fail("Loan amount is below the package minimum");
        if (subsidy && !s(p, "heigestSubsidy").isEmpty() && a > num(s(p, "heigestSubsidy")) || !subsidy && a > num(s(p, "discountAmount")))
            throw fail("Loan amount is above the package maximum");
        return a;
    }

    static Object preview(Req r) {
        JsonObject p = pkg(r.s("packageCode"));
        double a = loan(r.s("loanAmount"), p);
        int terms = (int) num(s(p, "terms"));
        List<JsonObject> rows = new ArrayList<>();
        String[] kv = {"Package", s(p, "name"), "Loan amount", String.format("%.2f", a), "Terms", String.valueOf(terms),
                "Monthly payment", String.format("%.2f", a / Math.max(terms, 1)), "1".equals(s(p, "type")) ? "Interest subsidy" : "Discount",
                "1".equals(s(p, "type")) ? String.format("%.2f", Math.min(a, num(s(p, "heigestSubsidy")))) : s(p, "discountAmount")};
        for (int i = 0; i < kv.length; i += 2) rows.add(obj("title", kv[i], "value", kv[i + 1]));
        return rows;
    }

    /** Creates an order (o == null) or edits o; "0002" when the customer already has an order in progress. */
    static Object put(Req r, JsonObject u, JsonObject o) {
        JsonObject st = canOrder(u), c = o == null ? new JsonObject() : o.deepCopy();
        if (o != null && !group(o).equals("ongoing")) throw fail("This order can no longer be changed");
        if (o == null) for (String f : new String[]{"id_card_front", "id_card_back", "bank_card_front"})
            if (!r.files.containsKey(f)) throw fail("Missing " + f);
        for (String k : r.p.keySet()) if (!r.s(k).isEmpty() && !k.equals("refId") && !k.equals("storeCode")) c.addProperty(key(k, k), r.s(k));
        require(c, "customerName", "customerCertNo", "customerPhone", "customerBankAccount", "customerBankName", "deviceId", "commodityPrice", "loanAmount", "fundPlanId");
        if (!s(c, "customerPhone").matches("1\\d{10}")) throw fail("Invalid customer phone number");
        JsonObject p = pkg(s(c, "fundPlanId"));
        double a = loan(s(c, "loanAmount"), p);
        if (a > num(s(c, "commodityPrice"))) throw fail("Loan amount is above the goods price");
        for (JsonObject x : all("orders"))
            if (x != o && group(x).equals("ongoing") && (s(x, "customerPhone").equals(s(c, "customerPhone")) || s(x, "customerCertNo").equalsIgnoreCase(s(c, "customerCertNo"))))
                throw new Fail("0002", "This customer already has an order in progress");
        r.files.forEach((k, b) -> c.addProperty(key(k, k + "Url"), save(b)));
        set(c, "fundPlanInfo", s(p, "name"), "fundPlanType", s(p, "type"), "fundPlanTerms", s(p, "terms"), "fundPlanPackage", s(p, "packageCode"),
                "payEveryMonth", String.format("%.2f", a / Math.max(num(s(p, "terms")), 1)));
        if (o == null) {
            int id = 0;
            for (JsonObject x : all("orders")) id = Math.max(id, id(x));
            c.addProperty("id", id + 1);
            arr("orders").add(set(c, "refId", next("SXG"), "clerkCode", s(u, "clerkCode"), "storeCode", s(st, "storeCode"), "status", "00", "createTime", now()));
        } else arr("orders").set(all("orders").indexOf(o), c);
        return s(c, "refId");
    }

    static Object voucher(Req r, JsonObject u) {
        JsonObject o = order(u, r.s("refId"));
        if (!Arrays.asList("202", "30").contains(s(o, "status"))) throw fail("This order does not take vouchers now");
        if (!r.files.containsKey("notice")) throw fail("Missing notice photo");
        JsonArray protocols = new JsonArray();
        r.files.forEach((k, b) -> { if (k.startsWith("protocol_")) protocols.add(save(b)); });
        if (protocols.size() == 0) throw fail("Missing agreement photos");
        require(r.p, "contractPhone");
        if (PHONE.equals(s(o, "deviceType"))) require(r.p, "mobileTerminal");
        merge(r, o, "refId", "ifmobileTerminalMust");
        o.addProperty("noticePhotoUrl", save(r.files.get("notice")));
        o.add("protocols", protocols);
        o.addProperty("status", "30");
        return null;
    }

    /** Passes ("true") when both face photos came and the PCM is whole (length as sent) and not silent. */
    static Object recording(Req r, JsonObject u) {
        JsonObject o = order(u, r.s("refId"));
        if (!"200".equals(s(o, "status"))) throw fail("This order is not waiting for a recording");
        if (!r.files.containsKey("browsingPhoto") || !r.files.containsKey("readingPhoto")) throw fail("Missing face photos");
        byte[] pcm = Base64.getMimeDecoder().decode(r.s("recording"));
        boolean ok = pcm.length > 0 && String.valueOf(pcm.length).equals(r.s("recordingFileLength")) && loud(pcm);
        saveFiles(r, o);
        o.addProperty("recordingUrl", save(pcm));
        if (ok) o.addProperty("status", "201");
        else o.addProperty("recordFailCount", (int) num(s(o, "recordFailCount")) + 1);
        return String.valueOf(ok);
    }

    /** 16-bit little-endian PCM with a mean amplitude above 100. */
    static boolean loud(byte[] pcm) {
        long sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) sum += Math.abs((short) ((pcm[i] & 255) | pcm[i + 1] << 8));
        return pcm.length > 1 && sum / (pcm.length / 2) > 100;
    }

    // ---- sales figures from the sold orders (audited, loan granted, loaned) ----
    static List<JsonObject> sold(String clerk, String period) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all("orders"))
            if (SOLD.contains(s(o, "status")) && (clerk == null || clerk.equals(s(o, "clerkCode"))) && (period == null || in(period, s(o, "createTime")))) l.add(o);
        return l;
    }

    static boolean in(String period, String time) {
        LocalDate d = LocalDate.parse(time.substring(0, 10)), t = LocalDate.now();
        switch (period) {
            case "day": return d.equals(t);
            case "week": return !d.isBefore(t.with(DayOfWeek.MONDAY)) && !d.isAfter(t);
            case "month": return d.getYear() == t.getYear() && d.getMonth() == t.getMonth();
            default: throw fail("Unknown period " + period);
        }
    }

    static List<JsonObject> filter(List<JsonObject> l, String k, String v) {
        List<JsonObject> f = new ArrayList<>();
        for (JsonObject o : l) if (s(o, k).equals(v)) f.add(o);
        return f;
    }

    static int amount(List<JsonObject> l) {
        int a = 0;
        for (JsonObject o : l) a += Math.round(num(s(o, "loanAmount")));
        return a;
    }

    static Collection<JsonObject> packages(List<JsonObject> l) {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        for (JsonObject o : l) {
            JsonObject p = m.computeIfAbsent(s(o, "fundPlanId"), k -> obj("fund_plan_id", k, "fund_plan_info", s(o, "fundPlanInfo"), "total_count", 0, "total_loan_amount", 0));
            p.addProperty("total_count", p.get("total_count").getAsInt() + 1);
            p.addProperty("total_loan_amount", p.get("total_loan_amount").getAsInt() + amount(Collections.singletonList(o)));
        }
        return m.values();
    }

    static Object clerkSales(Req r, JsonObject u) {
        String code = r.s("clerkCode").isEmpty() ? s(u, "clerkCode") : r.s("clerkCode");
        JsonObject c = find("users", "clerkCode", code);
        if (c == null || !code.equals(s(u, "clerkCode")) && !Stores.mine(u, s(c, "storeCode"))) throw fail("No permission");
        JsonObject res = new JsonObject();
        for (String p : new String[]{"day", "week", "month"}) {
            List<JsonObject> l = sold(code, p);
            res.addProperty(p + "Count", l.size());
            res.addProperty(p + "Amount", amount(l));
        }
        TreeMap<String, List<JsonObject>> days = new TreeMap<>(Comparator.reverseOrder());
        for (JsonObject o : sold(code, null)) days.computeIfAbsent(s(o, "createTime").substring(0, 10), k -> new ArrayList<>()).add(o);
        List<JsonObject> daily = new ArrayList<>();
        days.forEach((d, l) -> daily.add(obj("create_time", d, "total_count", l.size(), "total_loan_amount", amount(l))));
        int size = r.i("pageSize", 10), from = Math.max(r.i("pageNum", 1) - 1, 0) * size;
        res.add("dailySales", GSON.toJsonTree(daily.subList(Math.min(from, daily.size()), Math.min(from + size, daily.size()))));
        return res;
    }
}
