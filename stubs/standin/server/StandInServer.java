// Stand-in for the app's server (paths under /api3/ on loopback): keeps what the app sends in memory, answers from it and from seed.json; card payments answer unpaid.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {

    private static final String BASE = "/api3/";
    private static final String UNPAID = "<html><body><h1>Pago no realizado</h1><p>Payment not made: card payments are not available here.</p></body></html>";
    private static final Gson G = new Gson();
    /** Test hook: when set, GetVersion answers this "version" (the forced-update gate). */
    public static String version;
    /** Test hook: the form fields last received on each path, e.g. "SiteService/ConsultRoute" (also GET received/PATH). */
    public static final Map<String, Map<String, String>> lastForm = new java.util.concurrent.ConcurrentHashMap<>();

    private final HttpServer mHttp;
    private final int mPort;
    private final JsonObject mSeed;
    private final JsonObject mDict;
    private final JsonObject mConf;
    private final List<JsonObject> mUsers = new ArrayList<>();
    private final Map<String, JsonArray> mShared = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private int mSeq = 100;

    // the request being answered
    private Map<String, String> mForm = new HashMap<>();
    private JsonObject mBody = new JsonObject();
    private JsonObject mUser;
    private String mLang;
    private String mCountry;

    private static class NoUser extends RuntimeException {
    }

    private StandInServer(int port) throws IOException {
        mPort = port;
        mSeed = readJson("stubs/standin/server/seed.json").getAsJsonObject();
        JsonElement sp = readJson("src/main/res/raw/spanish");
        mDict = sp != null && sp.isJsonObject() && sp.getAsJsonObject().has("copys") ? sp.getAsJsonObject() : mSeed.getAsJsonObject("dictionary");
        JsonElement conf = readJson("src/main/res/raw/conf_es");
        mConf = conf != null && conf.isJsonObject() ? conf.getAsJsonObject() : new JsonObject();
        mShared.put("sites", mSeed.getAsJsonArray("sites").deepCopy());
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", this::serve);
        mHttp.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public void stop() {
        mHttp.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(18089);
        System.out.println("stand-in server on http://127.0.0.1:18089" + BASE);
        Thread.currentThread().join();
    }

    private static JsonElement readJson(String path) throws IOException {
        File f = new File(path);
        if (!f.isFile() || f.length() == 0) {
            return null;
        }
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] out = null;
        try {
            byte[] in = readAll(ex.getRequestBody());
            if (path.contains("realizarPago")) {
                type = "text/html; charset=utf-8";
                out = UNPAID.getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(BASE + "files/")) {
                type = "audio/3gpp";
                out = mFiles.get(path.substring(BASE.length() + 6));
            } else if (path.equals("/maps/api/directions/json")) {
                // Google Directions, for the test that maps maps.googleapis.com to this server
                out = directions(ex.getRequestURI().getRawQuery()).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(BASE + "received/")) {
                // test hook: the form fields last received on a path, e.g. received/SiteService/ConsultRoute
                out = G.toJson(lastForm.get(path.substring(BASE.length() + 9))).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(BASE)) {
                parse(ex.getRequestHeaders().getFirst("Content-Type"), in);
                lastForm.put(path.substring(BASE.length()), mForm);
                mUser = findUser(ex.getRequestHeaders().getFirst("idUser"));
                mLang = ex.getRequestHeaders().getFirst("language");
                mCountry = ex.getRequestHeaders().getFirst("country");
                if (mLang == null || mLang.isEmpty()) {
                    mLang = "es_ES";
                }
                JsonElement r;
                try {
                    r = answer(path.substring(BASE.length()));
                } catch (NoUser e) {
                    r = st(0);
                }
                out = r == null ? null : r.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = null;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
        }
        ex.close();
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = is.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    private void parse(String ct, byte[] in) throws IOException {
        mForm = new HashMap<>();
        mBody = new JsonObject();
        String s = new String(in, StandardCharsets.UTF_8);
        if (ct != null && ct.startsWith("multipart/")) {
            String raw = new String(in, StandardCharsets.ISO_8859_1);
            for (String part : raw.split("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) {
                    continue;
                }
                String head = part.substring(0, sep);
                String val = part.substring(sep + 4, Math.max(sep + 4, part.length() - 2));
                String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    String id = String.valueOf(++mSeq);
                    mFiles.put(id, val.getBytes(StandardCharsets.ISO_8859_1));
                    mForm.put("file", "http://127.0.0.1:" + mPort + BASE + "files/" + id);
                } else {
                    mForm.put(name, new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (s.trim().startsWith("{")) {
            mBody = JsonParser.parseString(s).getAsJsonObject();
        } else if (!s.isEmpty()) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    mForm.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
    }

    // ---- small helpers

    private String f(String... keys) {
        for (String k : keys) {
            if (mForm.containsKey(k)) {
                return mForm.get(k);
            }
            JsonElement e = mBody.get(k);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
        }
        return "";
    }

    private static int num(String s) {
        try {
            return (int) Double.parseDouble(s.replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Plates match ignoring case and spaces: "5512JKL" is "5512 JKL". */
    private static boolean samePlate(String a, String b) {
        return a.replace(" ", "").equalsIgnoreCase(b.replace(" ", ""));
    }

    private double x() {
        return dbl(f("xCoordinate", "xCoord"));
    }

    private double y() {
        return dbl(f("yCoordinate", "yCoord"));
    }

    private static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            r.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : G.toJsonTree(v));
        }
        return r;
    }

    private static JsonObject st(int status) {
        return o("status", status);
    }

    private static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    private static JsonObject find(JsonArray a, String key, String val) {
        for (JsonElement e : a) {
            if (str(e.getAsJsonObject(), key).equals(val)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray where(JsonArray a, String key, String val, boolean equal) {
        JsonArray r = new JsonArray();
        for (JsonElement e : a) {
            if (str(e.getAsJsonObject(), key).equals(val) == equal) {
                r.add(e);
            }
        }
        return r;
    }

    private static void remove(JsonArray a, String key, String val) {
        JsonObject e = find(a, key, val);
        if (e != null) {
            a.remove(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
    }

    private JsonArray seed(String k) {
        return mSeed.getAsJsonArray(k);
    }

    private JsonArray shared(String k) {
        if (!mShared.containsKey(k)) {
            mShared.put(k, new JsonArray());
        }
        return mShared.get(k);
    }

    /** Copies of the items within km of the request's point (any distance if none), nearest first, with distance fields. */
    private JsonArray near(JsonArray src, double km) {
        double x = x(), y = y();
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : src) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            double d = x == 0 && y == 0 ? 0 : dist(x, y, dbl(str(c, "xCoordinate")), dbl(str(c, "yCoordinate")));
            if (d <= km) {
                c.addProperty("distance", String.valueOf((int) (d * 1000)));
                c.addProperty("distanceMeters", String.valueOf((int) (d * 1000)));
                c.addProperty("distanceKm", String.format("%.1f km", d));
                l.add(c);
            }
        }
        l.sort((a, b) -> Integer.compare(num(str(a, "distance")), num(str(b, "distance"))));
        JsonArray r = new JsonArray();
        l.forEach(r::add);
        return r;
    }

    private static double dist(double x1, double y1, double x2, double y2) {
        double dx = Math.toRadians(x2 - x1), dy = Math.toRadians(y2 - y1);
        double a = Math.sin(dx / 2) * Math.sin(dx / 2) + Math.cos(Math.toRadians(x1)) * Math.cos(Math.toRadians(x2)) * Math.sin(dy / 2) * Math.sin(dy / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonArray sortBy(JsonArray a, String key) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        l.sort((p, q) -> Double.compare(dbl(str(p, key).replaceAll("[^0-9,.]", "")), dbl(str(q, key).replaceAll("[^0-9,.]", ""))));
        JsonArray r = new JsonArray();
        l.forEach(r::add);
        return r;
    }

    // ---- users

    private JsonObject findUser(String id) {
        for (JsonObject u : mUsers) {
            if (id != null && !id.equals("0") && (id.equals(str(u, "userToken")) || id.equals(str(u, "idUser")))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject by(String key, String val) {
        for (JsonObject u : mUsers) {
            if (!val.isEmpty() && str(u, key).equalsIgnoreCase(val)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject me() {
        if (mUser == null) {
            throw new NoUser();
        }
        return mUser;
    }

    private String myId() {
        return str(me(), "idUser");
    }

    /** The user's own lists (vehicles, cards, notifications …), kept under "_" and never sent. */
    private JsonArray mine(String kind) {
        return mine(me(), kind);
    }

    private static JsonArray mine(JsonObject u, String kind) {
        JsonObject p = u.getAsJsonObject("_");
        if (!p.has(kind)) {
            p.add(kind, new JsonArray());
        }
        return p.getAsJsonArray(kind);
    }

    private JsonObject priv() {
        return me().getAsJsonObject("_");
    }

    private static JsonObject userOut(JsonObject u) {
        JsonObject r = u.deepCopy();
        r.remove("_");
        r.remove("password");
        r.add("vehicles", mine(u, "vehicles").deepCopy());
        return r;
    }

    private JsonObject register() {
        String alias = f("name"), mail = f("email"), fb = f("idFacebook"), g = f("idGoogle"), friend = f("friendAlias");
        if (fb.isEmpty() && g.isEmpty() && (alias.isEmpty() || mail.isEmpty())) {
            return st(-3);
        }
        if (by("alias", alias) != null) {
            return st(-1);
        }
        if (by("email", mail) != null) {
            return st(-2);
        }
        if (!friend.isEmpty() && by("alias", friend) == null) {
            return st(-4);
        }
        int id = ++mSeq;
        if (alias.isEmpty()) {
            alias = (mail.contains("@") ? mail.substring(0, mail.indexOf('@')) : "user") + id;
        }
        JsonObject u = o("idUser", id, "userToken", UUID.randomUUID().toString(), "alias", alias, "email", mail, "password", f("password"),
                "idFacebook", fb, "idGoogle", g, "friendAlias", friend, "language", mLang, "accumulatedPoints", "0", "availablePoints", "0",
                "idLevel", 1, "completedGloveBox", 0, "typePermission", 0, "_", o("notifState", 1));
        mUsers.add(u);
        return o("status", 1, "user", userOut(u));
    }

    private JsonObject login() {
        String t = f("typeIdentificator"), id = f("identificator");
        JsonObject u = t.equals("1") ? by("idFacebook", id) : t.equals("2") ? by("idGoogle", id) : by("alias", id) != null ? by("alias", id) : by("email", id);
        if (u == null) {
            return st(-1);
        }
        if (!t.equals("1") && !t.equals("2") && !str(u, "password").equals(f("password"))) {
            return st(-2);
        }
        return o("status", 1, "user", userOut(u));
    }

    private JsonObject userPoint(int points) {
        JsonObject u = me();
        int acc = num(str(u, "accumulatedPoints")) + points, aval = num(str(u, "availablePoints")) + points;
        u.addProperty("accumulatedPoints", String.valueOf(acc));
        u.addProperty("availablePoints", String.valueOf(aval));
        for (JsonElement l : seed("levels")) {
            if (acc >= num(str(l.getAsJsonObject(), "from"))) {
                u.addProperty("idLevel", l.getAsJsonObject().get("idLevel").getAsInt());
            }
        }
        return o("points", String.valueOf(points), "idLevel", u.get("idLevel").getAsInt(), "accumulatedPoints", String.valueOf(acc),
                "availablePoints", String.valueOf(aval), "saving", "0");
    }

    private JsonObject ranking() {
        JsonArray all = seed("ranking").deepCopy();
        for (JsonObject u : mUsers) {
            all.add(o("alias", str(u, "alias"), "points", str(u, "accumulatedPoints")));
        }
        List<JsonObject> l = new ArrayList<>();
        all.forEach(e -> l.add(e.getAsJsonObject()));
        l.sort((p, q) -> num(str(q, "points")) - num(str(p, "points")));
        JsonArray pos = new JsonArray();
        JsonObject mine = null;
        for (int i = 0; i < l.size(); i++) {
            l.get(i).addProperty("position", String.valueOf(i + 1));
            pos.add(l.get(i));
            if (mUser != null && str(l.get(i), "alias").equals(str(mUser, "alias"))) {
                mine = l.get(i);
            }
        }
        return o("myPosition", mine, "positions", pos);
    }

    private int completed() {
        int n = 0;
        for (String k : new String[]{"name", "surname", "nif", "zip", "year", "idGender"}) {
            n += str(me(), k).isEmpty() ? 0 : 1;
        }
        me().addProperty("completedGloveBox", n * 100 / 6);
        return n * 100 / 6;
    }

    // ---- vehicles

    private JsonObject vehicle(String id) {
        return find(mine("vehicles"), "idVehicle", id);
    }

    private String catalogue(String list, String key, String id, String name) {
        JsonObject e = mConf.has(list) ? find(mConf.getAsJsonArray(list), key, id) : null;
        return str(e, name);
    }

    /** The catalogue entry (conf_es) with that id, or null when unset. */
    private JsonObject entry(String list, String key, String id) {
        return mConf.has(list) ? find(mConf.getAsJsonArray(list), key, id) : null;
    }

    private JsonObject saveVehicle(boolean add) {
        JsonArray vs = mine("vehicles");
        String plate = f("plate");
        JsonObject v = add ? null : vehicle(f("idVehicle"));
        if (!add && v == null) {
            return st(0);
        }
        for (JsonObject u : mUsers) {
            for (JsonElement e : mine(u, "vehicles")) {
                if (e != v && !plate.isEmpty() && samePlate(plate, str(e.getAsJsonObject().getAsJsonObject("plate"), "numberPlate"))) {
                    return st(u == mUser ? -1 : -2);
                }
            }
        }
        if (v == null) {
            v = o("idVehicle", ++mSeq, "myDefault", vs.size() == 0 ? 1 : 0, "myDefaultGS", 0, "positioned", false, "active", 1, "idCountry", 1, "idState", 0);
            vs.add(v);
        }
        String idBrand = f("idBrand");
        // the glove box sends the chosen model's id as "model" and no idModel
        String idModel = num(f("idModel")) != 0 ? f("idModel") : f("model");
        JsonObject brand = entry("brandsMotor", "idBrand", idBrand);
        JsonObject model = brand == null ? null : find(brand.getAsJsonArray("models"), "idModel", idModel);
        // a car sent without a name is named by its plate, as the glove box names one
        v.addProperty("name", f("name").isEmpty() ? plate : f("name"));
        v.addProperty("idVehicleType", num(f("idVehicleType")));
        v.add("brand", o("idBrand", num(idBrand), "brand", catalogue("brandsMotor", "idBrand", idBrand, "brand"),
                "models", arr(model != null ? model : o("idModel", idModel, "model", f("model")))));
        v.add("colour", o("idColour", num(f("idColour")), "colour", catalogue("colours", "idColour", f("idColour"), "colour")));
        v.add("plate", o("idPlate", v.get("idVehicle").getAsInt(), "numberPlate", plate, "format", o("idFormat", num(f("idFormat")))));
        v.add("doors", entry("doors", "idDoor", f("idDoor")));
        v.add("power", o("codPower", f("codPower"), "power", f("power")));
        v.add("fuel", entry("fuelTypes", "idFuel", f("idFuel")));
        v.add("kilometerActual", entry("kilometersActual", "idKilometerActual", f("idKilometerActual")));
        JsonObject type = entry("vehicleTypes", "idType", f("idVehicleType"));
        v.add("vehicleType", type != null ? type : o("idType", num(f("idVehicleType"))));
        v.add("version", o("codVersion", f("codVersion"), "version", f("version")));
        return o("status", 1, "vehicle", v);
    }

    private JsonArray insurances() {
        JsonArray r = new JsonArray();
        for (JsonElement e : mine("vehicles")) {
            String id = str(e.getAsJsonObject(), "idVehicle");
            JsonObject i = find(mine("insurances"), "idVehicle", id);
            r.add(o("idVehicle", id, "name", str(e.getAsJsonObject(), "name"), "insurance", i == null ? null
                    : o("idVehicleInsurance", id, "insuranceCompany", entry("insuranceCompany", "idInsurance", str(i, "idInsurance")),
                    "insuranceDateExpiry", entry("insuranceDateExpiry", "idDateExpiry", str(i, "idDateExpiry")),
                    "insurancePrice", entry("insurancePrice", "idPrice", str(i, "idPrice")),
                    "insuranceType", entry("insuranceType", "idType", str(i, "idType")), "franchise", num(str(i, "franchise")),
                    "insuranceTypeUse", entry("insuranceTypeUse", "idTypeUse", str(i, "idTypeUse")),
                    "kilometerAnnual", entry("kilometersAnnual", "idKilometerAnnual", str(i, "annualKilometers")))));
        }
        return r;
    }

    /** The personal and vehicle data a service form starts from (insurance, legal assistance, warranty). */
    private JsonObject info(String idVehicle) {
        JsonObject u = me(), v = vehicle(idVehicle);
        JsonObject r = o("name", str(u, "name"), "surname", str(u, "surname"), "nif", str(u, "nif"), "zip", str(u, "zip"), "year", str(u, "year"),
                "gender", o("idGender", num(str(u, "idGender"))), "yearsCarnetType", o("idYearCarnetType", num(str(u, "yearsCarnet"))),
                "idVehicle", num(idVehicle), "idCountry", 1, "idState", 0);
        if (v != null) {
            for (String k : new String[]{"brand", "colour", "plate", "doors", "power", "fuel", "kilometerActual", "vehicleType", "version"}) {
                r.add(k, v.get(k));
            }
        }
        return r;
    }

    /** A vehicle's state in a service: 0 data missing, 1 activated (data given), 2 contracted. */
    private boolean contracted(String service, String idVehicle) {
        return find(mine("contracts"), "key", service + ":" + idVehicle) != null;
    }

    private boolean activated(String service, String idVehicle) {
        return find(mine("activations"), "key", service + ":" + idVehicle) != null;
    }

    private JsonObject contract(String service, String idVehicle) {
        return keep("contracts", service, idVehicle);
    }

    private JsonObject activate(String service, String idVehicle) {
        return keep("activations", service, idVehicle);
    }

    private JsonObject keep(String kind, String service, String idVehicle) {
        if (vehicle(idVehicle) == null) {
            return st(-1);
        }
        if (find(mine(kind), "key", service + ":" + idVehicle) == null) {
            mine(kind).add(o("key", service + ":" + idVehicle, "data", mBody.deepCopy(), "form", G.toJsonTree(mForm)));
        }
        return st(1);
    }

    private JsonObject services() {
        JsonArray svc = seed("services").deepCopy();
        for (JsonElement e : svc) {
            JsonArray vs = new JsonArray();
            if (mUser != null) {
                for (JsonElement v : mine("vehicles")) {
                    String id = str(v.getAsJsonObject(), "idVehicle");
                    vs.add(o("idVehicle", num(id), "name", str(v.getAsJsonObject(), "name"), "plate", str(v.getAsJsonObject().getAsJsonObject("plate"), "numberPlate"),
                            "idCountry", 1, "active", contracted(str(e.getAsJsonObject(), "id"), id) ? 2
                            : activated(str(e.getAsJsonObject(), "id"), id) || str(e.getAsJsonObject(), "id").equals("3") ? 1 : 0));
                }
            }
            e.getAsJsonObject().add("vehicles", vs);
        }
        return o("status", 1, "services", svc, "creditCards", mUser == null ? new JsonArray() : mine("cards"), "pages", "IT".equals(mCountry) ? new JsonArray() : seed("pages"));
    }

    // ---- sites, alerts, premium spots, chats

    private JsonObject sites() {
        JsonArray offers = shared("offers"), requests = shared("requests");
        String id = mUser == null ? "" : myId();
        JsonArray chats = mUser == null ? new JsonArray() : myChats(true);
        chats.addAll(mUser == null ? new JsonArray() : myChats(false));
        int pending = 0;
        for (JsonElement c : chats) {
            pending += c.getAsJsonObject().get("updates").getAsInt() > 0 ? 1 : 0;
        }
        JsonArray alerts = near(shared("alerts"), 20);
        // the call-me welcome is offered on a user's first map
        int help = mUser == null || priv().has("welcomed") ? 0 : 1;
        if (help == 1) {
            priv().addProperty("welcomed", true);
        }
        return o("status", 1, "sites", near(shared("sites"), 20), "sitesPeopleReducedMobility", near(seed("sitesReduced"), 20),
                "sitesLines", seed("sitesLines"), "parkings", near(seed("parkings"), 20), "petrolStations", near(seed("petrolStations"), 20),
                "agentAlerts", where(alerts, "idAlertType", "3", true), "theftAlerts", where(alerts, "idAlertType", "2", true),
                "sitesPremium", withChat(near(where(offers, "owner", id, false), 20), "idSitePremium"),
                "sitesPremiumSearch", withChat(near(where(requests, "owner", id, false), 20), "idSitePremiumSearch"),
                "availableSitesPremium", where(offers, "owner", id, false).size(), "pendingChats", pending, "timePremium", 30,
                "reserve", mUser != null && priv().has("reserve") ? 1 : 0, "help", help,
                "typePermission", mUser == null ? 0 : me().get("typePermission").getAsInt(),
                "completedGloveBox", mUser == null ? "0" : str(me(), "completedGloveBox"), "vehicles", mUser == null ? new JsonArray() : mine("vehicles"));
    }

    private JsonObject premium(boolean offer) {
        String id = String.valueOf(++mSeq);
        String price = str(mSeed.getAsJsonObject("premiumPrices"), f("idPrice"));
        JsonObject s = o(offer ? "idSitePremium" : "idSitePremiumSearch", id, "idSite", id, "xCoordinate", x(), "yCoordinate", y(),
                "alias", str(me(), "alias"), "typeVehicle", num(f("typeVehicle")), "idLevel", str(me(), "idLevel"), "ratingPremium", 0, "chat", 0,
                "date", f("date"), "price", price, "address", "", "typeSite", offer ? "SitePremium" : "SitePremiumSearch", "owner", myId());
        shared(offer ? "offers" : "requests").add(s);
        return o("status", 1, "urlImageMap", "");
    }

    private JsonObject interest(String list, String key) {
        JsonObject s = find(shared(list), key, f(key));
        if (s == null) {
            return st(-1);
        }
        if (str(s, "owner").equals(myId())) {
            return st(-2);
        }
        for (JsonElement e : shared("chats")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "siteId").equals(str(s, key)) && str(c, "interested").equals(myId())) {
                return o("status", 1, "idChat", str(c, "idChat"));
            }
        }
        JsonObject owner = findUser(str(s, "owner"));
        String id = String.valueOf(++mSeq);
        shared("chats").add(o("idChat", id, "siteId", str(s, key), "typeSite", str(s, "typeSite"), "owner", str(s, "owner"), "interested", myId(),
                "aliasUserSite", str(owner, "alias"), "aliasUserInterested", str(me(), "alias"), "date", now(), "address", "", "typeCopy", str(s, "typeSite"),
                "closed", false, "messages", new JsonArray()));
        return o("status", 1, "idChat", id);
    }

    // a deleted spot's chats take no more messages
    private void closeChats(JsonObject site, String key) {
        for (JsonElement c : site == null ? new JsonArray() : where(shared("chats"), "siteId", str(site, key), true)) {
            c.getAsJsonObject().addProperty("closed", true);
            c.getAsJsonObject().add("site", site);
        }
    }

    // the viewer's chat state on premium spots: 1 with the viewer's idChat, 3 when closed, else 0
    private JsonArray withChat(JsonArray sites, String key) {
        for (JsonElement e : sites) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("chat", 0);
            s.remove("idChat");
            for (JsonElement c : mUser == null ? new JsonArray() : where(shared("chats"), "interested", myId(), true)) {
                if (str(c.getAsJsonObject(), "siteId").equals(str(s, key))) {
                    s.addProperty("chat", c.getAsJsonObject().get("closed").getAsBoolean() ? 3 : 1);
                    s.addProperty("idChat", str(c.getAsJsonObject(), "idChat"));
                }
            }
        }
        return sites;
    }

    private JsonArray myChats(boolean asOwner) {
        JsonArray r = new JsonArray();
        for (JsonElement e : where(shared("chats"), asOwner ? "owner" : "interested", myId(), true)) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            int n = 0;
            for (JsonElement m : c.getAsJsonArray("messages")) {
                n += !str(m.getAsJsonObject(), "idUser").equals(str(me(), "userToken")) && m.getAsJsonObject().get("view").getAsInt() == 0 ? 1 : 0;
            }
            c.remove("messages");
            c.addProperty("updates", n);
            r.add(c);
        }
        return r;
    }

    private JsonObject chat() {
        JsonObject c = find(shared("chats"), "idChat", f("idChat"));
        if (c == null || !(str(c, "owner").equals(myId()) || str(c, "interested").equals(myId()))) {
            return null;
        }
        return c;
    }

    private JsonObject chatDetail(boolean offer) {
        JsonObject c = chat();
        if (c == null) {
            return st(0);
        }
        for (JsonElement m : c.getAsJsonArray("messages")) {
            if (!str(m.getAsJsonObject(), "idUser").equals(str(me(), "userToken"))) {
                m.getAsJsonObject().addProperty("view", 1);
            }
        }
        boolean isOwner = str(c, "owner").equals(myId());
        String other = str(c, isOwner ? "interested" : "owner");
        c.addProperty("in_" + myId(), true);
        JsonObject site = find(shared(offer ? "offers" : "requests"), offer ? "idSitePremium" : "idSitePremiumSearch", str(c, "siteId"));
        site = site == null ? c.getAsJsonObject("site") : site;
        if (site != null) {
            site = site.deepCopy();
            site.addProperty("idChat", str(c, "idChat"));
        }
        return o("status", 1, "messages", c.getAsJsonArray("messages"), offer ? "sitePremium" : "sitePremiumSearch", site,
                "statusConnection", c.has("in_" + other) && c.get("in_" + other).getAsBoolean() ? 1 : 0,
                "lastConnection", c.has("left_" + other) ? str(c, "left_" + other) : null, "alias", str(c, isOwner ? "aliasUserInterested" : "aliasUserSite"));
    }

    private JsonObject sendMessage() {
        JsonObject c = chat();
        if (c == null) {
            return st(0);
        }
        if (c.get("closed").getAsBoolean()) {
            return st(-1);
        }
        JsonObject m = o("idMessage", String.valueOf(++mSeq), "idUser", str(me(), "userToken"), "message", f("message", "text"), "date", now(), "view", 0,
                "audio", f("file").isEmpty() ? null : f("file"), "urlImageMap", "", "xCoordinate", f("xCoordinate"), "yCoordinate", f("yCoordinate"));
        c.getAsJsonArray("messages").add(m);
        return o("status", 1, "message", m);
    }

    private JsonObject notify(JsonObject to, JsonObject from, String origin, String idAlert, String type, String msg, String plate) {
        JsonObject n = o("idNotification", ++mSeq, "idNotificationOrigin", num(origin.isEmpty() ? String.valueOf(mSeq) : origin), "idAlert", num(idAlert),
                "idAlertType", num(type), "alertType", "", "message", msg, "read", false, "conversation", true, "type", 1, "table", "alert",
                "vehicleText", plate, "userOrigin", o("alias", str(from, "alias"), "userToken", str(from, "userToken")), "date", now(), "from", str(from, "idUser"));
        mine(to, "notifications").add(n);
        return n;
    }

    // ---- car parks (GS)

    private int allowPayment() {
        JsonObject p = priv();
        if (p.has("reserve")) {
            return -4;
        }
        if (!p.has("garage")) {
            return -1;
        }
        if (mine("vehicles").size() == 0) {
            return -2;
        }
        return mine("cards").size() == 0 ? -3 : 1;
    }

    private JsonObject defaultVehicle() {
        JsonObject d = find(mine("vehicles"), "myDefault", "1");
        return d != null ? d : mine("vehicles").size() > 0 ? mine("vehicles").get(0).getAsJsonObject() : null;
    }

    /** Form data a card payment would send on to the RedSys page; that page answers unpaid. */
    private JsonObject tpv(String amount) {
        String order = String.valueOf(++mSeq);
        String params = o("Ds_Merchant_Order", order, "Ds_Merchant_Amount", amount).toString();
        // Ds_Signature is fixed text here, where RedSys expects a Base64 HMAC-SHA256 signature
        // over Ds_MerchantParameters, so this form would fail RedSys's own check.
        return o("status", 1, "payment", o("url", "http://127.0.0.1:" + mPort + BASE + "RedSys/realizarPago", "Ds_SignatureVersion", "HMAC_SHA256_V1",
                "Ds_MerchantParameters", Base64.getEncoder().encodeToString(params.getBytes(StandardCharsets.UTF_8)), "Ds_Signature", "stand-in"));
    }

    // ---- the paths

    /** A Directions answer from origin to destination: one leg, north/south then east/west (two straight steps). */
    private static JsonObject directions(String query) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            // Only origin, destination and mode are read; the Directions API also honours
            // parameters such as language, waypoints and alternatives, which are ignored here.
            q.put(kv.substring(0, Math.max(i, 0)), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        String[] a = q.get("origin").split(","), b = q.get("destination").split(",");
        double[] from = {dbl(a[0]), dbl(a[1])}, to = {dbl(b[0]), dbl(b[1])}, turn = {to[0], from[1]};
        // Speeds are fixed, about 5 km/h walking and 30 km/h otherwise, with no traffic; the
        // Directions API takes durations from its road data.
        double speed = "walking".equals(q.get("mode")) ? 1.4 : 8.3;
        boolean right = (to[0] >= from[0]) == (to[1] >= from[1]);
        JsonArray steps = arr(step("Head <b>" + (to[0] >= from[0] ? "north" : "south") + "</b>", null, from, turn, speed),
                step("Turn <b>" + (right ? "right" : "left") + "</b>", right ? "turn-right" : "turn-left", turn, to, speed));
        double m = dist(from[0], from[1], turn[0], turn[1]) * 1000 + dist(turn[0], turn[1], to[0], to[1]) * 1000;
        JsonObject leg = o("distance", o("text", String.format("%.1f km", m / 1000), "value", (int) m),
                "duration", o("text", (int) Math.ceil(m / speed / 60) + " mins", "value", (int) (m / speed)),
                "start_location", point(from), "end_location", point(to), "steps", steps);
        return o("status", "OK", "routes", arr(o("summary", "", "legs", arr(leg), "overview_polyline", o("points", polyline(from, turn, to)))));
    }

    private static JsonObject step(String html, String maneuver, double[] from, double[] to, double speed) {
        double m = dist(from[0], from[1], to[0], to[1]) * 1000;
        // travel_mode is always DRIVING, even for walking requests, where the Directions API
        // reports WALKING; walking only changes the speed used for durations.
        JsonObject s = o("html_instructions", html, "distance", o("text", (int) m + " m", "value", (int) m),
                "duration", o("text", (int) Math.ceil(m / speed / 60) + " mins", "value", (int) (m / speed)),
                "start_location", point(from), "end_location", point(to), "polyline", o("points", polyline(from, to)), "travel_mode", "DRIVING");
        if (maneuver != null) {
            s.addProperty("maneuver", maneuver);
        }
        return s;
    }

    private static JsonObject point(double[] p) {
        return o("lat", p[0], "lng", p[1]);
    }

    /** Google's encoded polyline: per point the lat and lng deltas in 1e-5 degrees, zig-zag signed, in 5-bit chunks + 63. */
    private static String polyline(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long[] last = {0, 0};
        for (double[] p : points) {
            for (int k = 0; k < 2; k++) {
                long v = Math.round(p[k] * 1e5), d = v - last[k];
                last[k] = v;
                d = d < 0 ? ~(d << 1) : d << 1;
                while (d >= 0x20) {
                    sb.append((char) ((0x20 | (d & 0x1f)) + 63));
                    d >>= 5;
                }
                sb.append((char) (d + 63));
            }
        }
        return sb.toString();
    }

    private JsonElement answer(String p) {
        JsonObject s;
        JsonArray a;
        switch (p) {
            case "ConfigurationService/GetVersion":
                s = mSeed.getAsJsonObject("version").deepCopy();
                if (version != null) {
                    s.addProperty("version", version);
                }
                return s;
            case "ConfigurationService/GetCopysLanguages":
                if (num(f("version")) > 0 && num(f("version")) >= num(str(mDict, "version"))) {
                    return o("status", o("code", "TIENES ULTIMA VERSION"));
                }
                s = mDict.deepCopy();
                s.addProperty("locale", mLang);
                return o("status", o("code", "OK"), "dictionary", s);
            case "ConfigurationService/GetLanguages":
                return o("status", 1, "languages", seed("languages"));
            case "ConfigurationService/StatusNotifications":
                return st(priv().get("notifState").getAsInt());
            case "ConfigurationService/ChageStatusNotification":
                priv().addProperty("notifState", f("state").equals("true") ? 1 : 0);
                return st(1);

            case "UserService/Register":
                return register();
            case "UserService/LogIn":
                return login();
            case "UserService/LogOut":
            case "UserService/GetData":
                return o("status", 1, "user", userOut(me()));
            case "UserService/Modify":
                s = by("alias", f("alias"));
                if (f("alias").isEmpty() || (s != null && s != me())) {
                    return st(-1);
                }
                me().addProperty("alias", f("alias"));
                return o("status", 1, "user", userOut(me()));
            case "UserService/ModifyPassword":
                if (!str(me(), "password").equals(f("oldPassword"))) {
                    return st(-1);
                }
                me().addProperty("password", f("newPassword"));
                return st(1);
            case "UserService/ForgotPassword":
                return st(by("alias", f("identificator")) != null || by("email", f("identificator")) != null ? 1 : -1);
            case "UserService/InfoPermission":
                a = new JsonArray();
                for (JsonObject u : mUsers) {
                    if (str(u, "friendAlias").equalsIgnoreCase(str(me(), "alias"))) {
                        a.add(str(u, "alias"));
                    }
                }
                return o("status", 1, "userPermission", o("typePermission", me().get("typePermission").getAsInt(),
                        "friendsToGreen", String.valueOf(Math.max(0, 3 - a.size())), "friendsToWhite", String.valueOf(Math.max(0, 10 - a.size())), "friends", a));
            case "UserService/RegisterByFriend":
                s = by("alias", f("friendAlias"));
                if (s == null || s == me()) {
                    return st(-1);
                }
                me().addProperty("friendAlias", str(s, "alias"));
                return st(1);
            case "UserService/JourneyRegister":
                mine("journeys").add(mBody.deepCopy());
                return st(1);
            case "UserService/InfoBlueTooth":
                priv().addProperty("bluetooth", f("bluetooth"));
                return st(1);

            case "GloveBoxService/GetVehicles":
                return o("status", 1, "vehicles", mine("vehicles"));
            case "GloveBoxService/RegisterVehicle":
            case "GloveBoxService/UpdateVehicle":
                return saveVehicle(p.endsWith("RegisterVehicle"));
            case "GloveBoxService/DeleteVehicle":
                remove(mine("vehicles"), "idVehicle", f("idVehicle"));
                remove(mine("insurances"), "idVehicle", f("idVehicle"));
                if (find(mine("vehicles"), "myDefault", "1") == null && mine("vehicles").size() > 0) {
                    mine("vehicles").get(0).getAsJsonObject().addProperty("myDefault", 1);
                }
                return o("status", 1, "vehicles", mine("vehicles"));
            case "VehicleService/MyDefaultVehicle":
                if (vehicle(f("idVehicle")) == null) {
                    return st(0);
                }
                for (JsonElement e : mine("vehicles")) {
                    e.getAsJsonObject().addProperty("myDefault", str(e.getAsJsonObject(), "idVehicle").equals(f("idVehicle")) ? 1 : 0);
                }
                return st(1);
            case "GloveBoxService/GetVersions":
                return o("status", 1, "versions", seed("versions"));
            case "GloveBoxService/GetPowers":
                return o("status", 1, "powers", seed("powers"));
            case "GloveBoxService/GetVehiclesInsurance":
                return o("status", 1, "vehicles", insurances());
            case "GloveBoxService/RegisterUpdateInsurance":
                if (vehicle(f("idVehicle")) == null) {
                    return st(0);
                }
                remove(mine("insurances"), "idVehicle", f("idVehicle"));
                mine("insurances").add(mBody.deepCopy());
                return st(1);
            case "GloveBoxService/DeleteInsurance":
                remove(mine("insurances"), "idVehicle", f("idVehicle"));
                return o("status", 1, "vehicles", insurances());
            case "GloveBoxService/GetDataUser":
                s = me();
                return o("status", 1, "user", o("name", str(s, "name"), "surname", str(s, "surname"), "nif", str(s, "nif"), "zip", str(s, "zip"),
                        "year", str(s, "year"), "gender", entry("gender", "idGender", str(s, "idGender")),
                        "yearsCarnetType", entry("yearsCarnetType", "idYearCarnetType", str(s, "yearsCarnet")),
                        "pointsCarnet", entry("pointsCarnet", "idPointCarnet", str(s, "idPointsCarnet"))));
            case "GloveBoxService/UpdateDataUser":
                for (String k : new String[]{"name", "surname", "idGender", "nif", "zip", "year", "yearsCarnet", "idPointsCarnet"}) {
                    me().addProperty(k, f(k));
                }
                completed();
                return o("status", 1, "vehicles", mine("vehicles"));

            case "VehicleService/PositionVehicle":
                s = vehicle(f("idVehicle"));
                if (s == null) {
                    return st(0);
                }
                s.addProperty("positioned", true);
                s.addProperty("xCoordinate", x());
                s.addProperty("yCoordinate", y());
                remove(shared("sites"), "idSite", f("idSite"));
                return st(1);
            case "VehicleService/RemovePositionVehicle":
                s = vehicle(f("idVehicle"));
                if (s == null) {
                    return st(0);
                }
                if (!s.get("positioned").getAsBoolean()) {
                    return o("status", 1, "userPoint", userPoint(0));
                }
                s.addProperty("positioned", false);
                shared("sites").add(o("idSite", ++mSeq, "xCoordinate", x() != 0 ? x() : s.get("xCoordinate").getAsDouble(),
                        "yCoordinate", y() != 0 ? y() : s.get("yCoordinate").getAsDouble(), "brand", str(s.getAsJsonObject("brand"), "brand"),
                        "model", f("model"), "type", 1, "alias", str(me(), "alias"), "minutes", num(f("minutes")), "idLevel", me().get("idLevel").getAsInt()));
                return o("status", 1, "userPoint", userPoint(5));

            case "SiteService/GetSites":
                return sites();
            case "SiteService/OccupySite":
                me();
                remove(shared("sites"), "idSite", f("idSite"));
                return o("status", 1, "userPoint", userPoint(2));
            case "SiteService/AutoRegisterSite":
                shared("sites").add(o("idSite", ++mSeq, "xCoordinate", x(), "yCoordinate", y(), "type", 1, "alias", str(mUser, "alias"), "minutes", 0, "idLevel", 1));
                return st(1);
            case "SiteService/ConsultRoute":
                if (find(shared("sites"), "idSite", f("idSite")) == null) {
                    return st(0);
                }
                mine("routes").add(o("idSite", f("idSite"), "day", now().substring(0, 10)));
                return st(1);
            case "SiteService/WazyRoutesAvailable":
                // three in-app routes a day: the sites consulted today
                return st(where(mine("routes"), "day", now().substring(0, 10), true).size() <= 3 ? 1 : 0);
            case "CampaignService/InterestWithPoi":
            case "ServicesService/CheckWhichPoints":
            case "ServicesService/PulseAppraiser":
            case "ServicesService/SolicitudeHelp":
                return st(1);
            case "SiteService/ParkingDetail":
                s = find(seed("parkings"), "idParking", f("idParking"));
                return s == null ? st(0) : o("status", 1, "parking", s);
            case "SiteService/PetrolStationDetail":
                s = find(seed("petrolStations"), "idPetrolStation", f("idPetrolStation"));
                if (s == null) {
                    return st(0);
                }
                s = s.deepCopy();
                if (mUser != null) {
                    s.add("discount", find(mine("discounts"), "typePetrolStation", str(s, "type")));
                }
                return o("status", 1, "petrolStation", s);

            case "SiteService/RegisterSitePremium":
            case "SiteService/SearchSitePremium":
                return premium(p.endsWith("RegisterSitePremium"));
            case "SiteService/GetSitesPremium":
                a = withChat(near(where(shared("offers"), "owner", mUser == null ? "" : myId(), false), 20), "idSitePremium");
                JsonArray req = withChat(near(where(shared("requests"), "owner", mUser == null ? "" : myId(), false), 20), "idSitePremiumSearch");
                return o("status", a.size() + req.size() > 0 ? 1 : 2, "sitesOffered", a, "sitesRequested", req);
            case "SiteService/GetSitePremiumMaps":
                return o("status", 1, "sitePremiumMaps", seed("premiumMaps"));
            case "SiteService/GetOfferedSites":
            case "SiteService/GetRequestedSites":
                a = where(shared(p.contains("Offered") ? "offers" : "requests"), "owner", myId(), true);
                s = a.size() == 0 ? null : a.get(0).getAsJsonObject();
                return o("status", 1, "coordinates", s == null ? null : o("xCoordinate", s.get("xCoordinate"), "yCoordinate", s.get("yCoordinate")), "sites", a);
            case "SiteService/DeleteOfferedSite":
                s = find(where(shared("offers"), "owner", myId(), true), "idSitePremium", f("idSitePremium"));
                shared("offers").remove(s);
                closeChats(s, "idSitePremium");
                return st(s == null ? 0 : 1);
            case "SiteService/DeleteRequestedSite":
                s = find(where(shared("requests"), "owner", myId(), true), "idSitePremiumSearch", f("idSitePremiumSearch"));
                shared("requests").remove(s);
                closeChats(s, "idSitePremiumSearch");
                return st(s == null ? 0 : 1);
            case "SiteService/InterestedSitePremium":
                return interest("offers", "idSitePremium");
            case "SiteService/InterestedOfferSite":
                return interest("requests", "idSitePremiumSearch");
            case "SiteService/GetChats":
                JsonArray sales = myChats(true), res = myChats(false);
                int upd = 0;
                for (JsonElement e : sales) {
                    upd += e.getAsJsonObject().get("updates").getAsInt();
                }
                for (JsonElement e : res) {
                    upd += e.getAsJsonObject().get("updates").getAsInt();
                }
                return o("status", 1, "updates", upd, "chatsSales", sales, "chatsReservations", res);
            case "SiteService/DeleteChat":
                s = chat();
                shared("chats").remove(s);
                return st(s == null ? 0 : 1);
            case "SiteService/DetailChatSitePremium":
                return chatDetail(true);
            case "SiteService/DetailChatOfferSite":
                return chatDetail(false);
            case "SiteService/ExitChatOfferSite":
            case "SiteService/ExitChatSitePremium":
                // the user left the chat screen: offline since now (each path serves its own kind of chat)
                s = chat();
                if (s == null || !str(s, "typeSite").equals(p.endsWith("SitePremium") ? "SitePremium" : "SitePremiumSearch")) {
                    return st(0);
                }
                s.addProperty("in_" + myId(), false);
                s.addProperty("left_" + myId(), now());
                return st(1);
            case "SiteService/SendMessageSitePremium":
            case "SiteService/SendMessageOfferSite":
                return sendMessage();

            case "AlertService/SendAlert":
                s = o("idAlert", ++mSeq, "idAlertType", f("idAlertType"), "message", f("message"), "plate", f("plate"), "xCoordinate", x(), "yCoordinate", y(),
                        "alias", str(me(), "alias"), "idLevel", me().get("idLevel").getAsInt(), "minutes", 0, "owner", myId());
                if (!f("plate").isEmpty()) {
                    JsonObject to = null;
                    for (JsonObject u : mUsers) {
                        for (JsonElement v : mine(u, "vehicles")) {
                            to = samePlate(f("plate"), str(v.getAsJsonObject().getAsJsonObject("plate"), "numberPlate")) ? u : to;
                        }
                    }
                    if (to == null) {
                        return st(-1);
                    }
                    notify(to, me(), "", str(s, "idAlert"), f("idAlertType"), f("message"), f("plate"));
                }
                shared("alerts").add(s);
                return st(1);
            case "AlertService/DetailAlert":
                s = find(shared("alerts"), "idAlert", f("idAlert"));
                if (s == null) {
                    return st(0);
                }
                return o("status", 1, "alert", o("idAlert", s.get("idAlert"), "message", s.get("message"), "xCoordinate", s.get("xCoordinate"),
                        "yCoordinate", s.get("yCoordinate"), "user", o("alias", s.get("alias")), "alertType", o("idAlertType", num(str(s, "idAlertType")),
                        "alertType", catalogue("listAlertType", "idAlertType", str(s, "idAlertType"), "alertType"))));
            case "NotificationService/GetNotificationsByUser":
                return o("status", 1, "notifications", mine("notifications"));
            case "NotificationService/GetConversation":
                return o("status", 1, "notifications", where(mine("notifications"), "idNotificationOrigin", f("idNotificationOrigin"), true));
            case "NotificationService/NotificationRead":
                s = find(where(where(mine("notifications"), "table", f("table"), true), "type", f("type"), true), "idNotification", f("idNotification"));
                if (s != null) {
                    s.addProperty("read", true);
                }
                return st(s == null ? 0 : 1);
            case "NotificationService/DeleteNotification":
                s = find(mine("notifications"), "idNotification", f("idNotification"));
                mine("notifications").remove(s);
                return st(s == null ? 0 : 1);
            case "NotificationService/ReplyMessage":
                s = find(mine("notifications"), "idNotificationOrigin", f("idNotificationOrigin"));
                JsonObject to = s == null ? null : findUser(str(s, "from"));
                if (to == null) {
                    return st(0);
                }
                notify(to, me(), f("idNotificationOrigin"), str(s, "idAlert"), str(s, "idAlertType"), f("message"), str(s, "vehicleText"));
                notify(me(), me(), f("idNotificationOrigin"), str(s, "idAlert"), str(s, "idAlertType"), f("message"), str(s, "vehicleText"))
                        .addProperty("read", true);
                return st(1);

            case "PaymentService/GetCreditCards":
                return o("status", 1, "creditCards", mine("cards"));
            case "PaymentService/MyCreditCard":
                for (JsonElement e : mine("cards")) {
                    e.getAsJsonObject().addProperty("myDefault", str(e.getAsJsonObject(), "idCard").equals(f("idCard")) ? 1 : 0);
                }
                return o("status", 1, "creditCards", mine("cards"));
            case "PaymentService/DeleteCreditCard":
                s = find(mine("cards"), "idCard", f("idCard"));
                mine("cards").remove(s);
                return o("status", s == null ? -3 : 1, "creditCards", mine("cards"));
            case "PaymentService/RegisterCreditCard":
                me();
                return tpv("0");
            case "PaymentService/FuelPayment":
            case "ServicesService/ITVPayment":
            case "ServicesService/PenaltyPayment":
            case "ServicesService/WarrantyContract":
                me();
                return tpv(f("price", "idProduct"));
            case "PaymentService/GetMovements":
                return o("status", 1, "movements", mine("movements"));
            case "PaymentService/RegisterUpdateBilling":
                s = mBody.deepCopy();
                JsonObject prov = null;
                for (JsonElement e : mConf.getAsJsonArray("countries").get(0).getAsJsonObject().getAsJsonArray("provinces")) {
                    prov = num(str(e.getAsJsonObject(), "idProvince")) == num(f("idProvince")) ? e.getAsJsonObject() : prov;
                }
                JsonObject loc = prov == null ? null : find(prov.getAsJsonArray("locations"), "idLocation", f("idLocation"));
                s.add("country", o("provinces", prov == null ? null : arr(o("idProvince", str(prov, "idProvince"), "name", str(prov, "name"),
                        "locations", loc == null ? null : arr(loc)))));
                priv().add("billing", s);
                // fall through
            case "PaymentService/GetBilling":
                s = priv().getAsJsonObject("billing");
                return o("status", 1, "billing", s);

            case "ServicesService/GetServices":
                return services();
            case "ServicesService/GetNews":
                return o("status", 1, "news", seed("news"));
            case "ServicesService/GetLinkComparator":
                return o("status", 1, "link", mSeed.get("loanLink"));
            case "ServicesService/UpdateDiscount":
                remove(mine("discounts"), "typePetrolStation", f("typePetrolStation"));
                mine("discounts").add(o("typePetrolStation", f("typePetrolStation"), "typeDiscount", f("typeDiscount"), "discount", f("discount")));
                return st(1);
            case "ServicesService/DeleteDiscount":
                remove(mine("discounts"), "typePetrolStation", f("typePetrolStation"));
                return st(1);
            case "ServicesService/ComparePetrolStations":
                a = new JsonArray();
                for (JsonElement e : near(seed("petrolStations"), f("distance").isEmpty() ? 1e9 : dbl(f("distance")))) {
                    s = e.getAsJsonObject();
                    String price = str(s.getAsJsonObject("prices"), f("fuelType"));
                    if (!price.isEmpty() && (f("filterBrandPetrol").isEmpty() || f("filterBrandPetrol").toUpperCase().contains(str(s, "type")))) {
                        s.addProperty("price", price);
                        s.addProperty("priceOriginal", price);
                        a.add(s);
                    }
                }
                return o("status", 1, "dateUpdate", now(), "petrolStations", f("order").equals("1") ? sortBy(a, "price") : a);
            case "ServicesService/GetITVs":
            case "ServicesService/CompareITVs":
                a = new JsonArray();
                for (JsonElement e : near(seed("itvs"), f("distance").isEmpty() ? 1e9 : dbl(f("distance")))) {
                    s = e.getAsJsonObject();
                    JsonArray pr = s.getAsJsonArray("products");
                    JsonObject prod = f("productType").isEmpty() ? pr.get(0).getAsJsonObject() : find(pr, "idProduct", f("productType"));
                    if (prod != null) {
                        s.addProperty("price", str(prod, "price"));
                        a.add(s);
                    }
                }
                return o("status", 1, "itvs", f("order").equals("1") ? sortBy(a, "price") : a);
            case "ServicesService/ITVDetail":
                s = find(seed("itvs"), "idITV", f("idITV"));
                return s == null ? st(0) : o("status", 1, "itv", s);
            case "ServicesService/ParkingNearBy":
                a = near(where(seed("parkings"), "payParking", "1", true), 2);
                return a.size() == 0 ? st(-1) : o("status", 1, "parking", a.get(0));
            case "ServicesService/CompareParkingsGS":
                return o("status", 1, "parkings", near(where(seed("parkings"), "payParking", "1", true), 20));
            case "ServicesService/CompareParkings":
                a = near(seed("parkings"), f("distance").isEmpty() ? 1e9 : dbl(f("distance")));
                return o("status", 1, "parkings", f("order").equals("1") ? sortBy(a, "price") : a);
            case "ServicesService/CheckForPayment":
                // the car chosen for car parks in the user's garage data
                s = find(mine("vehicles"), "myDefaultGS", "1");
                return o("status", 1, "allowPayment", allowPayment(), "plate", s == null ? "" : str(s.getAsJsonObject("plate"), "numberPlate"));
            case "ServicesService/ReserveGS":
                if (allowPayment() != 1) {
                    return st(allowPayment());
                }
                s = find(seed("parkings"), "idParking", f("idParking"));
                priv().add("reserve", o("parking", s, "floor", "-1", "place", "12", "code", String.valueOf(100000 + ++mSeq), "since", System.currentTimeMillis()));
                return o("status", 1, "floor", "-1", "place", "12", "code", str(priv().getAsJsonObject("reserve"), "code"));
            case "ServicesService/CheckReserve":
                s = priv().getAsJsonObject("reserve");
                if (s == null) {
                    return st(2);
                }
                return o("status", 1, "parking", s.get("parking"), "floor", s.get("floor"), "place", s.get("place"), "code", s.get("code"),
                        "timeGarage", (int) ((System.currentTimeMillis() - s.get("since").getAsLong()) / 1000));
            case "ServicesService/ExitGS":
                s = priv().getAsJsonObject("reserve");
                if (s == null) {
                    return st(0);
                }
                priv().remove("reserve");
                return o("status", 1, "code", str(s, "code"), "price", "0,00 €");
            case "ServicesService/UserDataGS":
                return o("status", 1, "user", userOut(me()), "vehicles", mine("vehicles"), "creditCards", mine("cards"));
            case "ServicesService/UpdateUserDataGS":
                priv().add("garage", mBody.deepCopy());
                for (String k : new String[]{"name", "nif", "email", "phone"}) {
                    if (!f(k).isEmpty()) {
                        me().addProperty(k, f(k));
                    }
                }
                for (JsonElement e : mine("vehicles")) {
                    e.getAsJsonObject().addProperty("myDefaultGS", str(e.getAsJsonObject(), "idVehicle").equals(f("idVehicle")) ? 1 : 0);
                }
                return o("status", 1, "allowPayment", allowPayment(), "plate", "");

            case "ServicesService/CheckUserWithPolicies":
            case "ServicesService/InfoCompareInsurance":
                s = defaultVehicle();
                String idv = f("idVehicle").isEmpty() && s != null ? str(s, "idVehicle") : f("idVehicle");
                return o("status", 1, "quickPolicies", activated("2", idv) ? 0 : 1, "insuranceInfoBasic", info(idv));
            case "ServicesService/CompareInsurance":
                return activate("2", f("idVehicle"));
            case "ServicesService/GetPolicies":
                return mSeed.get("policies");
            case "ServicesService/CallBackPolicies":
                mine("callbacks").add(mBody.deepCopy());
                return st(1);
            case "ServicesService/CheckUserPenaltiesActive":
                return o("status", 1, "quickPenalties", mine("activations").toString().contains("\"4:") ? 0 : 1);
            case "ServicesService/ActivePenalties":
                for (JsonElement e : mine("vehicles")) {
                    if (samePlate(f("plate"), str(e.getAsJsonObject().getAsJsonObject("plate"), "numberPlate"))) {
                        return activate("4", str(e.getAsJsonObject(), "idVehicle"));
                    }
                }
                // a plate not yet in the glove box is registered with it (-1: another user's plate)
                s = saveVehicle(true);
                return s.has("vehicle") ? activate("4", str(s.getAsJsonObject("vehicle"), "idVehicle")) : st(-1);
            case "ServicesService/GetPenalties":
                s = vehicle(f("idVehicle"));
                a = new JsonArray();
                if (s != null && activated("4", f("idVehicle"))) {
                    for (JsonElement e : seed("penalties")) {
                        a.add(e.getAsJsonObject().deepCopy());
                        a.get(a.size() - 1).getAsJsonObject().addProperty("numberPlate", str(s.getAsJsonObject("plate"), "numberPlate"));
                    }
                }
                return o("status", 1, "penalties", a);
            case "ServicesService/InfoLegalAssistance":
                return o("status", 1, "quickLegalAssistance", contracted("1", f("idVehicle")) ? 1 : 0, "legalAssistanceInfoBasic", info(f("idVehicle")));
            case "ServicesService/ActiveLegalAssistance":
            case "ServicesService/ActiveWarranty":
                for (String k : new String[]{"name", "surname", "nif", "zip", "idGender", "phone"}) {
                    if (!f(k).isEmpty()) {
                        me().addProperty(k, f(k));
                    }
                }
                completed();
                return activate(p.endsWith("Warranty") ? "5" : "1", f("idVehicle"));
            case "ServicesService/LegalAssistanceContract":
                return contract("1", f("idVehicle"));
            case "ServicesService/LegalAssistanceGetPolicy":
                return o("status", 1, "legalAssistancePolicy", mSeed.get("legalPolicy"));
            case "ServicesService/InfoWarranty":
                return o("status", 1, "warrantyInfoBasic", info(f("idVehicle")));
            case "ServicesService/InfoWarrantyForm":
                return o("status", 1, "warrantyInfoForm", o("name", str(me(), "name"), "email", str(me(), "email"), "phone", str(me(), "phone"), "zip", str(me(), "zip")));
            case "ServicesService/WarrantySendForm":
                mine("warrantyForms").add(mBody.deepCopy());
                return st(1);
            case "ServicesService/WarrantyGetContract":
                return contracted("5", f("idVehicle")) ? o("status", 1, "warrantyContract", mSeed.get("warrantyContract")) : st(0);
            case "ServicesService/CheckCodeDiscount":
                // one known code, WAZY10: 10 % off
                if (!f("code").equalsIgnoreCase("WAZY10")) {
                    return o("status", -1, "payDiscount", o("statusText", "Código no válido"));
                }
                int cents = num(f("price"));
                return o("status", 1, "payDiscount", o("statusText", "Descuento WAZY10", "discount", "10",
                        "discountText", String.format(java.util.Locale.ROOT, "-%.2f€", cents / 1000.0), "totalText", String.format(java.util.Locale.ROOT, "%.2f€", cents * 0.9 / 100)));

            case "ServicesService/GetOffers":
                a = seed("offers");
                a = near(f("idSector").isEmpty() || num(f("idSector")) <= 0 ? a : where(a, "idSector", f("idSector"), true), 20);
                return o("status", a.size() > 0 ? 1 : 0, "offers", a);
            case "ServicesService/OfferDetail":
                s = find(seed("offers"), "idOffer", f("idOffer"));
                return s == null ? st(0) : o("status", 1, "offerInfoCompany", mSeed.get("company"), "offers", arr(s.get("detail")));
            case "ServicesService/OfferRedeem":
                s = find(seed("offers"), "idOffer", f("idOffer"));
                if (s == null) {
                    return st(-1);
                }
                if (dbl(f("distance")) > 150) {
                    return st(-2);
                }
                return o("status", 1, "offerDetail", s.get("detail"), "userPoint", userPoint(1));
            case "CampaignService/GetCampaigns":
                return o("status", 1, "campaigns", seed("campaigns"), "campaignsVehicle", new JsonArray(), "campaignsPersonal", seed("campaigns"));
            case "CampaignService/GetPois":
                return o("status", 1, "pois", where(seed("pois"), "idCampaign", f("idCampaign"), true));
            case "CampaignService/RedeemCode":
                s = find(seed("campaigns"), "idCampaign", f("idCampaign"));
                if (s == null) {
                    return st(0);
                }
                return o("status", 1, "code", "WZ" + (++mSeq), "fechaCad", "31/12/2030", "type", s.get("codeType").getAsInt(), "userPoint", userPoint(0));
            case "PointsService/GetLevel":
                userPoint(0);
                s = find(seed("levels"), "idLevel", str(me(), "idLevel")).deepCopy();
                s.addProperty("position", str(ranking().getAsJsonObject("myPosition"), "position"));
                return o("status", 1, "level", s);
            case "PointsService/Ranking":
                return o("status", 1, "ranking", ranking());
            case "PointsService/Share":
                return o("status", 1, "userPoint", userPoint(5));

            case "TestDrivesService/GetVehiclesTest":
                a = seed("testDrives").deepCopy();
                for (JsonElement e : a) {
                    boolean done = mUser != null && find(mine("testDrives"), "idVehicle", str(e.getAsJsonObject(), "idVehicleTest")) != null;
                    e.getAsJsonObject().addProperty("registered", done ? 1 : 0);
                }
                return o("status", 1, "vehiclesTest", a, "userTestDrive", mUser == null ? null : userOut(mUser));
            case "TestDrivesService/RegisterTestDrive":
                mine("testDrives").add(mBody.deepCopy());
                return o("status", 1, "code", "TD" + (++mSeq), "type", 3, "userPoint", userPoint(0));
            default:
                return null;
        }
    }
}
