// Stand-in for the app's web service, for running and testing the app here: a small HTTP server on
// 127.0.0.1 that answers the app's POST calls from in-memory data and serves uploaded files.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import org.json.JSONObject;

public final class StubServer {

    /** One endpoint: reads the JSON body, returns a JSONObject (sent as JSON) or byte[] (sent as a PDF). */
    public interface Handler {
        Object handle(JSONObject body) throws Exception;
    }

    private final HttpServer http;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();

    private StubServer(int port) throws IOException {
        store = new Store(Files.createTempDirectory("stubserver-uploads"));
        new AccountsApi(store).register(routes);
        new FormsApi(store).register(routes);
        new ResponsesApi(store).register(routes);
        new ReportsApi(store).register(routes);
        store.seed(new FormsApi(store));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Stops serving and deletes the upload folder. */
    public void stop() {
        http.stop(0);
        try (Stream<Path> files = Files.walk(store.uploadDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("http://127.0.0.1:" + server.port() + "/");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/webservices/")) {
                String name = path.substring("/webservices/".length());
                if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
                if (name.endsWith("/v2")) name = name.substring(0, name.length() - 3);
                Handler handler = routes.get(name);
                if (handler == null) {
                    sendJson(ex, 404, Store.obj("status", false, "msg", "Unknown service " + name));
                    return;
                }
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
                Object result;
                synchronized (store) {
                    result = handler.handle(body);
                }
                if (result instanceof byte[]) {
                    send(ex, 200, "application/pdf", (byte[]) result);
                } else {
                    sendJson(ex, 200, (JSONObject) result);
                }
            } else {
                Path file = store.uploadDir.resolve(path.substring(1)).normalize();
                if (file.startsWith(store.uploadDir) && Files.isRegularFile(file)) {
                    String type = Files.probeContentType(file);
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
                } else {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, Store.obj("status", false, "msg", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
