/*
 * Serves both contexts through one handler, which parses each body as a JSON object and, holding
 * the server's lock, sends it either to the upload store or to the operation switch. Every token
 * is a random UUID kept in its own map, and each of these maps points at the same User objects. An
 * upload spends its upload token and yields a data token, which mhmdRegisterData accepts only from
 * the same user.
 */
package loco;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend, which can't be had here: the Loco API that LocoComms sends its
 * commands to (POST /loco, the JSON naming its "operation") and the data store that uploads go to
 * (POST /store/&lt;upload token&gt;/). It listens on this machine only, keeps its state in memory and
 * answers the study notifications of the data file it is started with. A refused command answers
 * HTTP 400 with errorCode and errorText.
 *
 * Run: mvn -q test-compile exec:java@server (port 8080, stubs/server/notifications.json), or
 * java loco.LocoServer PORT NOTIFICATIONS_FILE on the test class path.
 */
public class LocoServer {
    /** A registered user; its fields change as the commands ask. */
    public static class User {
        public String email, password, firstName, lastName, country;
        public boolean adult, verified;
        public JsonObject consents = new JsonObject();
    }

    private final HttpServer http;
    private final JsonArray notifications;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> verifyTokens = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, User> apiTokens = new HashMap<>();
    private final Map<String, User> uploadTokens = new HashMap<>();
    private final Map<String, JsonObject> uploads = new HashMap<>();
    private final Map<String, User> uploaders = new HashMap<>();
    private final Map<String, JsonObject> registeredConsents = new HashMap<>();

