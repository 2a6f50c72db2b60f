// Stand-in for the company's server, used by tests and local runs: the in-memory data the stand-in serves.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

/**
 * Records by collection (the download path), each with the server's modification time, plus the
 * record of server-side deletions, the users and the stored files. All access is synchronized.
 */
final class Store {

    /** Download path -> entity type reported by /private/deleted. */
    static final String[][] PATHS = {
        {"languages", "language"}, {"auxiliaries", "auxiliary"}, {"user_relations", "userrelation"}, {"countries", "country"},
        {"resources", "resource"}, {"reps", "rep"}, {"customers", "customer"}, {"prospects", "prospect"}, {"accounts", "account"},
        {"contacts", "contact"}, {"leads", "lead"}, {"tasks", "task"}, {"appointment_categories", "appointment_category"},
        {"opportunities", "opportunity"}, {"caseprojects", "caseproject"}, {"cases", "case"}, {"campaign_activities", "campaign_activity"},
        {"categories", "category"}, {"manufacturers", "manufacturer"}, {"products", "product"}, {"orders", "order"},
        {"bulletins", "bulletin"}, {"pricelist", "pricelist"}, {"pricelistline", "pricelistline"}, {"paymethods", "paymethod"},
        {"costcenters", "costcenter"}, {"taxes", "tax"}, {"medias", "media"}, {"kr/presentations", "krpresentation"},
        {"kr/salestatistics", "krsalestatistic"}, {"kr/contratosmantenimiento", "krcontratomantenimiento"}, {"kr/prices", "krprice"},
        {"kr/pricequantities", "krpricequantity"}, {"kr/commercialcards", "krcommercialcard"}, {"kr/matpendentrega", "krmatpendentrega"},
        {"kr/matdeposito", "krmatdeposito"}, {"kr/orders", "krorder"}, {"sales/orders", "salesorder"}, {"sales/quotations", "salesquotation"},
        {"sales/delivery_notes", "salesdeliverynote"}, {"sales/invoices", "salesinvoice"}, {"allstatistics", "orderstatistic"},
        {"lastsales", "lastsale"}, {"quotationstatistics", "quotationstatistic"},
        {"suspects", "suspect"}, {"addresses", "address"}, {"notes", "note"}, {"worklogs", "worklog"}, {"validations", "validation"}};

    /** Keys the app's repositories read without a presence check; "?" marks a null default instead of []. */
    static final Map<String, String[]> REQUIRED = Map.ofEntries(
        Map.entry("customers", new String[]{"reps", "addresses", "boe", "notes"}),
        Map.entry("prospects", new String[]{"reps", "addresses", "boe", "notes"}),
        Map.entry("contacts", new String[]{"reps", "relations", "addresses"}),
        Map.entry("leads", new String[]{"lines_of_interest", "reps", "addresses"}),
        Map.entry("tasks", new String[]{"reps", "related_to", "results_types", "work_log"}),
        Map.entry("opportunities", new String[]{"reps", "lines_of_interest", "related_customers"}),
        Map.entry("cases", new String[]{"reps", "watchers", "comments", "links", "related_to", "related_customers"}),
        Map.entry("orders", new String[]{"lines", "totals", "taxes", "related_customers"}),
        Map.entry("bulletins", new String[]{"hours", "materials", "types"}),
        Map.entry("products", new String[]{"related", "categories", "notes"}),
        Map.entry("countries", new String[]{"states"}),
        Map.entry("reps", new String[]{"childrens"}),
        Map.entry("pricelist", new String[]{"start_date?", "end_date?"}),
        Map.entry("sales/orders", new String[]{"related_customers"}),
        Map.entry("sales/quotations", new String[]{"related_customers"}),
        Map.entry("sales/delivery_notes", new String[]{"related_customers"}),
        Map.entry("sales/invoices", new String[]{"related_customers"}));

