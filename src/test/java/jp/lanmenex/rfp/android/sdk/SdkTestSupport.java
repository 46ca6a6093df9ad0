package jp.lanmenex.rfp.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.lanmenex.rfp.android.sdk.http.ImpTaskInfoCache;
import jp.lanmenex.rfp.android.sdk.http.TpImpTaskInfoCache;
import jp.lanmenex.rfp.android.sdk.util.UrlGenerator;
import jp.lanmenex.rfp.stub.StubAdServer;
import jp.lanmenex.rfp.stub.StubRequestUrlBuilderFactory;

import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in ad server once per run and brings RFP up against it. */
public final class SdkTestSupport {
    /**
     * One server for the whole run; static so it outlives each test.
     */
    private static StubAdServer stub;

    /**
     * Synchronized so two first calls cannot start two servers.
     */
    public static synchronized StubAdServer stub() throws IOException {
        if (stub == null) {
            // Port 0 lets the system pick a free port, which port() then reports.
            stub = new StubAdServer(0);
            stub.start();
        }
        return stub;
    }

    public static void pointAt(int port) {
        // Every URL the SDK builds goes to this loopback port until the next pointAt.
        UrlGenerator.setInstance(new UrlGenerator(new StubRequestUrlBuilderFactory(port)));
    }

    /** Points the SDK at the stand-in, initializes RFP, waits until it is ready and forgets earlier requests. */
    public static Context initRfp() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        pointAt(stub().port());
        // Impressions are sent only once per ad. Without clearing, the caches from earlier tests
        // would hold back this test's impressions.
        ImpTaskInfoCache.clear();
        TpImpTaskInfoCache.clear();
        RFP.init(context, "media-1");
        await(() -> RFP.isReadyForAdRequest(context));
        // Cleared after the wait, so the init's own appconf request is not counted.
        stub.requests().clear();
        return context;
    }

    /** Idles the main looper until the condition holds, for 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time; the condition may depend on background threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Robolectric runs posted main-thread work only when the looper is idled, so callbacks
            // would otherwise never fire.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The requests that the stand-in answered whose path and query start with the prefix. */
    public static List<String> requests(String prefix) throws IOException {
        List<String> found = new ArrayList<>();
        // Iterates a copy, since server threads may add requests meanwhile.
        for (String request : new ArrayList<>(stub().requests())) {
            if (request.startsWith(prefix)) {
                found.add(request);
            }
        }
        return found;
    }

    /** A loopback server that answers every request with this status and body. */
    public static HttpServer serve(final int status, final String body) throws IOException {
        return serve(exchange -> answer(exchange, status, body.getBytes(StandardCharsets.UTF_8)));
    }

    /** A loopback server that passes every request to the handler. */
    public static HttpServer serve(HttpHandler handler) throws IOException {
        // Backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    /** Sends the status and body; an empty body is sent as none. */
    public static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        // For HttpServer, -1 means no body; a length of 0 would start a chunked body instead.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
