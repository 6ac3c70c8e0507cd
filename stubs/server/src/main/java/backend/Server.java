package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The backend replacement: a small working stand-in for the app's REST backend, which can't be had.
 * It listens on the address of the app's host resource (127.0.0.1:8080; -Dport=N or PORT changes the
 * port), keeps everything in memory (Store) and answers each path the app calls from what was stored.
 * Conventions of every path: the raw request target is read, repeated slashes collapse and a trailing
 * slash is ignored; errors are {"auth_status":"STATUS"}; no cache headers are sent.
 */
public final class Server {

    /** Answers: a String is sent as it is, a byte[] as an image, anything else as JSON. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean authenticated;
        final Handler handler;
        final int literals;

        Route(String method, String path, boolean authenticated, Handler handler) {
            this.method = method;
            this.segments = path.split("/");
            this.authenticated = authenticated;
            this.handler = handler;
            int count = 0;
            for (String segment : segments) {
                if (!segment.startsWith("{")) {
                    count++;
                }
            }
            this.literals = count;
        }
    }

    /** Dates go out as epoch milliseconds, which the app's date deserializers read in any zone. */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(date.getTime()))
            .create();

    private static int port;
    private final List<Route> routes = new ArrayList<>();

    /** The address the app reaches this server under, ending in "/". */
    public static String base() {
        return "http://localhost:" + port + "/";
    }

    /** A path that needs the access_token header of a logged-in user. */
    public void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    /** A path that anyone may call. */
    public void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    public static void main(String[] args) throws IOException {
        port = Integer.getInteger("port", Integer.parseInt(System.getenv().getOrDefault("PORT", "8080")));
        Server server = new Server();
        Accounts.register(server);
        Channels.register(server);
        Places.register(server);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("Backend replacement listening on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().toString();
        int question = target.indexOf('?');
        String path = (question < 0 ? target : target.substring(0, question)).replaceAll("/+", "/");
        path = path.replaceAll("^/|/$", "");
        String query = question < 0 ? "" : target.substring(question + 1);
        String body = read(exchange.getRequestBody());
        int status = 200;
        Object answer;
        try {
            Call call = dispatch(exchange, path, query, body);
            answer = call == null ? null : call.answer;
            if (call == null) {
                status = 404;
                answer = Failure.body("NOT_FOUND");
            }
        } catch (Failure failure) {
            status = failure.status;
            answer = Failure.body(failure.authStatus);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = Failure.body("ERROR");
        }
        byte[] out;
        String type;
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            type = Images.contentType(out);
        } else {
            String text = answer instanceof String ? (String) answer : GSON.toJson(answer);
            out = text.getBytes(StandardCharsets.UTF_8);
            type = (text.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8";
        }
        if (status != 200 || Boolean.getBoolean("verbose")) {
            System.out.println(exchange.getRequestMethod() + " /" + path + " -> " + status);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** Runs the route that fits best (the most literal segments), or answers null if none fits. */
    private Call dispatch(HttpExchange exchange, String path, String query, String body) throws Exception {
        String[] segments = path.split("/");
        Route best = null;
        for (Route route : routes) {
            if (route.method.equals(exchange.getRequestMethod()) && fits(route, segments)
                    && (best == null || route.literals > best.literals)) {
                best = route;
            }
        }
        if (best == null) {
            return null;
        }
        Call call = new Call(exchange, path, query, body);
        for (int i = 0; i < segments.length; i++) {
            if (best.segments[i].startsWith("{")) {
                call.params.put(best.segments[i].substring(1, best.segments[i].length() - 1), Call.decode(segments[i]));
            }
        }
        synchronized (Store.class) {
            if (best.authenticated) {
                call.user = Accounts.authenticate(exchange.getRequestHeaders().getFirst("access_token"));
            }
            Object answer = best.handler.handle(call);
            // Written while the lock is held: the answer may hold records that other calls change.
            call.answer = answer instanceof String || answer instanceof byte[] ? answer : GSON.toJson(answer);
        }
        return call;
    }

    private static boolean fits(Route route, String[] segments) {
        if (route.segments.length != segments.length) {
            return false;
        }
        for (int i = 0; i < segments.length; i++) {
            if (!route.segments[i].startsWith("{") && !route.segments[i].equals(segments[i])) {
                return false;
            }
        }
        return true;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
