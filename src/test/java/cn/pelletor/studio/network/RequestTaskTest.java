/*
 * Checks that RequestTask passes a server's reply to ResponseCallback.onSuccess and passes
 * failures to onError. Before each test a local HTTP server starts on a free port and its address
 * is published in the "ealbum.server" system property. The posted URLs name another host, so the
 * assertions only hold if the task sends its requests to that property's address. The server
 * answers 500 for any path other than /api/get-template, and its body echoes back the
 * Authorization header the task sent.
 */
package cn.pelletor.studio.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RequestTaskTest {

    private HttpServer server;
    private final List<String> calls = new ArrayList<>();
    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onSuccess(String s) {
            calls.add("response:" + s);
        }

        @Override
        public void onError(String message) {
            calls.add("error:" + message);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean known = exchange.getRequestURI().getPath().equals("/api/get-template");
            byte[] body = ("template of " + exchange.getRequestHeaders().getFirst("Authorization"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("ealbum.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the property keeps later tests from sending to a server that has been stopped.
        System.clearProperty("ealbum.server");
    }

    private void post(String url) {
        // run() executes the request on the calling thread, so the callback has written to calls
        // by the time post returns.
        new RequestTask(null, url, new FormBody.Builder().add("template_id", "1").build(), callback).run();
    }

    @Test
    public void replyReachesOnResponse() {
        post("https://templates.example/api/get-template");
        assertEquals("[response:template of YOUR_AUTHORIZATION_TOKEN]", calls.toString());
    }

    @Test
    public void failedRequestsReachOnError() {
        post("https://templates.example/api/unknown");
        // The server is stopped between the two posts, so the second cannot connect. The expected
        // log is the 500 reported with its status code, then a generic failure message with no
        // status.
        server.stop(0);
        post("https://templates.example/api/get-template");
        assertEquals("[error:Request Failed with Error : 500, error:Request Failed]", calls.toString());
    }
}
