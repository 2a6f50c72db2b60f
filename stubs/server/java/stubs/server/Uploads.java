// Stand-in for the company's server, used by tests and local runs: what the app sends up.
package stubs.server;

import static stubs.server.Store.idOf;
import static stubs.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Base64;
import java.util.UUID;

/** Bulk pushes and removals, orders and work orders, media, files, lead conversion and validations. */
final class Uploads {

    private final Store store;
    private final String base;

    Uploads(Store store, String base) { this.store = store; this.base = base; }

    /**
     * POST/PATCH/DELETE /{item}/bulk with {"item": [..]}. Each pushed object keeps the id the app
     * gave it and gets a code when it has none; the acknowledgement maps that id to {id, code}
     * (medias inserted: to the id alone). PATCH only changes stored objects.
     */
    StubServer.Reply bulk(String method, String item, JsonObject body) {
        JsonElement list = body.get(item);
        if (list == null || !list.isJsonArray()) return StubServer.error(400, "E0000", "Body must hold the array \"" + item + "\"");
        JsonArray inserts = new JsonArray(), updates = new JsonArray(), errors = new JsonArray(), deletes = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : null;
            String id = o == null ? "" : idOf(o);
            if (id.isEmpty()) { errors.add(failure(e, "missing id")); continue; }
            if (method.equals("DELETE")) {
                if (!store.delete(item, id) && (item.equals("customers") || item.equals("prospects"))) {
                    store.delete(item.equals("customers") ? "prospects" : "customers", id);
                }
                deletes.add(id);
                continue;
            }
            JsonObject stored = stored(item, id);
            if (method.equals("PATCH") && stored == null) { errors.add(failure(o, "not found")); continue; }
            if (str(o, "code").isEmpty() && !item.equals("validations")) o.addProperty("code", stored != null && !str(stored, "code").isEmpty() ? str(stored, "code") : store.nextCode(item));
            if (item.equals("medias")) media(o);
            // Work logs are sent with a boolean "verified" and leads with a boolean "is_converted", but both are downloaded as 0/1.
            for (String flag : new String[]{"verified", "is_converted"}) {
                JsonElement value = o.get(flag);
                if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) o.addProperty(flag, value.getAsBoolean() ? 1 : 0);
            }
            boolean inserted = store.upsert(item, o);
            JsonObject ack = new JsonObject(), ids = new JsonObject();
            ids.addProperty("id", id);
            ids.addProperty("code", str(o, "code"));
            ack.add(id, inserted && item.equals("medias") ? new JsonPrimitive(id) : ids);
            (inserted ? inserts : updates).add(ack);
        }
        JsonObject out = new JsonObject();
        out.addProperty("item_type", item);
        out.addProperty("action", method.toLowerCase());
        out.addProperty("total", list.getAsJsonArray().size());
        out.addProperty("inserts", inserts.size());
        out.addProperty("updates", updates.size());
        out.addProperty("deletes", deletes.size());
        out.addProperty("errors", errors.size());
        out.add("items_insert", inserts);
        out.add("items_update", updates);
        out.add("items_error", errors);
        out.add("items_delete", deletes);
        return new StubServer.Reply(200, out);
    }

    /**
     * POST /order and POST /bulletin. The device's code identifies the document, so sending it again
     * returns the same server id and number. Stored in the download shape of /orders and /bulletins.
     */
    StubServer.Reply document(String col, JsonObject o) {
        String code = str(o, "code");
        if (code.isEmpty()) return StubServer.error(400, "E0000", "code is required");
        JsonObject old = store.findBy(col, "code", code);
        String id = old != null ? str(old, "_id") : UUID.randomUUID().toString();
        int number = old != null ? Store.num(old, "internalcode", 0) : store.nextInternalCode(col);
        String prefix = old != null ? str(old, "internalcode_pre") : col.equals("bulletins") ? "WO-" : "1".equals(str(o, "type")) ? "QUO-" : "ORD-";
        String now = Store.formatDate(System.currentTimeMillis());
        o.addProperty("_id", id);
        o.addProperty("internalcode", number);
        o.addProperty("internalcode_pre", prefix);
        o.addProperty("status", 2);
        o.addProperty("created_at", old != null ? str(old, "created_at") : now);
        o.addProperty("updated_at", now);
        if (col.equals("orders")) {
            if (o.has("discount")) o.add("dto", o.get("discount"));
            if (o.has("rep_info") && o.get("rep_info").isJsonObject()) o.addProperty("repInfo", o.get("rep_info").toString());
            if (o.has("lines") && o.get("lines").isJsonArray()) for (JsonElement l : o.getAsJsonArray("lines")) {
                JsonElement info = l.getAsJsonObject().get("pricelist_info");
                if (info != null && !info.isJsonPrimitive() && !info.isJsonNull()) l.getAsJsonObject().addProperty("pricelist_info", info.toString());
            }
        }
        store.upsert(col, o);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("status", 2);
        out.addProperty("internalcode", number);
        out.addProperty("internalcode_pre", prefix);
        return new StubServer.Reply(old == null ? 201 : 200, out);
    }

    /** POST /medias/insert/{entity}/{entityId}: answers {"<code>": "<server id>"}. */
    StubServer.Reply mediaInsert(String entity, String entityId, JsonObject o) {
        if (idOf(o).isEmpty()) o.addProperty("id", UUID.randomUUID().toString());
        String id = idOf(o), code = str(o, "code").isEmpty() ? id : str(o, "code");
        o.addProperty("code", code);
        o.addProperty("entity", entity);
        o.addProperty("entity_id", entityId);
        media(o);
        store.upsert("medias", o);
        JsonObject out = new JsonObject();
        out.addProperty(code, id);
        return new StubServer.Reply(201, out);
    }

    /** PUT medias/upload/{code}, order/pdf/{id}, bulletin/pdf/{id}: base64 "file" or "pdf" stored and linked. */
    StubServer.Reply putFile(String kind, String key, JsonObject body) {
        String b64 = str(body, kind.equals("medias/upload") ? "file" : "pdf");
        if (b64.isEmpty()) return StubServer.error(400, "E0000", "No file data");
        byte[] bytes;
        try { bytes = Base64.getMimeDecoder().decode(b64); }
        catch (IllegalArgumentException e) { return StubServer.error(400, "E0000", "Bad base64"); }
        String col = kind.equals("medias/upload") ? "medias" : kind.equals("order/pdf") ? "orders" : "bulletins";
        JsonObject rec = store.get(col, key);
        if (rec == null) rec = store.findBy(col, "code", key);
        if (rec == null) return StubServer.error(404, "E0000", "Not found");
        String id = idOf(rec);
        String name = col.equals("medias") ? "media-" + id + (str(rec, "extension").isEmpty() ? "" : "." + str(rec, "extension"))
            : (col.equals("orders") ? "order-" : "bulletin-") + id + ".pdf";
        store.putFile(name, bytes);
        store.update(col, id, r -> {
            if (col.equals("medias")) { r.addProperty("route", base + "/files/" + name); r.addProperty("size", bytes.length); }
            else r.addProperty("pdf", base + "/files/" + name);
            r.addProperty("updated_at", Store.formatDate(System.currentTimeMillis()));
        });
        return new StubServer.Reply(200, new JsonObject());
    }

    /**
     * PUT leads/convert/{leadId}: makes the prospect, contact and opportunity the body asks for from
     * the lead, moves the lead's tasks to the prospect on request and marks the lead converted.
     */
    StubServer.Reply convertLead(String leadId, JsonObject body) {
        JsonObject lead = store.get("leads", leadId);
        if (lead == null) return StubServer.error(404, "E0000", "Lead not found");
        String now = Store.formatDate(System.currentTimeMillis());
        String name = (str(lead, "firstname") + " " + str(lead, "lastname")).trim();
        String company = str(lead, "customer").isEmpty() ? name : str(lead, "customer");
        JsonObject out = new JsonObject();

        JsonObject prospectPart = part(body, "prospect");
        String accountId = str(prospectPart, "_id");
        if (Store.num(prospectPart, "convert", 0) == 1) {
            JsonObject prospect = new JsonObject();
            accountId = UUID.randomUUID().toString();
            prospect.addProperty("_id", accountId);
            prospect.addProperty("code", store.nextCode("prospects"));
            prospect.addProperty("fiscal_name", company);
            prospect.addProperty("comercial_name", company);
            prospect.addProperty("entity_type", "2");
            prospect.addProperty("status", 1);
            for (String k : new String[]{"email", "telephone", "fax", "language", "zone", "activity_code", "category", "costcenter_code"}) prospect.add(k, lead.get(k));
            prospect.add("reps", reps(prospectPart, now));
            JsonArray addresses = new JsonArray();
            for (JsonElement e : lead.getAsJsonArray("addresses")) {
                JsonObject copy = e.getAsJsonObject().deepCopy();
                copy.addProperty("_id", UUID.randomUUID().toString());
                copy.remove("id");
                addresses.add(copy);
            }
            prospect.add("addresses", addresses);
            prospect.addProperty("created_at", now);
            prospect.addProperty("updated_at", now);
            store.upsert("prospects", prospect);
        }
        out.add("prospect", accountId.isEmpty() ? JsonNull.INSTANCE : ids(accountId));

        JsonObject contactPart = part(body, "contact");
        String contactId = str(contactPart, "_id");
        if (Store.num(contactPart, "convert", 0) == 1) {
            JsonObject contact = new JsonObject();
            contactId = UUID.randomUUID().toString();
            contact.addProperty("_id", contactId);
            contact.addProperty("code", store.nextCode("contacts"));
            for (String k : new String[]{"title", "firstname", "lastname", "email", "telephone", "fax", "language", "allow_marketing"}) contact.add(k, lead.get(k));
            contact.addProperty("status", 1);
            JsonArray reps = new JsonArray();
            for (JsonElement r : reps(contactPart, now)) { JsonObject x = r.getAsJsonObject(); x.remove("relation"); reps.add(x); }
            contact.add("reps", reps);
            JsonArray relations = new JsonArray();
            if (!accountId.isEmpty()) {
                JsonObject rel = new JsonObject();
                rel.addProperty("entity_type", store.get("customers", accountId) != null ? "customer" : "prospect");
                rel.addProperty("entity", accountId);
                rel.addProperty("relationship", "");
                rel.add("department", lead.get("department"));
                rel.addProperty("assigned_at", now);
                relations.add(rel);
            }
            contact.add("relations", relations);
            contact.addProperty("created_at", now);
            contact.addProperty("updated_at", now);
            store.upsert("contacts", contact);
        }
        out.add("contact", contactId.isEmpty() ? JsonNull.INSTANCE : ids(contactId));

        JsonObject opportunityPart = part(body, "opportunity");
        if (Store.num(opportunityPart, "convert", 0) == 1) {
            JsonObject opportunity = new JsonObject();
            String oppId = UUID.randomUUID().toString();
            opportunity.addProperty("_id", oppId);
            opportunity.addProperty("code", store.nextCode("opportunities"));
            opportunity.addProperty("subject", str(lead, "subject").isEmpty() ? company : str(lead, "subject"));
            opportunity.add("description", lead.get("description"));
            opportunity.addProperty("status", "RCO1");
            opportunity.addProperty("customer_id", accountId);
            opportunity.addProperty("customer", company);
            opportunity.addProperty("contact_id", contactId);
            opportunity.addProperty("contact", name);
            opportunity.add("lead_source", lead.get("source"));
            opportunity.add("lines_of_interest", lead.get("lines_of_interest"));
            opportunity.add("reps", reps(opportunityPart, now));
            opportunity.addProperty("created_at", now);
            opportunity.addProperty("updated_at", now);
            store.upsert("opportunities", opportunity);
            out.add("opportunity", ids(oppId));
        } else out.add("opportunity", JsonNull.INSTANCE);

        String prospectId = accountId;
        if (Store.num(part(body, "task"), "convert", 0) == 1 && !prospectId.isEmpty()) {
            for (JsonElement t : store.list("tasks", relatedTo(leadId), java.util.Map.of())) {
                store.update("tasks", idOf(t.getAsJsonObject()), r -> {
                    JsonObject rel = new JsonObject();
                    rel.addProperty("entity", "prospect");
                    rel.addProperty("entity_id", prospectId);
                    r.getAsJsonArray("related_to").add(rel);
                });
            }
        }
        store.update("leads", leadId, r -> {
            r.addProperty("is_converted", 1);
            r.addProperty("status", "RCL2");
            r.addProperty("close_date", now);
            r.addProperty("updated_at", now);
        });
        return new StubServer.Reply(200, out);
    }

    /** PUT opportunities/validate/{id}: the validation is kept in the opportunity's "validations". */
    StubServer.Reply validateOpportunity(String oppId, JsonObject v) {
        if (idOf(v).isEmpty()) v.addProperty("_id", UUID.randomUUID().toString());
        boolean found = store.update("opportunities", oppId, r -> {
            JsonElement arr = r.get("validations");
            if (arr == null || !arr.isJsonArray()) r.add("validations", arr = new JsonArray());
            arr.getAsJsonArray().asList().removeIf(e -> e.isJsonObject() && idOf(e.getAsJsonObject()).equals(idOf(v)));
            arr.getAsJsonArray().add(v);
            r.addProperty("updated_at", Store.formatDate(System.currentTimeMillis()));
        });
        if (!found) return StubServer.error(404, "E0000", "Opportunity not found");
        JsonObject out = new JsonObject();
        out.addProperty("_id", idOf(v));
        return new StubServer.Reply(200, out);
    }

    private JsonObject stored(String item, String id) {
        JsonObject o = store.get(item, id);
        if (o == null && item.equals("customers")) o = store.get("prospects", id);
        if (o == null && item.equals("prospects")) o = store.get("customers", id);
        return o;
    }

    /** The upload names of a media object mapped to the download names, with the URL its file will have. */
    private void media(JsonObject o) {
        if (o.has("file_name")) o.add("fileName", o.get("file_name"));
        if (o.has("parent")) o.add("parent_id", o.get("parent"));
        if (Store.num(o, "is_folder", 0) != 1 && o.has("extension") && !str(o, "route").startsWith(base + "/")) {
            String ext = str(o, "extension");
            o.addProperty("route", base + "/files/media-" + idOf(o) + (ext.isEmpty() ? "" : "." + ext));
        }
    }

    private static JsonArray reps(JsonObject part, String now) {
        JsonArray out = new JsonArray();
        JsonElement in = part.get("reps");
        if (in != null && in.isJsonArray()) for (JsonElement e : in.getAsJsonArray()) {
            JsonObject r = new JsonObject();
            r.addProperty("user", idOf(e.getAsJsonObject()));
            r.addProperty("relation", str(e.getAsJsonObject(), "relation").isEmpty() ? "owner" : str(e.getAsJsonObject(), "relation"));
            r.addProperty("assigned_at", now);
            out.add(r);
        }
        return out;
    }

    private static JsonObject part(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonObject() ? body.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonObject relatedTo(String id) {
        JsonObject q = new JsonObject();
        q.addProperty("related_id", id);
        return q;
    }

    private static JsonObject ids(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static JsonObject failure(JsonElement item, String message) {
        JsonObject o = new JsonObject();
        o.add("item", item);
        o.addProperty("message", message);
        return o;
    }
}
