package jp.lanmenex.rfp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the ad network's servers, which can't be reached here; not the real ad network.
 * A small HTTP server on loopback that answers the SDK's requests from the data files in stubs/:
 * /appconf with appconf.json; /ad with the ads in ads.jsonl (one a line), at most "number" of them
 * and placed at the "positions" sent; the creative image; and 200 with an empty body for /imp,
 * /click, /conv, the third-party URLs and any other GET. It prints each request it answers.
 * <p>
 * Start it from the project's root: {@code java -cp target/classes jp.lanmenex.rfp.stub.StubAdServer PORT}
 * (0: any free port).
 */
public class StubAdServer {
    /** The data files name the server by this placeholder, replaced with its own address. */
    private static final String SERVER_PLACEHOLDER = "{{server}}";
    private static final Pattern POSITION = Pattern.compile("\"position\"\\s*:\\s*-?\\d+");

    private final File dataDir = new File("stubs");
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StubAdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        StubAdServer stub = new StubAdServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        stub.start();
        System.out.println("Stand-in ad server on " + stub.baseUrl() + " (port " + stub.port() + ")");
    }

    public void start() {
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Each request answered so far, as its path and query. */
    public List<String> requests() {
        return requests;
    }

    private String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestURI().toString();
        requests.add(request);
        System.out.println(exchange.getRequestMethod() + " " + request);

        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        if ("/appconf".equals(path)) {
            body = Files.readAllBytes(new File(dataDir, "appconf.json").toPath());
        } else if ("/ad".equals(path)) {
            body = ads(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
        } else if ("/creative.png".equals(path)) {
            body = Files.readAllBytes(new File(dataDir, "creative.png").toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String ads(Map<String, String> query) throws IOException {
        String baseUrl = baseUrl();
        List<String> ads = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, "ads.jsonl").toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                ads.add(line.replace(SERVER_PLACEHOLDER, baseUrl));
            }
        }
        int count = ads.size();
        if (query.containsKey("number")) {
            count = Math.min(count, Integer.parseInt(query.get("number")));
        }
        String[] positions = null;
        if (query.containsKey("positions") && !query.get("positions").isEmpty()) {
            positions = query.get("positions").split(",");
            count = Math.min(count, positions.length);
        }

        StringBuilder items = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String ad = ads.get(i);
            if (positions != null) {
                ad = POSITION.matcher(ad).replaceFirst("\"position\":" + Integer.parseInt(positions[i].trim()));
            }
            items.append(i == 0 ? "" : ",").append(ad);
        }
        return "{\"items\":[" + items + "]}";
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
