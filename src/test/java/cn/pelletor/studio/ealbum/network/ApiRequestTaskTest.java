/*
 * Checks ApiRequestTask against a loopback server that answers ABC.json with 200 and any other
 * album path with 404. Each callback is recorded as id:body or id:error:message, so one list shows
 * both which callback fired and for which request id.
 */
package cn.pelletor.studio.ealbum.network;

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
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTaskTest {

    private HttpServer server;
    private final List<String> calls = new ArrayList<>();
    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onSuccess(int requestId, String responseBody) {
            calls.add(requestId + ":" + responseBody);
        }

        @Override
        public void onError(int requestId, String error) {
            calls.add(requestId + ":error:" + error);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body is sent with the 404 as well, so the error case is told apart by its status,
        // not by an empty reply.
        server.createContext("/creation/ealbum/", exchange -> {
            byte[] body = "{\"UniqueCode\":\"ABC\"}".getBytes(StandardCharsets.UTF_8);
            boolean known = exchange.getRequestURI().getPath().endsWith("/ABC.json");
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The URLs below name another host; the assertions expect replies from this server, which
        // the ealbum.server property names.
        System.setProperty("ealbum.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("ealbum.server");
    }

    private void post(String code, int id) {
        // run() is called directly, so the callback has fired by the time post returns.
        new ApiRequestTask(null, "https://api.photobook.example/creation/ealbum/" + code + ".json",
                new FormBody.Builder().build(), id, callback).run();
    }

    @Test
    public void replyReachesOnSuccessWithItsRequestId() {
        post("ABC", 999);
        assertEquals("[999:{\"UniqueCode\":\"ABC\"}]", calls.toString());
    }

    @Test
    public void failedRequestsReachOnError() {
        // A 404 reply is reported with its status code.
        post("XYZ", 999);
        // With the server stopped, the next request cannot connect and reports only the plain
        // failure text.
        server.stop(0);
        post("ABC", 888);
        assertEquals("[999:error:Request Failed with Error : 404, 888:error:Request Failed]", calls.toString());
    }
}
