/*
 * Stand-in for the events server (events.example), which can't be had here. It answers the app's
 * login request, GET /api/auth/getuserevents/email/{e-mail}, in the reply format that the app reads
 * (com.renvelix.meetingplay.gson.LoginJson), from the users and events in users.json beside it.
 */
package events;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class EventsServer implements HttpHandler {

    private static final String LOGIN_PATH = "/api/auth/getuserevents/email/";

    // e-mail -> that user's events
    private final JsonObject users;

    public EventsServer() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/events/users.json")), StandardCharsets.UTF_8);
        users = JsonParser.parseString(json).getAsJsonObject();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(LOGIN_PATH)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String email = path.substring(LOGIN_PATH.length());
        JsonElement events = users.get(email);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", events != null);
        if (events != null) {
            reply.addProperty("text", "Logged in as " + email);
            reply.add("events", events);
        } else {
            reply.addProperty("text", "No user is registered with the e-mail " + email);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves the handler on 127.0.0.1 and points this JVM's HTTP proxy settings at it. */
    public static HttpServer serve(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