    /** Uploaded child records that the downloads carry inside a parent: child, parent id keys, parent paths, array key. */
    static final String[][] CHILDREN = {
        {"addresses", "account|customerGUID|relatedGUID", "customers|prospects|contacts|leads", "addresses"},
        {"notes", "account|relatedGUID", "customers|prospects|products", "notes"},
        {"worklogs", "task", "tasks", "work_log"},
        {"suspects", "campaign_activity", "campaign_activities", "suspects"}};

    /** Body keys of a download that are not record filters. */
    static final Set<String> CONTROL = Set.of("seller_id", "date_last_sync", "date_sync", "skip", "limit", "id", "get_all",
        "get_in_my_hierarchy", "related", "related_id", "rep_filtered_id");

    static final class Rec {
        final JsonObject data;
        long modified;
        Rec(JsonObject data, long modified) { this.data = data; this.modified = modified; }
    }

    private record Tomb(String type, String id, long at) {}

    private final Map<String, LinkedHashMap<String, Rec>> cols = new HashMap<>();
    private final List<Tomb> tombs = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    final JsonArray users;
    final JsonArray invites;
    private long lastTime;
    private int counter = 1000;

    Store(String seedJson, String base) {
        JsonObject seed = JsonParser.parseString(seedJson.replace("{base}", base)).getAsJsonObject();
        users = seed.has("users") ? seed.getAsJsonArray("users") : new JsonArray();
        invites = seed.has("invites") ? seed.getAsJsonArray("invites") : new JsonArray();
        for (String[] p : PATHS) cols.put(p[0], new LinkedHashMap<>());
        JsonObject data = seed.has("data") ? seed.getAsJsonObject("data") : new JsonObject();
        for (String col : data.keySet()) {
            for (JsonElement e : data.getAsJsonArray(col)) {
                JsonObject o = e.getAsJsonObject();
                ensure(col, o);
                long at = parseDate(str(o, "updated_at"), System.currentTimeMillis());
                col(col).put(idOf(o), new Rec(o, at));
            }
        }
        JsonObject fs = seed.has("files") ? seed.getAsJsonObject("files") : new JsonObject();
        for (String name : fs.keySet()) {
            JsonObject spec = fs.getAsJsonObject(name);
            files.put(name, spec.has("color") ? image(Color.decode(str(spec, "color")), name.endsWith(".png") ? "png" : "jpg") : pdf(str(spec, "text")));
        }
    }

    // ---- reading ----

    boolean has(String col) { return cols.containsKey(col); }

    synchronized JsonObject get(String col, String id) {
        Rec r = col(col).get(id);
        return r == null ? null : r.data.deepCopy();
    }

    /** First record of col whose key holds value (e.g. an order by its device code). */
    synchronized JsonObject findBy(String col, String key, String value) {
        for (Rec r : col(col).values()) if (!value.isEmpty() && value.equals(str(r.data, key))) return r.data.deepCopy();
        return null;
    }

    /**
     * One page of a download: records changed after date_last_sync and up to date_sync (all when
     * the date is "" or missing, or when a single "id" is asked), matching the extra filters, from
     * skip, at most limit. "*\/ids" lists ignore the dates; "products/stocks" is read off products.
     */
    synchronized JsonArray list(String path, JsonObject body, Map<String, String> query) {
        boolean ids = path.endsWith("/ids");
        String col = ids ? path.substring(0, path.length() - 4) : path;
        boolean stocks = col.equals("products/stocks");
        if (stocks) col = "products";
        if (!cols.containsKey(col)) return null;
        String id = str(body, "id");
        boolean dated = id.isEmpty() && !ids;
        long from = dated ? parseDate(str(body, "date_last_sync"), Long.MIN_VALUE) : Long.MIN_VALUE;
        long to = dated ? parseDate(str(body, "date_sync"), Long.MAX_VALUE) : Long.MAX_VALUE;
        List<JsonObject> hits = new ArrayList<>();
        for (Rec r : cols.get(col).values()) {
            if (r.modified <= from || r.modified > to) continue;
            if (!id.isEmpty() && !id.equals(str(r.data, "_id"))) continue;
            if (query.containsKey("type") && !query.get("type").equals(str(r.data, "type"))) continue;
            if (!matches(r.data, body)) continue;
            JsonObject out = new JsonObject();
            if (ids) out.addProperty("_id", str(r.data, "_id"));
            else if (stocks) for (String k : new String[]{"_id", "quantity_stock", "quantity_billing"}) out.add(k, r.data.get(k));
            else out = r.data.deepCopy();
            hits.add(out);
        }
        return page(hits, body);
    }

