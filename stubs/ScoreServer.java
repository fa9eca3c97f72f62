/*
 * Stand-in for the game's online services, for runs on this machine: the score server (keeps the submitted scores and
 * answers the ranked table it computes from them) and the billing service (it always answers "unpaid"). Every other
 * request, such as one sent to it as the JVM's HTTP proxy, gets 404.
 * Run: java stubs/ScoreServer.java [port]   (default 8765, on 127.0.0.1 only)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    /** table -> name -> best score */
    private static final Map<String, Map<String, Integer>> tables = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("stub services on 127.0.0.1:" + port);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static synchronized void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex);
        String body = null;
        if (ex.getRequestURI().getHost() == null) {
            if (path.equals("/scores/submit")) {
                Map<String, Integer> t = tables.computeIfAbsent(q.get("table"), k -> new HashMap<>());
                t.merge(q.get("name"), Integer.parseInt(q.get("score")), Math::max);
                body = "ok\n";
            } else if (path.equals("/scores/table")) {
                body = table(q);
            } else if (path.equals("/billing/buy")) {
                body = "unpaid\n";
            }
        }
        byte[] out = (body == null ? "not found\n" : body).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(body == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The top rows, then the rows around the asking player's own (marked "*"): "rank,name,score,flag" lines. */
    static String table(Map<String, String> q) {
        List<Map.Entry<String, Integer>> rows = new ArrayList<>(tables.getOrDefault(q.get("table"), new HashMap<>()).entrySet());
        rows.sort((a, b) -> b.getValue() - a.getValue());
        int top = Integer.parseInt(q.getOrDefault("top", "10"));
        int above = Integer.parseInt(q.getOrDefault("above", "0"));
        int below = Integer.parseInt(q.getOrDefault("below", "0"));
        int own = -1;
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).getKey().equals(q.get("name"))) own = i;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            if (i < top || (own != -1 && i >= own - above && i <= own + below)) {
                sb.append(i + 1).append(',').append(rows.get(i).getKey()).append(',').append(rows.get(i).getValue())
                  .append(',').append(i == own ? "*" : "-").append('\n');
            }
        }
        return sb.toString();
    }
}
