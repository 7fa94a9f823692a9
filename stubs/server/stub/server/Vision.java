// Stand-in for the outside services: card OCR and liveness verify (Face++), token, face match, speech and licence OCR (Baidu), boss pay; answers computed from the uploads.
package stub.server;

import com.google.gson.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.*;
import static stub.server.StubServer.*;

class Vision {
    static void register() {
        routes.put("/cardpp/v1/ocridcard", r -> card(r, "cards"));
        routes.put("/cardpp/v1/ocrbankcard", r -> card(r, "bank_cards"));
        routes.put("/faceid/v2/verify", Vision::verify);
        routes.put("/oauth/2.0/token", r -> {
            String t = "24." + id();
            tokens.put(t, "baidu");
            // Unlike Baidu's token service, which checks the caller's credentials, this one issues
            // a token for any request; only tokens issued here pass the baidu() check in the other
            // routes.
            return obj("access_token", t, "expires_in", 2592000, "refresh_token", "25." + id(), "scope", "vis-faceverify_faceverify_match", "session_key", id(), "session_secret", id());
        });
        routes.put("/rest/2.0/face/v3/match", Vision::match);
        routes.put("/server_api", Vision::speech);
        routes.put("/rest/2.0/ocr/v1/business_license", r -> {
            JsonObject o = obj("log_id", RND.nextInt(Integer.MAX_VALUE));
            if (!baidu(r.s("access_token"))) return err(o, 110, "Access token invalid or no longer valid");
            JsonElement m = meta(Base64.getMimeDecoder().decode(r.s("image")));
            if (m == null || !m.isJsonObject()) return err(o, 282103, "target recognize error");
            // Unlike Baidu's licence OCR, which reads the printed licence, the words_result here
            // is the JSON embedded in the image metadata, and words_result_num is its key count.
            return obj("log_id", o.get("log_id"), "direction", 0, "words_result_num", m.getAsJsonObject().size(), "words_result", m);
        });
        routes.put("/sxgDEV/rest/boss/bossPay", r -> {
            String ref = r.s("refId").isEmpty() ? r.s("requestRefId") : r.s("refId"), id = next("P");
            JsonObject o = obj("requestRefId", ref, "datetime", now()), order = find("orders", "refId", ref);
            if (order == null) o.addProperty("error", "Unknown order " + ref);
            else {
                set(order, "status", "222");
                set(o, "responseRefId", id, "bossOrderId", "B" + id, "sjsOrderId", "J" + id, "sign", Integer.toHexString((ref + id).hashCode()));
            }
            return o;
        });
    }

    static String id() { return UUID.randomUUID().toString().replace("-", ""); }

    static boolean baidu(String token) { return "baidu".equals(tokens.get(token)); }

    static JsonObject err(JsonObject o, int code, String msg) {
        o.addProperty("error_code", code);
        o.addProperty("error_msg", msg);
        return o;
    }

    /** Face++ error JSON with its HTTP status. */
    static Raw error(int status, JsonObject o, String msg) {
        return new Raw(status, GSON.toJson(set(o, "error_message", msg)).getBytes(UTF_8), null);
    }

    /** Card fields come from JSON in the image's own metadata (JPEG COM or PNG tEXt): a whole response, or one card. */
    static Object card(Req r, String list) {
        JsonObject o = obj("request_id", id(), "time_used", 5);
        if (r.s("api_key").isEmpty() || r.s("api_secret").isEmpty()) return error(401, o, "AUTHENTICATION_ERROR");
        byte[] img = r.files.get("image_file");
        if (img == null) return error(400, o, "MISSING_ARGUMENTS: image_file");
        JsonElement m = meta(img);
        // Unlike Face++, which reads the printed card, this stub answers NO_CARD_FOUND with an
        // empty list for any image that has no embedded JSON, whatever the picture shows.
        if (m == null || !m.isJsonObject()) {
            o.add(list, new JsonArray());
            o.addProperty("error_message", "NO_CARD_FOUND");
            return o;
        }
        JsonArray cards = new JsonArray();
        if (m.getAsJsonObject().has(list)) cards = m.getAsJsonObject().getAsJsonArray(list);
        else cards.add(m);
        o.add(list, cards);
        return o;
    }