    public LocoServer(int port, String notificationsFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(notificationsFile), StandardCharsets.UTF_8)) {
            notifications = JsonParser.parseReader(reader).getAsJsonArray();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/loco", this::handle);
        http.createContext("/store/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        LocoServer server = new LocoServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("Loco stand-in listening on http://localhost:" + server.getPort() + "/loco");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized User user(String email) {
        return users.get(email);
    }

    /** The token of the verification link made for this address at registration. */
    public synchronized String verifyToken(String email) {
        for (Map.Entry<String, User> entry : verifyTokens.entrySet()) {
            if (entry.getValue().email.equals(email)) return entry.getKey();
        }
        return null;
    }

    /** What was uploaded, by data token. */
    public synchronized Map<String, JsonObject> uploads() {
        return new HashMap<>(uploads);
    }

    /** The consents registered, by data token. */
    public synchronized Map<String, JsonObject> registeredConsents() {
        return new HashMap<>(registeredConsents);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        String path = exchange.getRequestURI().getPath();
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = JsonParser.parseReader(reader).getAsJsonObject();
            synchronized (this) {
                // For "/store/abc/", the prefix is cut and the slashes are dropped, which leaves
                // "abc" as the upload token.
                reply = path.startsWith("/store/") ? store(path.substring("/store/".length()).replace("/", ""), body) : command(body);
            }
        } catch (RuntimeException e) {
            // A body that is not a JSON object, or one lacking the "data" or "data_and_consent"
            // parts that mhmdRegisterData reads, throws a runtime exception and gets error code 1.
            reply = error(1, "Malformed command: " + e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The status comes only from the presence of errorCode, so every error() reply is a 400.
        exchange.sendResponseHeaders(reply.has("errorCode") ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject command(JsonObject c) {
        String operation = text(c, "operation");
        JsonObject ok = new JsonObject();
        User user;
        switch (operation) {
            case "mhmdRegisterUser":
                String email = text(c, "email");
                if (email.isEmpty() || text(c, "password").isEmpty()) return error(10, "An email address and a password are needed");
                if (users.containsKey(email)) return error(11, "This email address is already registered");
                if (!c.has("isAdult") || !c.get("isAdult").getAsBoolean()) return error(12, "Only adults can register");
                user = new User();
                user.email = email;
                user.password = text(c, "password");
                user.firstName = text(c, "firstName");
                user.lastName = text(c, "lastName");
                user.country = text(c, "country");
                user.adult = true;
                users.put(email, user);
                String token = newToken(verifyTokens, user);
                System.out.println("Verification link for " + email + ": http://localhost:" + getPort() + "/mhmd/portal/verify/" + token);
                return ok;
            case "mhmdVerifyEmail":
                user = verifyTokens.remove(text(c, "token"));
                if (user == null) return error(20, "This verification link is not valid");
                user.verified = true;
                return ok;
            case "logon":
                user = users.get(text(c, "username"));
                if (user == null || !user.password.equals(text(c, "password"))) return error(30, "Wrong email address or password");
                String session = newToken(sessions, user);
                ok.addProperty("session", session);
                return ok;
            case "createApiToken":
                user = sessions.get(text(c, "session"));
                if (user == null) return error(31, "No such session: please log in");
                ok.addProperty("apiToken", newToken(apiTokens, user));
                return ok;
            case "deleteApiToken":
                if (apiTokens.remove(text(c, "apiToken")) == null) return error(32, "No such API token");
                return ok;
            case "mhmdChangeEmail":
                user = sessions.get(text(c, "session"));
                if (user == null) return error(31, "No such session: please log in");
                String newEmail = text(c, "email");
                if (newEmail.isEmpty() || users.containsKey(newEmail)) return error(11, "This email address can't be taken");
                users.remove(user.email);
                user.email = newEmail;
                users.put(newEmail, user);
                return ok;
            case "setPassword":
                user = sessions.get(text(c, "session"));
                if (user == null) return error(31, "No such session: please log in");
                if (!user.password.equals(text(c, "oldPassword"))) return error(40, "The old password is wrong");
                if (text(c, "password").isEmpty()) return error(10, "A password is needed");
                user.password = text(c, "password");
                return ok;
            case "mhmdUpdateUser":
                user = sessions.get(text(c, "session"));
                if (user == null) return error(31, "No such session: please log in");
                user.firstName = text(c, "firstName");
                user.lastName = text(c, "lastName");
                user.country = text(c, "country");
                return ok;
            case "updateConsents":
                user = apiTokens.get(text(c, "apiToken"));
                if (user == null) return error(32, "No such API token");
                for (Map.Entry<String, JsonElement> entry : c.entrySet()) {
                    if (!entry.getKey().equals("operation") && !entry.getKey().equals("apiToken")) {
                        user.consents.add(entry.getKey(), entry.getValue());
                    }
                }
                return ok;
            case "mhmdDeleteAccount":
                user = apiTokens.get(text(c, "apiToken"));
                if (user == null) return error(32, "No such API token");
                users.remove(user.email);
                // Every token map is cleared of this user, so old sessions and tokens stop
                // resolving once the account is gone.
                for (Map<String, User> tokens : new Map[]{verifyTokens, sessions, apiTokens, uploadTokens}) {
                    tokens.values().remove(user);
                }
                return ok;
            case "mhmdGetNotifications":
                if (!apiTokens.containsKey(text(c, "apiToken"))) return error(32, "No such API token");
                ok.add("notifications", notifications.deepCopy());
                return ok;
            case "mhmdGetUploadToken":
                user = apiTokens.get(text(c, "apiToken"));
                if (user == null) return error(32, "No such API token");
                ok.addProperty("token", newToken(uploadTokens, user));
                return ok;
            case "mhmdRegisterData":
                user = apiTokens.get(text(c, "apiToken"));
                if (user == null) return error(32, "No such API token");
                for (JsonElement item : c.getAsJsonObject("data").getAsJsonArray("data_and_consent")) {
                    JsonObject dataAndConsent = item.getAsJsonObject();
                    for (JsonElement id : dataAndConsent.getAsJsonArray("dataIds")) {
                        // The ids of an entry are all checked before any of them is registered,
                        // but entries earlier in the array stay registered if a later one is
                        // refused.
                        if (uploaders.get(id.getAsString()) != user) return error(45, "No such data: " + id.getAsString());
                    }
                    for (JsonElement id : dataAndConsent.getAsJsonArray("dataIds")) {
                        registeredConsents.put(id.getAsString(), dataAndConsent.getAsJsonObject("consent"));
                    }
                }
                return ok;
            default:
                return error(2, "Unknown operation: " + operation);
        }
    }

    private JsonObject store(String uploadToken, JsonObject data) {
        // Removing the token spends it, so a second upload with the same token gets error 50.
        User user = uploadTokens.remove(uploadToken);
        if (user == null) return error(50, "No such upload token");
        JsonObject reply = new JsonObject();
        String dataToken = UUID.randomUUID().toString();
        uploads.put(dataToken, data);
        uploaders.put(dataToken, user);
        reply.addProperty("token", dataToken);
        return reply;
    }

    private static String newToken(Map<String, User> tokens, User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private static String text(JsonObject c, String name) {
        // A missing field or a JSON null reads as "", so the isEmpty checks catch both.
        return c.has(name) && !c.get(name).isJsonNull() ? c.get(name).getAsString() : "";
    }

    private static JsonObject error(int code, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorText", text);
        return error;
    }
}
