package br.com.lanbevio.mypush.testing;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests: an HTTP server on the address of the app's host resource (localhost:8080) that
 * answers each path as the test says and keeps the requests the app made. A path may hold "*" for
 * one segment; "//" counts as "/"; the query is not matched. Unknown paths answer 404.
 */
public class LocalBackend implements AutoCloseable {

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, List<String>> headers;

        Request(String method, String path, String query, String body, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }
    }

    private static final class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public LocalBackend() throws IOException, InterruptedException {
        server = bind();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Binds the host's port, waiting a while for another run that holds it. */
    private static HttpServer bind() throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
            } catch (java.net.BindException e) {
                if (attempt == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * Keeps the local server's one thread busy (it waits for the body of this request) until one
     * more byte is written, so that the app's requests are answered only after that.
     */
    public static Socket hold() throws Exception {
        Socket socket = new Socket("127.0.0.1", 8080);
        socket.getOutputStream().write("POST /hold HTTP/1.1\r\nHost: localhost\r\nContent-Length: 1\r\n\r\n"
                .getBytes(StandardCharsets.US_ASCII));
        socket.getOutputStream().flush();
        Thread.sleep(300);
        return socket;
    }

    /** Answers METHOD path (e.g. "POST", "/account/login") with the status and JSON body. */
    public LocalBackend answer(String method, String path, int status, String json) {
        answers.put(method + " " + path, new Answer(status, json));
        return this;
    }

    /** The last request for METHOD path (a pattern as in answer), or null. */
    public Request last(String method, String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request request = requests.get(i);
            if (request.method.equals(method) && matches(path, request.path)) {
                return request;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The raw target: a parsed URI reads "//account/login" as host "account" and path "/login".
        String path = exchange.getRequestURI().toString().replaceFirst("[?#].*$", "").replaceAll("/+", "/");
        String method = exchange.getRequestMethod();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        requests.add(new Request(method, path, exchange.getRequestURI().getQuery(),
                body.toString("UTF-8"), exchange.getRequestHeaders()));
        Answer answer = null;
        for (Map.Entry<String, Answer> entry : answers.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(method + " ") && matches(key.substring(method.length() + 1), path)) {
                answer = entry.getValue();
                break;
            }
        }
        byte[] out = (answer == null ? "{}" : answer.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : answer.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static boolean matches(String pattern, String path) {
        String[] p = pattern.split("/");
        String[] s = path.split("/");
        if (p.length != s.length) {
            return false;
        }
        for (int i = 0; i < p.length; i++) {
            if (!p[i].equals("*") && !p[i].equals(s[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on other threads and
     * are delivered through it), failing after ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