    static JsonElement meta(byte[] b) {
        String t = null;
        try {
            if (b.length > 4 && (b[0] & 255) == 0xFF && (b[1] & 255) == 0xD8) {
                for (int i = 2, len; i + 4 <= b.length && (b[i] & 255) == 0xFF && (b[i + 1] & 255) != 0xDA; i += 2 + len) {
                    len = (b[i + 2] & 255) << 8 | b[i + 3] & 255;
                    if ((b[i + 1] & 255) == 0xFE) { t = new String(b, i + 4, len - 2, UTF_8); break; }
                }
            } else if (b.length > 8 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
                for (int i = 8, len; i + 8 <= b.length; i += 12 + len) {
                    len = ByteBuffer.wrap(b, i, 4).getInt();
                    String type = new String(b, i + 4, 4, ISO_8859_1);
                    if (type.equals("tEXt")) { t = new String(b, i + 8, len, UTF_8); t = t.substring(t.indexOf('\0') + 1); break; }
                    if (type.equals("IEND")) break;
                }
            }
            return t == null ? null : new JsonParser().parse(t);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Liveness verify: image_best against image_ref1. */
    static Object verify(Req r) {
        JsonObject o = obj("request_id", id(), "time_used", 300);
        if (r.s("api_key").isEmpty() || r.s("api_secret").isEmpty()) return error(401, o, "AUTHENTICATION_ERROR");
        for (String k : new String[]{"image_best", "image_ref1"}) if (!r.files.containsKey(k)) return error(400, o, "MISSING_ARGUMENTS: " + k);
        // Unlike Face++, which compares faces, confidence here comes only from the grey-grid
        // score, and the thresholds are fixed numbers.
        o.add("result_ref1", obj("confidence", score(r.files.get("image_best"), r.files.get("image_ref1")),
                "thresholds", obj("1e-3", 62.169, "1e-4", 69.315, "1e-5", 74.399, "1e-6", 78.038)));
        return o;
    }

    static Object match(Req r) {
        JsonObject o = obj("log_id", RND.nextInt(Integer.MAX_VALUE), "timestamp", System.currentTimeMillis() / 1000, "cached", 0);
        if (!baidu(r.s("access_token"))) return err(o, 110, "Access token invalid or no longer valid");
        List<byte[]> imgs = new ArrayList<>();
        if (r.json != null && r.json.isJsonArray()) for (JsonElement e : r.json.getAsJsonArray())
            if (!s(e.getAsJsonObject(), "image").isEmpty()) imgs.add(Base64.getMimeDecoder().decode(s(e.getAsJsonObject(), "image")));
        if (imgs.size() < 2) return err(o, 222001, "param[image] is null");
        JsonArray faces = new JsonArray();
        for (byte[] b : imgs.subList(0, 2)) faces.add(obj("face_token", Integer.toHexString(Arrays.hashCode(b))));
        o.add("result", obj("score", score(imgs.get(0), imgs.get(1)), "face_list", faces));
        return err(o, 0, "SUCCESS");
    }

    /** Speech: checks token, length and that the PCM is not silent; answers its duration. */
    static Object speech(Req r) {
        byte[] pcm = Base64.getMimeDecoder().decode(r.s("speech"));
        // Unlike Baidu's speech service, which returns recognised text, the result here is only
        // the length at 32000 bytes per second, so 64000 bytes gives "2.0 s".
        int code = !baidu(r.s("token")) ? 3302 : pcm.length == 0 || pcm.length != r.i("len", -1) ? 3300 : !Orders.loud(pcm) ? 3301 : 0;
        return obj("err_no", code, "err_msg", code == 0 ? "success." : "error " + code, "sn", id(),
                "result", code == 0 ? Collections.singletonList(String.format("%.1f s", pcm.length / 32000.0)) : null);
    }

    /** 100 for equal bytes, else from the mean grey difference over a 16x16 grid; 0 when either is no image. */
    static double score(byte[] a, byte[] b) {
        if (Arrays.equals(a, b)) return 100;
        int[] x = grey(a), y = grey(b);
        if (x == null || y == null) return 0;
        double d = 0;
        for (int i = 0; i < 256; i++) d += Math.abs(x[i] - y[i]);
        return Math.round(Math.max(0, 100 - d / 256 * 100 / 64) * 1000) / 1000.0;
    }

    static int[] grey(byte[] b) {
        try {
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(b));
            if (im == null) return null;
            int w = im.getWidth(), h = im.getHeight();
            long[] sum = new long[256], n = new long[256];
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                int c = im.getRGB(x, y), k = y * 16 / h * 16 + x * 16 / w;
                sum[k] += ((c >> 16 & 255) * 299 + (c >> 8 & 255) * 587 + (c & 255) * 114) / 1000;
                n[k]++;
            }
            int[] g = new int[256];
            for (int k = 0; k < 256; k++) g[k] = n[k] == 0 ? 0 : (int) (sum[k] / n[k]);
            return g;
        } catch (IOException e) {
            return null;
        }
    }
}
