package stubs;

import android.net.*;

import com.sun.net.httpserver.*;

import org.java_websocket.*;
import org.java_websocket.handshake.*;
import org.java_websocket.server.*;
import org.json.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import javax.net.ssl.*;

/** Stand-in for the app's server, its image host and its chat server: small TLS servers on loopback, in memory. */
public class StubServer extends WebSocketServer {

    public static final List<String> feedback = new CopyOnWriteArrayList<>();
    public static final List<String> relayed = new CopyOnWriteArrayList<>();
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    static final Map<String, String> passwords = new ConcurrentHashMap<>();
    static final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();
    static final Set<String> favorites = ConcurrentHashMap.newKeySet();
    static final CountDownLatch bound = new CountDownLatch(1);
    static StubServer chat;

    StubServer() {
        super(new InetSocketAddress("127.0.0.2", 443));
        setReuseAddr(true);
    }

    public static synchronized void serve() throws Exception {
        if (chat == null) {
            for (int port : new int[]{8081, 443}) {
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
                server.createContext("/", port == 443 ? StubServer::picture : StubServer::api);
                server.start();
            }
            chat = new StubServer();
            chat.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(SSLContext.getDefault()));
            chat.start();
            bound.await();
        }
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static JSONObject error(String error) {
        return new JSONObject(Collections.singletonMap("error", error));
    }

    static void api(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JSONObject answer;
        try {
            answer = answer(path[4], path[path.length - 1], Uri.parse("?" + new Scanner(exchange.getRequestBody()).findWithinHorizon(".*", 0)));
        } catch (Exception e) {
            answer = error(e.toString());
        }
        send(exchange, answer.has("error") ? 400 : 200, answer.toString().getBytes());
    }

    public static JSONObject answer(String action, String name, Uri form) throws Exception {
        String username = form.getQueryParameter("username");
        String password = form.getQueryParameter("password");
        String user = tokens.get(String.valueOf(form.getQueryParameter("token")));
        String favorite = user + "/" + username;
        if (action.equals("melon_signin")) {
            if (!passwords.computeIfAbsent(username, u -> password).equals(password)) {
                return error("wrong password");
            }
            profiles.putIfAbsent(username, new JSONObject().put("username", username));
            String token = UUID.randomUUID().toString();
            tokens.put(token, username);
            return new JSONObject().put("token", token);
        } else if (action.equals("get_profile_info")) {
            return profiles.containsKey(name) ? profiles.get(name) : error("no such user");
        } else if (user == null) {
            return error("bad token");
        } else if (action.equals("profile_update")) {
            return profiles.get(user).put("bio", form.getQueryParameter("bio")).put("description", form.getQueryParameter("description"));
        } else if (action.equals("feedback_add")) {
            feedback.add(user + ": " + form.getQueryParameter("text"));
        } else if (action.equals("favorite_add")) {
            favorites.add(favorite);
        } else if (action.equals("favorite_delete")) {
            favorites.remove(favorite);
        }
        return new JSONObject().put("favorited", favorites.contains(favorite));
    }

    static void picture(HttpExchange exchange) throws IOException {
        File file = new File("stubs/pictures", exchange.getRequestURI().getPath().replaceFirst(".*/images/", ""));
        send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
    }

    @Override
    public void onStart() {
        bound.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        Uri uri = Uri.parse(socket.getResourceDescriptor());
        String user = tokens.get(String.valueOf(uri.getQueryParameter("token")));
        if (user == null) {
            socket.close(1008, "bad token");
        }
        socket.setAttachment(new String[]{user, uri.getQueryParameter("room")});
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        try {
            relay(socket.<String[]>getAttachment()[0], new JSONObject(message));
        } catch (Exception e) {
            socket.close(1003, e.toString());
        }
    }

    // a message goes with its "from" to the user it is "to", or to the other members of its "room"
    public static int relay(String from, JSONObject message) throws Exception {
        String room = message.optString("room", null);
        String to = room == null ? message.getString("to") : room;
        relayed.add(from + " to " + to + ": " + message.getString("text"));
        int sent = 0;
        for (WebSocket other : chat.getConnections()) {
            String[] them = other.getAttachment();
            if (them != null && (room == null ? to.equals(them[0]) && them[1] == null : room.equals(them[1]) && !from.equals(them[0]))) {
                other.send(message.put("from", from).toString());
                sent++;
            }
        }
        return sent;
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
    }

}
