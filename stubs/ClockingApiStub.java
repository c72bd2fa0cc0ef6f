// Stand-in for the outside servers of TimeConnector, for runs on this machine:
// the Smart Ergani API (under /smart), the Epsilon HR API (under /hr) and the update feed (/updatefile).
// Sign-in is a plain stand-in: the accounts, terminals and cards come from clocking-api.properties
// beside this file, the tokens it issues are remembered and checked. The clocking endpoints accept a
// booking only for a known terminal and card, and print each booking they accept. The update feed
// always refuses (Status 6, not authorized).
// Run: java stubs/ClockingApiStub.java [stubs/clocking-api.properties]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HttpServer context sends every path to handle, which picks a response by exact path and
 * returns 404 with "{}" for any other path. Issued access and refresh tokens live only in two
 * in-memory sets. A refresh token is removed when used, so it works once; access tokens are never
 * removed, so they stay valid for as long as the process runs, despite the expiry the Smart answer
 * announces.
 */
public class ClockingApiStub {

    static final Properties data = new Properties();
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        try (FileReader reader = new FileReader(args.length > 0 ? args[0] : "stubs/clocking-api.properties", StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        int port = Integer.parseInt(data.getProperty("port", "8090"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ClockingApiStub::handle);
        server.start();
        System.out.println("Clocking API stand-in on http://localhost:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String bearer = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
        switch (path) {
            case "/smart/api/account/login":
                if (field(body, "email").equals(data.getProperty("smart.email")) && field(body, "password").equals(data.getProperty("smart.password"))) {
                    String url2 = "http://localhost:" + data.getProperty("port", "8090") + "/smart/";
                    send(exchange, 200, smartTokens().replace("}", ",\"subscriptions\":[{\"appIdentifier\":\"CTA-0001\",\"name\":\""
                            + data.getProperty("smart.subscription") + "\",\"url2\":\"" + url2 + "\",\"status\":1}]}"));
                } else {
                    send(exchange, 401, "{\"message\":\"Λάθος στοιχεία σύνδεσης\"}");
                }
                break;
            case "/smart/api/token/validate":
            case "/hr/api/getbackendversion":
                send(exchange, tokens.contains(bearer) ? 200 : 401, "{}");
                break;
            case "/smart/api/token/refresh":
                if (refreshTokens.remove(field(body, "refreshToken"))) {
                    send(exchange, 200, smartTokens());
                } else {
                    send(exchange, 401, "{}");
                }
                break;
            case "/hr/api/signin":
                if (field(body, "username").equals(data.getProperty("hr.username")) && field(body, "password").equals(data.getProperty("hr.password"))) {
                    send(exchange, 200, hrTokens());
                } else {
                    send(exchange, 401, "{\"message\":\"Λάθος στοιχεία σύνδεσης\"}");
                }
                break;
            case "/hr/api/refreshtoken":
                if (refreshTokens.remove(field(body, "refresh"))) {
                    send(exchange, 200, hrTokens());
                } else {
                    send(exchange, 401, "{}");
                }
                break;
            case "/smart/services/clocking/api/cardFromTerminal":
                clock(exchange, bearer, body, "io", 202);
                break;
            case "/hr/card/clock":
                clock(exchange, bearer, body, "inout", 200);
                break;
            case "/updatefile":
                send(exchange, 200, "{\"Status\":6,\"Version\":\"24.03.00.05\",\"Expired\":false,"
                        + "\"ResponseDescription\":\"Not authorized to update\"}");
                break;
            default:
                send(exchange, 404, "{}");
        }
    }

    static void clock(HttpExchange exchange, String bearer, String body, String inOutField, int accepted) throws IOException {
        if (!tokens.contains(bearer)) {
            send(exchange, 401, "{}");
        } else if (!List.of(data.getProperty("terminals").split(",")).contains(field(body, "terminal"))) {
            send(exchange, 406, "{\"message\":\"Το τερματικό δεν υπάρχει\"}");
        } else if (!List.of(data.getProperty("cards").split(",")).contains(field(body, "card"))) {
            send(exchange, 406, "{\"message\":\"Ο εργαζόμενος δεν υπάρχει\"}");
        } else {
            System.out.println("Accepted booking " + exchange.getRequestURI().getPath() + ": terminal " + field(body, "terminal")
                    + ", card " + field(body, "card") + ", in/out " + field(body, inOutField) + ", at " + field(body, "dt"));
            send(exchange, accepted, "{}");
        }
    }

    static String smartTokens() {
        String jwt = issue(tokens);
        return "{\"jwt\":\"" + jwt + "\",\"jwtExpiration\":\"3600\",\"jwtRefreshToken\":\"" + issue(refreshTokens)
                + "\",\"jwtRefreshTokenExpiration\":\"86400\"}";
    }

    static String hrTokens() {
        return "{\"token\":\"" + issue(tokens) + "\",\"refresh\":\"" + issue(refreshTokens) + "\"}";
    }

    static String issue(Set<String> issued) {
        String token = UUID.randomUUID().toString();
        issued.add(token);
        return token;
    }

    /** the value of a field of a flat JSON object, or "" */
    static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|[^,}\\s]+)").matcher(json);
        if (!matcher.find()) {
            return "";
        }
        return matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
