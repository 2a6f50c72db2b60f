// Stand-in for the company's server, used by tests and local runs: users, companies, sign-in and sign-up.
package stubs.server;

import static stubs.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/** Sign-in, validation, on-premise discovery and the sign-up calls, over the users of the store. */
final class Accounts {

    private final Store store;
    private final String base;

    Accounts(Store store, String base) { this.store = store; this.base = base; }

    /** The user named by the Basic credentials when the password matches, else null. */
    JsonObject authenticate(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        String pair;
        try { pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { return null; }
        int colon = pair.indexOf(':');
        JsonObject user = colon < 0 ? null : user(pair.substring(0, colon));
        return user != null && str(user, "password").equals(pair.substring(colon + 1)) ? user : null;
    }

    /** The user's company whose contract is the given contract-key; the first one when the key is empty; else null. */
    JsonObject company(JsonObject user, String contractKey) {
        synchronized (store) {
            for (JsonElement c : user.getAsJsonArray("companies")) {
                if (contractKey == null || contractKey.isEmpty() || contractKey.equals(str(c.getAsJsonObject(), "contract"))) return c.getAsJsonObject();
            }
            return null;
        }
    }

    /** POST /private/login, form fields user and password. */
    StubServer.Reply login(Map<String, String> form) {
        JsonObject user = user(form.getOrDefault("user", ""));
        if (user == null) return StubServer.error(401, "E0001", "User does not exist");
        if (!str(user, "password").equals(form.getOrDefault("password", ""))) return StubServer.error(401, "E0002", "Incorrect password");
        JsonObject out = new JsonObject();
        synchronized (store) {
            JsonObject pub = user.deepCopy();
            pub.remove("password");
            pub.remove("companies");
            out.add("user", pub);
            out.add("companies", user.getAsJsonArray("companies").deepCopy());
        }
        return new StubServer.Reply(200, out);
    }

    /** POST /private/validate: the company of the contract-key plus the server time and the device id. */
    StubServer.Reply validate(JsonObject user, String contractKey, JsonObject device) {
        if (Store.num(user, "is_blocked", 0) == 1) return StubServer.error(401, "E0003", "User is blocked");
        JsonObject company = company(user, contractKey);
        if (company == null) return StubServer.error(401, "E0004", "User does not belong to this subscription");
        if (Store.num(company, "status", 0) != 1) return StubServer.error(401, "E0006", "User is blocked for this subscription");
        JsonObject out;
        synchronized (store) { out = company.deepCopy(); }
        String deviceId = str(device, "device_id");
        out.addProperty("datetime", Store.formatDate(System.currentTimeMillis()));
        out.addProperty("device_id", deviceId.isEmpty() ? UUID.randomUUID().toString() : deviceId);
        out.addProperty("force_sync", 0);
        return new StubServer.Reply(200, out);
    }

    /** POST /api/onpremise/instances {"email"}: this server as the one endpoint of a known user. */
    StubServer.Reply instances(JsonObject body) {
        JsonObject user = user(str(body, "email"));
        if (user == null) return StubServer.error(404, "E0001", "E-mail not found");
        JsonObject company = company(user, "");
        JsonObject endpoint = new JsonObject();
        endpoint.addProperty("name", company == null ? "Local server" : str(company, "name"));
        endpoint.addProperty("api_uri", base);
        endpoint.addProperty("web_uri", base);
        JsonArray out = new JsonArray();
        out.add(endpoint);
        return new StubServer.Reply(200, out);
    }

    /** POST /repcamp/register: a new user with a new company (sharing the one data set of this server). */
    StubServer.Reply register(JsonObject body) {
        String email = str(body, "email");
        if (email.isEmpty()) return StubServer.error(400, "E0000", "email is required");
        if (user(email) != null) return StubServer.error(409, "E0000", "User already exists");
        String now = Store.formatDate(System.currentTimeMillis()), repId = "r-" + UUID.randomUUID();
        JsonObject user = new JsonObject();
        user.addProperty("_id", "u-" + UUID.randomUUID());
        user.addProperty("email", email);
        user.addProperty("password", str(body, "password"));
        user.addProperty("firstname", first(body, "firstname", "name"));
        user.addProperty("lastname", first(body, "lastname", "last_name"));
        user.addProperty("country", str(body, "country"));
        user.addProperty("image_uri", "");
        user.addProperty("is_blocked", 0);
        user.addProperty("created_at", now);
        user.addProperty("updated_at", now);
        JsonObject company;
        synchronized (store) { company = store.users.get(0).getAsJsonObject().getAsJsonArray("companies").get(0).getAsJsonObject().deepCopy(); }
        company.addProperty("companyuser", repId);
        company.addProperty("company_id", "co-" + UUID.randomUUID());
        company.addProperty("contract", "ct-" + UUID.randomUUID());
        company.addProperty("name", first(body, "company", "company_name").isEmpty() ? email : first(body, "company", "company_name"));
        company.addProperty("created_at", now);
        company.addProperty("updated_at", now);
        company.add("seller_codes", new JsonArray());
        company.addProperty("erp_id", "");
        company.addProperty("alias", "");
        JsonArray companies = new JsonArray();
        companies.add(company);
        user.add("companies", companies);
        JsonObject rep = new JsonObject(), repUser = new JsonObject();
        rep.addProperty("_id", repId);
        rep.addProperty("is_rep", 1);
        rep.addProperty("status", 1);
        rep.addProperty("created_at", now);
        rep.addProperty("updated_at", now);
        for (String k : new String[]{"firstname", "lastname", "email", "image_uri"}) repUser.add(k, user.get(k));
        rep.add("user", repUser);
        rep.add("childrens", new JsonArray());
        synchronized (store) { store.users.add(user); }
        store.upsert("reps", rep);
        JsonObject out = new JsonObject();
        out.add("invites", invitesOf(email));
        out.addProperty("user", str(user, "_id"));
        out.addProperty("contract", str(company, "contract"));
        return new StubServer.Reply(200, out);
    }

    /** POST /repcamp/validate {"email"}: how many companies the e-mail has and its open invitations. */
    StubServer.Reply signUpValidate(JsonObject body) {
        String email = str(body, "email");
        JsonObject user = user(email);
        JsonObject out = new JsonObject();
        out.addProperty("message", "");
        synchronized (store) { out.addProperty("companies", user == null ? 0 : user.getAsJsonArray("companies").size()); }
        out.add("invites", invitesOf(email));
        return new StubServer.Reply(200, out);
    }

    /** POST /repcamp/update: renames the company of the given contract (or the user's first one). */
    StubServer.Reply update(JsonObject body, JsonObject authUser) {
        JsonObject user = str(body, "email").isEmpty() ? authUser : user(str(body, "email"));
        if (user == null) return StubServer.error(404, "E0001", "User does not exist");
        JsonObject company = company(user, str(body, "contract"));
        if (company == null) return StubServer.error(404, "E0004", "Company not found");
        String name = first(body, "company", "name");
        synchronized (store) {
            if (!name.isEmpty()) company.addProperty("name", name);
            company.addProperty("updated_at", Store.formatDate(System.currentTimeMillis()));
        }
        return new StubServer.Reply(200, new JsonObject());
    }

    /** POST /repcamp/recover {"email"}: accepted for a known user. */
    StubServer.Reply recover(JsonObject body) {
        return user(str(body, "email")) == null ? StubServer.error(404, "E0001", "User does not exist") : new StubServer.Reply(200, new JsonObject());
    }

    /** GET of an invitation link: the invited company is added to the user's companies. */
    StubServer.Reply acceptInvite(String id) {
        synchronized (store) {
            for (int i = 0; i < store.invites.size(); i++) {
                JsonObject inv = store.invites.get(i).getAsJsonObject();
                if (!id.equals(str(inv, "id"))) continue;
                JsonObject user = user(str(inv, "email"));
                if (user == null) return StubServer.error(404, "E0001", "User does not exist");
                user.getAsJsonArray("companies").add(inv.getAsJsonObject("company").deepCopy());
                store.invites.remove(i);
                JsonObject out = new JsonObject();
                out.addProperty("company", str(inv.getAsJsonObject("company"), "name"));
                return new StubServer.Reply(200, out);
            }
        }
        return StubServer.error(404, "E0000", "Invitation not found");
    }

    private JsonArray invitesOf(String email) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (JsonElement e : store.invites) {
                JsonObject inv = e.getAsJsonObject();
                if (!email.equalsIgnoreCase(str(inv, "email"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("company", str(inv.getAsJsonObject("company"), "name"));
                o.addProperty("action", base + "/repcamp/invite/" + str(inv, "id"));
                JsonElement image = inv.getAsJsonObject("company").get("image_uri");
                o.add("image", image == null ? JsonNull.INSTANCE : image);
                out.add(o);
            }
        }
        return out;
    }

    private JsonObject user(String email) {
        synchronized (store) {
            for (JsonElement e : store.users) if (email.equalsIgnoreCase(str(e.getAsJsonObject(), "email"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) if (!str(o, k).isEmpty()) return str(o, k);
        return "";
    }
}
