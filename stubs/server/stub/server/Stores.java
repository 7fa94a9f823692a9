// Stand-in backend, stores: agencies and their joining papers, administrators, stores, bank accounts, clerks.
package stub.server;

import com.google.gson.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import static stub.server.StubServer.*;

class Stores {
    static void register() {
        on("agency/queryAgencyList", true, (r, u) -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : own(u)) l.add(withStores(a));
            return l;
        });
        on("agency/queryAgencyInfo", true, (r, u) -> withStores(agency(u, r.s("agencyCode"), null)));
        on("agency/uploadAgencyInfo/app", true, (r, u) -> agencyInfo(r, u, null));
        on("agency/updateAgencyInfo/app", true, (r, u) -> agencyInfo(r, u, agency(u, r.s("agencyCode"), null)));
        on("agency/uploadAgencyProtocalPhoto/app", true, (r, u) -> {
            JsonObject a = agency(u, r.s("agencyCode"), null);
            if (!r.files.containsKey("cmccProtocol_1")) throw fail("Missing the first protocol photo");
            JsonArray cmcc = new JsonArray(), lease = new JsonArray();
            r.files.forEach((k, b) -> { if (k.startsWith("cmccProtocol_")) cmcc.add(save(b)); else if (k.startsWith("leaseCertificate_")) lease.add(save(b)); });
            a.add("cmccProtocolPhotos", cmcc);
            a.add("leaseCertificatePhotos", lease);
            if (Arrays.asList("600", "603").contains(s(a, "status"))) a.addProperty("status", "60");
            return null;
        });
        on("agency/checkChangeAdministrator", true, (r, u) -> {
            for (JsonObject a : own(u)) if ("12".equals(s(u, "role")) && "602".equals(s(a, "status"))) return true;
            return false;
        });
        on("agency/changeAdministrator/app", true, (r, u) -> changeAdmin(r, u));
        on("store/changeAdministratorPhone", true, (r, u) -> {
            phoneFree(r.s("phone"));
            checkCode(r.s("phone"), r.s("checkCode"));
            u.addProperty("phone", r.s("phone"));
            tokens.values().removeIf(v -> v.equals(s(u, "clerkCode")));
            return null;
        });
        on("store/queryClerkList", true, (r, u) -> {
            String code = s(store(u, r.s("storeCode")), "storeCode");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : all("users")) if (s(c, "storeCode").equals(code)) {
                JsonObject o = obj("isStoreManager", "12".equals(s(c, "role")));
                for (String k : new String[]{"clerkCode", "name", "phone", "status", "certNo", "clerkCreditAmount", "clerkSyncStatus", "banStatus", "unitType", "mobileTerminal", "startDate"})
                    o.addProperty(k, s(c, k));
                l.add(o);
            }
            int size = r.i("pageSize", l.size()), from = Math.min(Math.max(r.i("pageNum", 1) - 1, 0) * size, l.size());
            return l.subList(from, Math.min(from + size, l.size()));
        });
        on("store/startStopClerk", true, (r, u) -> {
            JsonObject c = clerk(u, r.s("clerkCode"));
            if (!Arrays.asList("0", "1").contains(r.s("status"))) throw fail("Invalid status");
            c.addProperty("status", r.s("status"));
            if ("0".equals(r.s("status"))) tokens.values().removeIf(v -> v.equals(s(c, "clerkCode")));
            return null;
        });
        on("store/addClerk/app", true, (r, u) -> {
            String code = s(store(u, r.s("storeCode")), "storeCode");
            require(r.p, "name", "certNo", "phone");
            if (!r.s("certNo").matches("\\d{17}[\\dXx]")) throw fail("Invalid ID number");
            int age = Period.between(LocalDate.parse(r.s("certNo").substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears();
            if (age < 18 || age > 55) throw fail("Clerks must be 18 to 55 years old");
            phoneFree(r.s("phone"));
            if (!r.files.containsKey("clerkIdCardPhoto")) throw fail("Missing ID card photo");
            JsonObject c = obj("clerkCode", next("C"), "role", "11", "status", "1", "signStatus", "false", "clerkSyncStatus", "0",
                    "clerkCreditAmount", "0", "startDate", LocalDate.now().toString());
            merge(r, c);
            saveFiles(r, c);
            c.addProperty("storeCode", code);
            arr("users").add(c);
            return null;
        });
        on("store/changeClerkPhone", true, (r, u) -> {
            JsonObject c = clerk(u, r.s("clerkCode"));
            phoneFree(r.s("phone"));
            c.addProperty("phone", r.s("phone"));
            return null;
        });
        on("store/addStore/app", true, (r, u) -> saveStore(r, u, null));
        on("store/modify", true, (r, u) -> {
            for (JsonObject st : all("stores"))
                if (mine(u, s(st, "storeCode")) && (s(st, "storeCode").equals(r.s("storeCode")) || s(st, "agencyCode").equals(r.s("agencyCode")) && s(st, "name").equals(r.s("name"))))
                    return saveStore(r, u, st);
            throw fail("Store not found");
        });
        on("store/queryBankList", true, (r, u) -> arr("banks"));
        on("store/uploadAccount/app", true, (r, u) -> {
            JsonObject st = store(u, r.s("storeCode"));
            account(r);
            merge(r, st, "storeCode");
            saveFiles(r, st);
            return null;
        });
        on("util/getCorporationCheckCode", true, (r, u) -> { sendCode(corporationPhone(u, r.s("storeCode"))); return null; });
        on("store/checkCorporationPhone", true, (r, u) -> { checkCode(corporationPhone(u, r.s("storeCode")), r.s("checkCode")); return null; });
    }

    static List<JsonObject> own(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : all("agencies")) if (s(a, "administratorCode").equals(s(u, "clerkCode"))) l.add(a);
        return l;
    }

    /** The user's agency; with a status, only in that status. */
    static JsonObject agency(JsonObject u, String code, String status) {
        JsonObject a = find("agencies", "agencyCode", code);
        if (a == null || !own(u).contains(a)) throw fail("Agency not found");
        if (status != null && !status.equals(s(a, "status"))) throw fail("The agency has not passed audit");
        return a;
    }

    static JsonObject withStores(JsonObject a) {
        JsonObject c = a.deepCopy();
        c.add("stores", GSON.toJsonTree(Orders.filter(all("stores"), "agencyCode", s(a, "agencyCode"))));
        return c;
    }

    /** Stores a user manages: a non-clerk's own store and the stores of the agencies they administer. */
    static boolean mine(JsonObject u, String code) {
        JsonObject st = find("stores", "storeCode", code);
        if (st == null || "11".equals(s(u, "role"))) return false;
        if (code.equals(s(u, "storeCode"))) return true;
        for (JsonObject a : own(u)) if (s(a, "agencyCode").equals(s(st, "agencyCode"))) return true;
        return false;
    }

    static JsonObject store(JsonObject u, String code) {
        if (!mine(u, code)) throw fail("Store not found");
        return find("stores", "storeCode", code);
    }

    static List<String> visible(JsonObject u) {
        List<String> l = new ArrayList<>();
        for (JsonObject st : all("stores")) if (mine(u, s(st, "storeCode"))) l.add(s(st, "storeCode"));
        return l;
    }

    /** Another clerk in a store the user manages. */
    static JsonObject clerk(JsonObject u, String code) {
        JsonObject c = find("users", "clerkCode", code);
        if (c == null || !mine(u, s(c, "storeCode"))) throw fail("Clerk not found");
        if (c == u) throw fail("You cannot change your own account");
        return c;
    }

    static void phoneFree(String phone) {
        if (!phone.matches("1\\d{10}")) throw fail("Invalid phone number");
        if (find("users", "phone", phone) != null) throw fail("This phone number is already in use");
    }

    static String corporationPhone(JsonObject u, String storeCode) {
        String p = s(find("agencies", "agencyCode", s(store(u, storeCode), "agencyCode")), "corporationPhone");
        if (p.isEmpty()) throw fail("The agency has no corporation phone");
        return p;
    }

    static Object agencyInfo(Req r, JsonObject u, JsonObject a) {
        if (a == null) require(r.p, "name", "businessLicense", "corporation", "corporationIdNo", "corporationPhone");
        else if (!Arrays.asList("600", "60", "603").contains(s(a, "status"))) throw fail("This agency cannot be changed now");
        if (!r.s("corporationPhone").isEmpty() && !r.s("corporationPhone").matches("1\\d{10}")) throw fail("Invalid corporation phone number");
        if (a == null) arr("agencies").add(a = obj("agencyCode", next("A"), "status", "600", "administratorCode", s(u, "clerkCode"),
                "cmccProtocolPhotos", new JsonArray(), "leaseCertificatePhotos", new JsonArray()));
        else if ("603".equals(s(a, "status"))) a.addProperty("status", "60");
        merge(r, a, "agencyCode", "status", "administratorCode");
        saveFiles(r, a);
        return s(a, "agencyCode");
    }

    static Object changeAdmin(Req r, JsonObject u) {
        require(r.p, "administrator", "administratorIdNo", "phone");
        if (!r.files.containsKey("clerkIdCardPhoto") || !r.files.containsKey("clerkIdCardPhotoBack")) throw fail("Missing ID card photos");
        String phone = r.s("phone");
        if (phone.equals(s(u, "phone"))) throw fail("The new administrator must be someone else");
        Map<JsonObject, byte[]> auth = new LinkedHashMap<>();
        r.files.forEach((k, b) -> { if (k.startsWith("authorizationFilePhoto_")) auth.put(agency(u, k.substring(23), "602"), b); });
        if (auth.isEmpty()) throw fail("Missing authorization files");
        JsonObject n = find("users", "phone", phone);
        if (n == null) {
            phoneFree(phone);
            arr("users").add(n = obj("clerkCode", next("C"), "phone", phone, "status", "1", "signStatus", "false", "storeCode", s(u, "storeCode")));
        }
        set(n, "role", "12", "name", r.s("administrator"), "certNo", r.s("administratorIdNo"));
        String face = save(r.files.get("clerkIdCardPhoto")), back = save(r.files.get("clerkIdCardPhotoBack")), code = s(n, "clerkCode");
        auth.forEach((a, b) -> set(a, "administrator", r.s("administrator"), "administratorIdNo", r.s("administratorIdNo"), "administratorCode", code,
                "clerkIdCardPhotoUrl", face, "clerkIdCardPhotoBackUrl", back, "authorizationFilePhotoUrl", save(b)));
        return null;
    }

    static void account(Req r) {
        require(r.p, "bankAccount", "bankProvince", "bankCity");
        if ("1".equals(r.s("bankAccountType"))) {
            require(r.p, "bankDeposit");
            if (r.s("bankDepositCode").length() != 12) throw fail("The bank deposit code must have 12 digits");
        }
    }

    static Object saveStore(Req r, JsonObject u, JsonObject st) {
        String agency = st == null ? r.s("agencyCode") : s(st, "agencyCode");
        agency(u, agency, "602");
        require(r.p, "name", "province", "city", "district", "detail");
        if (st == null) {
            for (String f : new String[]{"externalPhoto", "internalPhoto_1", "internalPhoto_2", "internalPhoto_3"})
                if (!r.files.containsKey(f)) throw fail("Missing " + f);
            if ("1".equals(r.s("bankAccountType"))) {
                if (!r.files.containsKey("accountPermissionPhoto")) throw fail("Missing accountPermissionPhoto");
                account(r);
            }
            arr("stores").add(st = obj("storeCode", next("S"), "agencyCode", agency, "createTime", now(), "storeSyncStatus", "0", "storeCreditAmount", "0"));
        }
        merge(r, st, "storeCode", "agencyCode");
        saveFiles(r, st);
        return null;
    }
}