    /** Records deleted on the server in the date window of the request. */
    synchronized JsonArray deleted(JsonObject body) {
        long from = parseDate(str(body, "date_last_sync"), Long.MIN_VALUE), to = parseDate(str(body, "date_sync"), Long.MAX_VALUE);
        List<JsonObject> hits = new ArrayList<>();
        for (Tomb t : tombs) {
            if (t.at <= from || t.at > to) continue;
            JsonObject o = new JsonObject();
            o.addProperty("entitytype", t.type);
            o.addProperty("entityid", t.id);
            hits.add(o);
        }
        return page(hits, body);
    }

    private static JsonArray page(List<JsonObject> hits, JsonObject body) {
        int skip = Math.max(0, num(body, "skip", 0)), limit = num(body, "limit", Integer.MAX_VALUE);
        if (limit <= 0) limit = Integer.MAX_VALUE;
        JsonArray out = new JsonArray();
        for (int i = skip; i < hits.size() && i - skip < limit; i++) out.add(hits.get(i));
        return out;
    }

    private static boolean matches(JsonObject data, JsonObject body) {
        for (String k : body.keySet()) {
            String v = str(body, k);
            if (CONTROL.contains(k) || v.isEmpty()) continue;
            if (!v.equals(str(data, k))) return false;
        }
        String rep = str(body, "rep_filtered_id");
        if (!rep.isEmpty() && !rep.equals(str(data, "rep_id"))) return false;
        String relId = str(body, "related_id"), rel = str(body, "related");
        if (relId.isEmpty() || relId.equals(str(data, "related_entity_id")) && (rel.isEmpty() || rel.equals(str(data, "related_entity")))) return true;
        JsonElement to = data.get("related_to");
        if (to != null && to.isJsonArray()) for (JsonElement e : to.getAsJsonArray()) {
            if (e.isJsonObject() && relId.equals(str(e.getAsJsonObject(), "entity_id"))) return true;
        }
        return false;
    }

    // ---- writing ----

    /**
     * Inserts or merges a record (keys sent replace stored ones), stamps it as changed now and
     * copies child records into their parent. Accounts go to customers or prospects by their
     * entity_type. Returns true for an insert.
     */
    synchronized boolean upsert(String col, JsonObject o) {
        String id = idOf(o);
        o.remove("id");
        o.addProperty("_id", id);
        if (col.equals("customers") || col.equals("prospects")) {
            String t = str(o, "entity_type");
            String target = t.equals("2") ? "prospects" : t.equals("1") ? "customers" : col;
            Rec moved = col(target.equals("customers") ? "prospects" : "customers").remove(id);
            if (moved != null) col(target).put(id, moved);
            col = target;
        }
        Rec r = col(col).get(id);
        if (r == null) col(col).put(id, r = new Rec(o, now()));
        else { for (String k : o.keySet()) r.data.add(k, o.get(k)); r.modified = now(); }
        ensure(col, r.data);
        embed(col, r.data);
        return r.data == o;
    }

    /** Changes a stored record in place and stamps it; false when there is none. */
    synchronized boolean update(String col, String id, Consumer<JsonObject> change) {
        Rec r = col(col).get(id);
        if (r == null) return false;
        change.accept(r.data);
        r.modified = now();
        return true;
    }

