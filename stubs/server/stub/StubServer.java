// Stand-in for the app's server, which can't be had here: own code written from the app's request
// classes, keeping users, locations, chats, personal chats, walls and pictures in memory. It listens on
// port 80 of this machine; the JVM's hosts file (stubs/hosts) points the app's hosts at it. See the README.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
    private static HttpServer server;
    private final Map<String, Integer> asked = new ConcurrentHashMap<>();
    private volatile String heldPage, droppedPage;
    private volatile CountDownLatch held = new CountDownLatch(0);
    private volatile boolean waitedOut;

    static class User {
        String password, status = "", about = "", urlimg = "";
    }

    static class Message {
        String login, message, data, imgurl;
        boolean read;

        Message(String login, String message, String imgurl) {
            this.login = login;
            this.message = message;
            this.imgurl = imgurl;
            data = now();
        }
    }

    // the server's time, as "data" gives it
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static class Location {
        String name, koord, owner, tip;
        double lat, lng;
        List<Message> chat = new ArrayList<>();
    }

    static class Personal {
        String a, b;
        List<Message> chat = new ArrayList<>();
    }

    static class Position {
        double lat, lng;
        String data;
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Location> locations = new LinkedHashMap<>();
    private final Map<String, Personal> personal = new LinkedHashMap<>();
    private final Map<String, Position> radius = new LinkedHashMap<>();
    private final Map<String, List<Message>> walls = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private int lastId;

    // starts the stub once a JVM; where the port is taken by an earlier copy of this class, that one serves
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return;
        }
        StubServer stub = new StubServer();
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    // The tests' controls. Each test sandbox loads its own copy of this class, so they go over HTTP to
    // the copy that serves.

    // answers to page wait until letGo(), or 3 s at most, as on a slow network
    public static void hold(String page) {
        control("hold?" + page);
    }

    // requests to page are cut off unanswered until letGo(), as on a network that fails
    public static void drop(String page) {
        control("drop?" + page);
    }

    // lets the held answers go and ends the drops; true when a held answer waited its 3 s out, so that
    // its caller waited for it
    public static boolean letGo() {
        return control("letGo?").equals("true");
    }

    // how many requests to page came so far
    public static int asked(String page) {
        return Integer.parseInt(control("asked?" + page));
    }

    private static String control(String query) {
        try (InputStream in = new URL("http://127.0.0.1/stub/" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String controlled(String control, String page) {
        switch (control) {
            case "hold":
                waitedOut = false;
                held = new CountDownLatch(1);
                heldPage = page;
                return "";
            case "drop":
                droppedPage = page;
                return "";
            case "letGo":
                heldPage = droppedPage = null;
                held.countDown();
                return "" + waitedOut;
            default:
                return "" + asked.getOrDefault(page, 0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/material/imgs/")) {
            String name = path.substring("/material/imgs/".length());
            body = images.containsKey(name) ? images.get(name)
                    : name.equals("22new.png") ? Files.readAllBytes(Paths.get("stubs/server/22new.png")) : null;
        } else if (path.startsWith("/stub/")) {
            body = controlled(path.substring(6), exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
        } else if (path.substring(1).equals(droppedPage)) {
            exchange.close();
            return;
        } else {
            asked.merge(path.substring(1), 1, Integer::sum);
            CountDownLatch latch = held;
            try {
                waitedOut |= path.substring(1).equals(heldPage) && !latch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            body = answer(path.substring(1), form(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private synchronized String answer(String page, Map<String, String> f) {
        String login = f.get("login");
        switch (page) {
            case "login.php": {
                User user = users.get(login);
                if (user == null) {
                    user = new User();
                    user.password = f.get("password");
                    users.put(login, user);
                    return "{\"success\":\"Вы зарегистрированы\"}";
                }
                return user.password.equals(f.get("password")) ? "{\"success\":\"Вы вошли\"}" : "{\"error\":\"Неверный пароль\"}";
            }
            case "about.php": {
                User user = users.get(login);
                return user == null ? "" : list("chluz", row("about", user.about, "status", user.status, "urlimg", user.urlimg));
            }
            case "iz_status.php":
            case "iz_about.php":
            case "iz_url.php": {
                User user = users.get(login);
                if (user != null) {
                    if (f.containsKey("status")) user.status = f.get("status");
                    if (f.containsKey("about")) user.about = f.get("about");
                    if (f.containsKey("urlimg")) user.urlimg = f.get("urlimg");
                }
                return "";
            }
            case "save.php":
                images.put(f.get("name") + ".JPG", Base64.getMimeDecoder().decode(f.get("image")));
                return "";
            case "sozdanie.php": {
                Location location = new Location();
                location.name = f.get("name");
                location.koord = f.get("koord");
                location.lat = Double.parseDouble(f.get("lat"));
                location.lng = Double.parseDouble(f.get("lng"));
                location.owner = login;
                location.tip = f.get("loc_tip");
                locations.put("" + ++lastId, location);
                return "";
            }
            case "chluz.php": {
                List<JSONObject> rows = new ArrayList<>();
                for (Map.Entry<String, Location> e : locations.entrySet()) {
                    Location l = e.getValue();
                    if (within(l.lat, l.lng, f)) {
                        rows.add(row("koord", l.koord, "id_chat", e.getKey(), "base_name_1", l.name, "log_name", l.owner, "loc_tip", l.tip));
                    }
                }
                return rows.isEmpty() ? "" : list("chluz", rows.toArray(new JSONObject[0]));
            }
            case "chat.php": {
                Location location = locations.get(f.get("id_chat"));
                return messages(location == null ? new ArrayList<Message>() : location.chat);
            }
            case "message.php": {
                Location location = locations.get(f.get("id_chat"));
                if (location != null) {
                    location.chat.add(new Message(login, f.get("message"), f.containsKey("imgurl") ? f.get("imgurl") : ""));
                }
                return "";
            }
            case "clear_chat.php":
                if (locations.containsKey(f.get("id_chat"))) locations.get(f.get("id_chat")).chat.clear();
                return "";
            case "del_chat.php":
                locations.remove(f.get("id_chat"));
                return "";
            case "iz_name_chat.php":
                if (locations.containsKey(f.get("id_chat"))) locations.get(f.get("id_chat")).name = f.get("name");
                return "";
            case "ls_newchat.php": {
                String other = f.get("opanent");
                for (Map.Entry<String, Personal> e : personal.entrySet()) {
                    Personal p = e.getValue();
                    if ((p.a.equals(login) && p.b.equals(other)) || (p.a.equals(other) && p.b.equals(login))) {
                        return e.getKey();
                    }
                }
                Personal p = new Personal();
                p.a = login;
                p.b = other;
                personal.put("" + ++lastId, p);
                return "" + lastId;
            }
            case "ls_spisok.php": {
                List<JSONObject> rows = new ArrayList<>();
                for (Map.Entry<String, Personal> e : personal.entrySet()) {
                    Personal p = e.getValue();
                    if (p.a.equals(login) || p.b.equals(login)) {
                        String pamiat = "0";
                        for (Message m : p.chat) {
                            if (!m.read) pamiat = m.login.equals(login) ? "2" : "1";
                        }
                        rows.add(row("name_opanent", p.a.equals(login) ? p.b : p.a, "id_chat", e.getKey(), "pamiat", pamiat));
                    }
                }
                return list("chluz", rows.toArray(new JSONObject[0]));
            }
            case "ls_chat.php": {
                Personal p = personal.get(f.get("id_chat"));
                if (p == null) return messages(new ArrayList<Message>());
                for (Message m : p.chat) {
                    if (!m.login.equals(login)) m.read = true;
                }
                return messages(p.chat);
            }
            case "ls_message.php": {
                Personal p = personal.get(f.get("id_chat"));
                if (p != null) p.chat.add(new Message(login, f.get("message"), ""));
                return "";
            }
            case "radius.php": {
                if (!"1".equals(f.get("dostup"))) {
                    radius.remove(login);
                    return "";
                }
                Position me = new Position();
                me.lat = Double.parseDouble(f.get("lat"));
                me.lng = Double.parseDouble(f.get("lng"));
                me.data = now();
                radius.put(login, me);
                List<JSONObject> rows = new ArrayList<>();
                for (Map.Entry<String, Position> e : radius.entrySet()) {
                    if (!e.getKey().equals(login) && within(e.getValue().lat, e.getValue().lng, f)) {
                        rows.add(row("log_name", e.getKey(), "dostup", "1", "data", e.getValue().data));
                    }
                }
                return rows.isEmpty() ? "" : list("chluz", rows.toArray(new JSONObject[0]));
            }
            case "wall.php":
                return messages(wall(f.get("owner")));
            case "wall_message.php":
                wall(f.get("owner")).add(new Message(login, f.get("message"), ""));
                return messages(wall(f.get("owner")));
            default:
                return "";
        }
    }

    private List<Message> wall(String owner) {
        if (!walls.containsKey(owner)) walls.put(owner, new ArrayList<Message>());
        return walls.get(owner);
    }

    // whether lat, lng lies within f's "radius" km of f's "lat", "lng" (great-circle distance)
    private static boolean within(double lat, double lng, Map<String, String> f) {
        double lat2 = Math.toRadians(Double.parseDouble(f.get("lat")));
        double lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(f.get("lng")) - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h)) <= Double.parseDouble(f.get("radius"));
    }

    private static String messages(List<Message> chat) {
        JSONObject[] rows = new JSONObject[chat.size()];
        for (int i = 0; i < rows.length; i++) {
            Message m = chat.get(i);
            rows[i] = row("login", m.login, "message", m.message, "data", m.data, "imgurl", m.imgurl);
        }
        return list("employee", rows);
    }

    private static String list(String name, JSONObject... rows) {
        return new JSONObject(Collections.singletonMap(name, new JSONArray(Arrays.asList(rows)))).toString();
    }

    // a JSON object of names and values; a missing value is empty
    private static JSONObject row(String... pairs) {
        Map<String, String> object = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            object.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return new JSONObject(object);
    }
}
