package com.eldarex.stub;

import com.eldarex.client.model.AccountInfo;
import com.eldarex.client.model.Credentials;
import com.eldarex.client.model.ErrorInfo;
import com.eldarex.client.model.MapData;
import com.eldarex.client.model.MapDetails;
import com.eldarex.client.model.MapList;
import com.eldarex.client.model.StatusResponse;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server https://service.example (not available here): a small HTTP server
 * (the JDK's com.sun.net.httpserver) on 127.0.0.1 at an ephemeral port that keeps accounts,
 * sessions and maps in memory and answers the paths the client calls with the JSON of the
 * client's model classes. A session cookie set by login or signup identifies the account; other
 * paths without one answer a redirect to https://service.example/login/, which HttpURLConnection
 * does not follow from http, so the client sees the 302 it checks for. The licence answer grants
 * no paid plan (plan_id 0 and the app's smallest limits) and /subscription/ refuses every purchase
 * token.
 * start() also points http-request at it: requests to https://service.example go to
 * http://127.0.0.1:PORT, while the app's URLs stay as written.
 */
public final class ServiceStandIn implements HttpHandler {
    static final String SERVICE = "https://service.example";
    static final int PLAN_ID = 0, MAP_LIMIT = 5, MARKER_LIMIT = 10;
    /** err for an uploaded map without a title, and for a map the signed-in account does not have. */
    static final int NO_TITLE = 4, NO_SUCH_MAP = 52;
    private static final Pattern MAP_PATH = Pattern.compile("/m/(get_map|remove_map)/(-?\\d+)/");
    private static ServiceStandIn running;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<Integer, MapDetails> maps = new TreeMap<>();
    private int lastUserId, lastMapId;

    static final class Account {
        String email, password;
        int userid;
    }

    private ServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the stand-in once and sends the client's requests for the service to it. */
    public static synchronized ServiceStandIn start() throws IOException {
        if (running == null) running = new ServiceStandIn();
        final String local = "http://127.0.0.1:" + running.port();
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            public HttpURLConnection create(URL url) throws IOException {
                return create(url, null);
            }

            public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
                if (url.toString().startsWith(SERVICE + "/")) {
                    url = new URL(local + url.toString().substring(SERVICE.length()));
                    proxy = Proxy.NO_PROXY;
                }
                return (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
            }
        });
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String sid = sessionId(ex);
        Account user = sid == null ? null : sessions.get(sid);
        Matcher mapPath = MAP_PATH.matcher(path);
        if (path.equals("/m/login/") || path.equals("/m/signup/")) {
            Credentials c = gson.fromJson(body, Credentials.class);
            Account a = c == null || c.email == null ? null : accounts.get(c.email);
            ErrorInfo answer = new ErrorInfo();
            if (path.equals("/m/login/") && (a == null || !a.password.equals(c.password))) {
                answer.err = 1;
                answer.message = "Incorrect email and/or Password";
            } else if (path.equals("/m/signup/") && (c == null || c.email == null || c.password == null)) {
                answer.err = 2;
                answer.message = "Email and password are required";
            } else if (path.equals("/m/signup/") && a != null) {
                answer.err = 3;
                answer.message = "This email is already registered";
            } else {
                if (a == null) {
                    a = new Account();
                    a.email = c.email;
                    a.password = c.password;
                    a.userid = ++lastUserId;
                    accounts.put(a.email, a);
                }
                sid = UUID.randomUUID().toString();
                sessions.put(sid, a);
                ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + sid + "; Path=/");
            }
            send(ex, 200, answer);
        } else if (path.equals("/logout")) {
            sessions.remove(sid);
            send(ex, 200, new StatusResponse());
        } else if (user == null) {
            ex.getResponseHeaders().set("Location", SERVICE + "/login/");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else if (path.startsWith("/account_data/")) {
            AccountInfo info = new AccountInfo();
            info.err = 0;
            info.userid = user.userid;
            info.plan_id = PLAN_ID;
            info.plan_name = "Free";
            info.maplimit = MAP_LIMIT;
            info.markerlimit = MARKER_LIMIT;
            send(ex, 200, info);
        } else if (path.equals("/subscription/")) {
            ErrorInfo refused = new ErrorInfo();
            refused.err = 1;
            refused.message = "Purchase token not accepted";
            send(ex, 402, refused);
        } else if (path.equals("/m/get_maps/")) {
            MapList list = new MapList();
            list.err = 0;
            list.maps = new ArrayList<>();
            for (MapDetails m : maps.values()) {
                if (m.author_id != user.userid) continue;
                MapList.MapSummary s = list.new MapSummary();
                s.mid = m.mid;
                s.chid = m.chid;
                s.title = m.title;
                s.desc = m.desc;
                s.author = m.author;
                s.is_owner = true;
                s.created_at = m.created_at;
                s.updated_at = m.updated_at;
                list.maps.add(s);
            }
            send(ex, 200, list);
        } else if (mapPath.matches()) {
            MapDetails m = maps.get(Integer.valueOf(mapPath.group(2)));
            boolean owned = m != null && m.author_id == user.userid;
            if (owned && mapPath.group(1).equals("remove_map")) maps.remove(m.mid);
            StatusResponse status = new StatusResponse();
            status.err = owned ? 0 : NO_SUCH_MAP;
            send(ex, 200, mapPath.group(1).equals("remove_map") || !owned ? status : m);
        } else if (path.equals("/m/sync_map/")) {
            send(ex, 200, syncMap(gson.fromJson(body, MapData.class), user));
        } else {
            send(ex, 404, new StatusResponse());
        }
    }

    /**
     * Applies an uploaded map (a new one while the account is below its map limit): ch 1 items take
     * the place of their old copy, ch 2 items are removed. A map without a title is refused.
     */
    private MapDetails syncMap(MapData up, Account user) {
        MapDetails m = maps.get(up.mid);
        int count = 0;
        for (MapDetails each : maps.values()) if (each.author_id == user.userid) count++;
        boolean untitled = up.title == null || up.title.trim().isEmpty();
        boolean missing = up.mid != -1 && (m == null || m.author_id != user.userid);
        if (untitled || missing || up.mid == -1 && count >= MAP_LIMIT) {
            MapDetails refused = new MapDetails();
            refused.mid = up.mid;
            refused.title = up.title;
            refused.err = untitled ? NO_TITLE : missing ? NO_SUCH_MAP : 51;
            return refused;
        } else if (up.mid == -1) {
            m = new MapDetails();
            m.mid = ++lastMapId;
            m.author = m.last_modifier_author = user.email;
            m.author_id = user.userid;
            m.is_owner = m.can_edit = true;
            m.created_at = up.created_at;
            m.figures = new ArrayList<>();
            m.groups = new ArrayList<>();
            m.notes = new ArrayList<>();
            m.events = new ArrayList<>();
            m.tasks = new ArrayList<>();
            m.photos = new ArrayList<>();
            m.contacts = new ArrayList<>();
            maps.put(m.mid, m);
        }
        m.title = up.title;
        m.desc = up.desc;
        m.lat = up.lat;
        m.lng = up.lng;
        m.zoom = up.zoom;
        m.updated_at = up.updated_at;
        if (up.groups != null && !up.groups.isEmpty()) m.groups = up.groups;
        apply(m.figures, up.figures, f -> f.uid, f -> f.ch);
        apply(m.notes, up.notes, n -> n.uid + "/" + n.fuid, n -> n.ch);
        apply(m.events, up.events, n -> n.uid + "/" + n.fuid, n -> n.ch);
        apply(m.tasks, up.tasks, n -> n.uid + "/" + n.fuid, n -> n.ch);
        apply(m.photos, up.photos, n -> n.uid + "/" + n.fuid, n -> n.ch);
        apply(m.contacts, up.contacts, n -> n.uid + "/" + n.fuid, n -> n.ch);
        m.chid++;
        return m;
    }

    private static <T> void apply(List<T> items, List<T> changes, Function<T, String> key, Function<T, Integer> ch) {
        if (changes == null) return;
        for (T c : changes) {
            items.removeIf(i -> key.apply(i).equals(key.apply(c)));
            if (ch.apply(c) == 1) items.add(c);
        }
    }

    private static String sessionId(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sessionid")) return kv[1].replace("\"", "");
            }
        }
        return null;
    }

    private void send(HttpExchange ex, int code, Object answer) throws IOException {
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