    /** Removes a record, takes it out of its parent and records the deletion for /private/deleted. */
    synchronized boolean delete(String col, String id) {
        LinkedHashMap<String, Rec> c = cols.get(col);
        boolean found = c != null && c.remove(id) != null;
        for (String[] ch : CHILDREN) if (ch[0].equals(col)) for (String pc : ch[2].split("\\|")) {
            for (Rec p : col(pc).values()) if (removeById(p.data.get(ch[3]), id)) { p.modified = now(); found = true; }
        }
        if (!found) return false;
        String type = col;
        for (String[] p : PATHS) if (p[0].equals(col)) type = p[1];
        tombs.add(new Tomb(type, id, now()));
        return true;
    }

    synchronized String nextCode(String col) {
        String p = col.replaceAll("[^a-z]", "");
        return p.substring(0, Math.min(3, p.length())).toUpperCase() + (++counter);
    }

    /** Next document number of a collection (orders, bulletins): one above the highest stored. */
    synchronized int nextInternalCode(String col) {
        int max = 0;
        for (Rec r : col(col).values()) max = Math.max(max, num(r.data, "internalcode", 0));
        return max + 1;
    }

    synchronized void putFile(String name, byte[] bytes) { files.put(name, bytes); }

    synchronized byte[] file(String name) { return files.get(name); }

    private void embed(String col, JsonObject child) {
        for (String[] ch : CHILDREN) {
            if (!ch[0].equals(col)) continue;
            String parent = "";
            for (String k : ch[1].split("\\|")) if (parent.isEmpty()) parent = str(child, k);
            for (String pc : ch[2].split("\\|")) {
                Rec p = col(pc).get(parent);
                if (p == null) continue;
                JsonElement arr = p.data.get(ch[3]);
                if (arr == null || !arr.isJsonArray()) p.data.add(ch[3], arr = new JsonArray());
                removeById(arr, idOf(child));
                arr.getAsJsonArray().add(child.deepCopy());
                p.modified = now();
            }
        }
    }

    private static boolean removeById(JsonElement arr, String id) {
        if (arr == null || !arr.isJsonArray()) return false;
        return arr.getAsJsonArray().asList().removeIf(e -> e.isJsonObject() && id.equals(idOf(e.getAsJsonObject())));
    }

    private static void ensure(String col, JsonObject o) {
        for (String k : REQUIRED.getOrDefault(col, new String[0])) {
            boolean nullable = k.endsWith("?");
            String key = nullable ? k.substring(0, k.length() - 1) : k;
            if (!o.has(key) || (!nullable && o.get(key).isJsonNull())) o.add(key, nullable ? JsonNull.INSTANCE : new JsonArray());
        }
    }

    private LinkedHashMap<String, Rec> col(String col) { return cols.computeIfAbsent(col, k -> new LinkedHashMap<>()); }

    private long now() { return lastTime = Math.max(System.currentTimeMillis(), lastTime + 1); }

    // ---- helpers ----

    static String idOf(JsonObject o) {
        String id = str(o, "_id");
        return id.isEmpty() ? str(o, "id") : id;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    static int num(JsonObject o, String key, int dflt) {
        try { return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : dflt; }
        catch (NumberFormatException e) { return dflt; }
    }

    static SimpleDateFormat rfc3339() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String formatDate(long ms) { return rfc3339().format(new Date(ms)); }

    static long parseDate(String s, long dflt) {
        if (s.isEmpty()) return dflt;
        try { return rfc3339().parse(s).getTime(); } catch (ParseException e) { return dflt; }
    }

    static byte[] image(Color color, String format) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, format, out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    /** A one-page PDF showing one line of text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 16 Tf 72 720 Td (" + text.replaceAll("([()\\\\])", "\\\\$1").replaceAll("[^ -~]", "?") + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
