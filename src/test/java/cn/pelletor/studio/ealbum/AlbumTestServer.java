/*
 * Runs a loopback HTTP server on a free port and publishes its base URL through the ealbum.server
 * system property, which stop() clears again. Each request path is recorded in requests before it
 * is answered, so tests can assert what the app fetched or that it fetched nothing. albumJson
 * builds album descriptors whose music and image URLs point back at this server. storeAlbum writes
 * an album straight to disk, so a test can start with albums already present.
 */
package cn.pelletor.studio.ealbum;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The album server as the tests need it: album JSON by code (404 for a wrong one), its files (each a small JPEG), the counter. */
public class AlbumTestServer {

    /**
     * Handler threads add to this list while the test thread reads it, hence a concurrent list.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    final String base;

    public AlbumTestServer() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = new byte[0];
            int status = 404;
            // Only code ABC has an album; any other path falls through to a 404 with an empty
            // body.
            if (path.equals("/creation/ealbum/ABC.json")) {
                body = albumJson("ABC", "Wedding", "2099-01-01").getBytes(StandardCharsets.UTF_8);
                status = 200;
            } else if (path.startsWith("/files/")) {
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                // A 30 by 10 bitmap compressed to JPEG on each request, so every /files/ path, the
                // music included, returns image bytes.
                Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, page);
                body = page.toByteArray();
                status = 200;
            } else if (path.equals("/creation/services/updateAlbumDownloadCounter")) {
                body = "{}".getBytes(StandardCharsets.UTF_8);
                status = 200;
            }
            // A length of -1 tells HttpServer to send no body; 0 would instead mean a chunked
            // reply.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("ealbum.server", base);
    }

    String albumJson(String code, String title, String endDate) {
        // Images are keyed 1 and 2 with names p1.jpg and p2.jpg, and EndDate is whatever the test
        // passes in.
        return "{\"UniqueCode\":\"" + code + "\",\"ProjectTitle\":\"" + title + "\",\"SingleSided\":false,"
                + "\"EndDate\":\"" + endDate + "\",\"StudioName\":\"Studio One\",\"StudioContactNumber\":\"555123\","
                + "\"PhotographerId\":\"7\",\"MusicServer\":\"" + base + "/files/sample_music.mp3\",\"Images\":{\"1\":\"p1.jpg\",\"2\":\"p2.jpg\"},"
                + "\"ImagesServer\":{\"1\":\"" + base + "/files/p1.jpg\",\"2\":\"" + base + "/files/p2.jpg\"}}";
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("ealbum.server");
    }

    /** An album as the app leaves it on disk: <code>/<code>.json and download.json. */
    static void storeAlbum(File root, String code, String json, boolean downloaded, long modified) throws IOException {
        File folder = new File(root, code);
        folder.mkdirs();
        write(new File(folder, code + ".json"), json);
        File status = new File(folder, "download.json");
        // An album not yet downloaded is written as 1 of 2 images, which the list shows as in
        // progress.
        write(status, "{\"noifimages\":2,\"isdownloaded\":" + downloaded + ",\"totalimagesdownloaded\":"
                + (downloaded ? 2 : 1) + ",\"albumtitle\":\"Album " + code + "\",\"SingleSided\":false}");
        // The modification time is what the list test sets to control which album sorts first.
        status.setLastModified(modified);
    }

    static void write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
