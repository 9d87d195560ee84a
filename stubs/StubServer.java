package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own server (SIMPLE_URL), its image host and its chat server (MELON_WS_URL): one small
 * server on loopback, with users, profiles, favourites and feedback in memory and the pictures in PICTURES.
 */
public class StubServer extends WebSocketServer {

    public static final File PICTURES = new File("target/pictures");
    public static final List<String> feedback = new CopyOnWriteArrayList<>();
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    static final Map<String, String> passwords = new ConcurrentHashMap<>();
    static final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();
    static final Set<String> favorites = ConcurrentHashMap.newKeySet();
    static StubServer chat;
    final CountDownLatch bound = new CountDownLatch(1);

    StubServer() {
        super(new InetSocketAddress("127.0.0.1", 80));
        setReuseAddr(true);
    }

    public static synchronized void serve() throws Exception {
        if (chat != null) {
            return;
        }
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
        api.createContext("/", StubServer::api);
        api.start();
        // the key comes from javax.net.ssl.keyStore; the app trusts it through javax.net.ssl.trustStore
        HttpsServer images = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        images.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        images.createContext("/", StubServer::picture);
        images.start();
        chat = new StubServer();
        chat.start();
        chat.bound.await();
    }

    public static String signIn(String username, String password) throws Exception {
        return answer("melon_signin", null, query("username=" + username + "&password=" + password)).getString("token");
    }

    /** Whether the user has a chat socket open in the room, or for messages to them when room is null. */
    public static boolean isOnline(String user, String room) {
        for (WebSocket socket : chat.getConnections()) {
            String[] them = socket.getAttachment();
            if (them != null && user.equals(them[0]) && String.valueOf(room).equals(String.valueOf(them[1]))) {
                return true;
            }
        }
        return false;
    }

    static Map<String, String> query(String query) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String field : query.split("&")) {
            String[] pair = field.split("=", 2);
            fields.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
        }
        return fields;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** POST /api/1/CODE/ACTION with form fields, or GET /api/1/CODE/get_profile_info/NAME. */
    static void api(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JSONObject answer;
        try {
            answer = answer(path[4], path[path.length - 1], query(new Scanner(exchange.getRequestBody()).findWithinHorizon(".*", 0)));
        } catch (Exception e) {
            answer = error(e.toString());
        }
        send(exchange, answer.has("error") ? 400 : 200, answer.toString().getBytes("UTF-8"));
    }

    static JSONObject error(String error) {
        return new JSONObject(Collections.singletonMap("error", error));
    }

    static JSONObject answer(String action, String name, Map<String, String> form) throws Exception {
        String username = form.get("username");
        String password = form.get("password");
        String user = tokens.get(String.valueOf(form.get("token")));
        String favorite = user + "/" + username;
        if (action.equals("melon_signin")) {
            if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                return error("username and password are needed");
            } else if (!passwords.computeIfAbsent(username, u -> password).equals(password)) {
                return error("wrong password");
            }
            profiles.putIfAbsent(username, new JSONObject().put("username", username).put("bio", "").put("description", ""));
            String token = UUID.randomUUID().toString();
            tokens.put(token, username);
            return new JSONObject().put("token", token);
        } else if (action.equals("get_profile_info")) {
            return profiles.containsKey(name) ? profiles.get(name) : error("no such user");
        } else if (user == null) {
            return error("bad token");
        } else if (action.equals("profile_update")) {
            return profiles.get(user).put("bio", form.get("bio")).put("description", form.get("description"));
        } else if (action.equals("feedback_add")) {
            feedback.add(user + ": " + form.get("text"));
        } else if (action.equals("favorite_add")) {
            favorites.add(favorite);
        } else if (action.equals("favorite_delete")) {
            favorites.remove(favorite);
        } else if (!action.equals("is_favorited")) {
            return error("no such call");
        }
        return new JSONObject().put("favorited", favorites.contains(favorite));
    }

    /** GET /apps/CODE/images/FOLDER/NAME.jpg answers with PICTURES/FOLDER/NAME.jpg. */
    static void picture(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(PICTURES, path.substring(path.indexOf("/images/") + 8));
        send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
    }

    @Override
    public void onStart() {
        bound.countDown();
    }

    /** ws://chat.example/chatsocket?token=T[&room=R]: the socket is known by its user and room. */
    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        try {
            Map<String, String> fields = query(socket.getResourceDescriptor().replaceFirst(".*\\?", ""));
            String user = tokens.get(String.valueOf(fields.get("token")));
            if (user == null) {
                socket.close(1008, "bad token");
            }
            socket.setAttachment(new String[]{user, fields.get("room")});
        } catch (Exception e) {
            socket.close(1011, e.toString());
        }
    }

    /** {"to", "text", "uuid"} reaches that user as {"from", "text", "uuid"}; {"room", "text"} the room's other members. */
    @Override
    public void onMessage(WebSocket socket, String message) {
        String[] me = socket.getAttachment();
        try {
            JSONObject out = new JSONObject(message).put("from", me[0]);
            String room = out.optString("room", null);
            Object to = out.remove("to");
            for (WebSocket other : getConnections()) {
                String[] them = other.getAttachment();
                if (them != null && (room != null ? room.equals(them[1]) && !me[0].equals(them[0]) : them[0].equals(to) && them[1] == null)) {
                    other.send(out.toString());
                }
            }
        } catch (Exception e) {
            socket.close(1003, e.toString());
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
    }

}
