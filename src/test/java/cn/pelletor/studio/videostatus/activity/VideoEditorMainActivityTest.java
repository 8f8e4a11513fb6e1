/*
 * Runs the main template browser under Robolectric against a local HTTP server whose address goes
 * into a system property. The categories endpoint returns two categories; the template endpoint
 * returns a page chosen from the form's cat_id and loaded_ids. The tests set categoriesStatus or
 * failPages before building the activity, then read the recorded forms and tokens. They cover tabs
 * and paging, switching category, a failed page, offline scrolling, a failed categories request
 * and starting offline. waitFor is also used by the template preview tests.
 */
package cn.pelletor.studio.videostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.fragment.VideosListFragment;

import com.pelletor.ealbum.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorMainActivityTest {

    private HttpServer server;
    /**
     * Holds the URL-decoded form of each template request, in arrival order. Copy-on-write lets
     * handler threads add while the test thread streams over it.
     */
    private final List<String> templateRequests = new CopyOnWriteArrayList<>();
    /**
     * Holds the token header of each categories request.
     */
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    /**
     * Sets the status of the categories reply. A test sets it to 500 to make that request fail.
     */
    private int categoriesStatus = 200;
    /**
     * Sets how many second-page requests (loaded_ids 1,2,3,4) answer 500 before they succeed.
     */
    private int failPages;

    @Before
    public void startServer() throws Exception {
        // Set before any activity starts, because the first test expects this value as the
        // request's token header.
        AppConfig.statusToken = "tok";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v2/get-categories-with-templates", ex -> {
            tokens.add(ex.getRequestHeaders().getFirst("token"));
            // The first category's name is URL-encoded and it carries template 9 inline. The
            // second has no templates and sorts by "top".
            reply(ex, categoriesStatus, "{\"status\":\"true\",\"data\":["
                    + "{\"id\":\"1\",\"name\":\"Love%20Songs\",\"image_url\":\"\",\"sort_by\":\"new\",\"templates\":[" + template(9) + "]},"
                    + "{\"id\":\"2\",\"name\":\"Birthday\",\"image_url\":\"\",\"sort_by\":\"top\",\"templates\":[]}]}");
        });
        server.createContext("/api/v2/get-cat-templates", ex -> {
            // The body is decoded first, so the commas in loaded_ids compare literally below.
            String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            templateRequests.add(form);
            // The count only drops on second-page requests. With failPages = 1 the first such
            // request sees 1 > 0 and fails, and later ones see 0 and succeed.
            if (form.contains("loaded_ids=1,2,3,4") && failPages-- > 0) {
                reply(ex, 500, "");
                return;
            }
            // For cat_id=2 the reply is 7 and 8 until loaded_ids holds 7, then empty. Otherwise,
            // empty loaded_ids gives 1 to 4, exactly 1,2,3,4 gives 5 and 6, and anything else
            // gives an empty page. The "&" and endsWith checks match the field anywhere in the
            // form and keep "1,2,3,4,5,6" from matching.
            String page = form.contains("cat_id=2") ? (form.contains("loaded_ids=7") ? "" : template(7) + "," + template(8))
                    : form.contains("loaded_ids=&") || form.endsWith("loaded_ids=")
                    ? template(1) + "," + template(2) + "," + template(3) + "," + template(4)
                    : form.contains("loaded_ids=1,2,3,4&") || form.endsWith("loaded_ids=1,2,3,4") ? template(5) + "," + template(6) : "";
            reply(ex, 200, "{\"status\":true,\"data\":{\"templates\":[" + page + "]}}");
        });
        server.start();
        // Points the app's requests at the local server.
        System.setProperty("ealbum.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so later tests do not inherit a stopped server's address.
        System.clearProperty("ealbum.server");
    }

    private static String template(int id) {
        // Builds one template as JSON with title "T" plus its id, 720 wide and 1280 high.
        return "{\"id\":\"" + id + "\",\"title\":\"T" + id + "\",\"thumbnail_url\":\"\",\"zip_url\":\"\",\"height\":1280,\"width\":720,\"zip\":\"t" + id + ".zip\"}";
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the main looper clock 50 ms, running delayed tasks, and sleeps 10 ms so
        // server threads can reply. After 400 rounds it returns without failing.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void loadsCategoriesAsTabsAndPagesTheirTemplates() throws Exception {
        VideoEditorMainActivity activity = Robolectric.buildActivity(VideoEditorMainActivity.class).setup().get();
        RecyclerView tabs = activity.findViewById(R.id.rvCategories);
        // Waits until the tabs have an adapter and the first template request has gone out.
        waitFor(() -> tabs.getAdapter() != null && templateRequests.size() > 0);
        assertEquals(2, tabs.getAdapter().getItemCount());
        assertEquals("tok", tokens.get(0));

        VideosListFragment fragment = (VideosListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(templateRequests.get(0).contains("cat_id=1"));
        waitFor(() -> fragment.adapter.getItemCount() == 4);
        // Scrolling far down reaches the last row, which triggers the next page.
        fragment.recyclerView.scrollBy(0, 10000);
        waitFor(() -> fragment.adapter.getItemCount() == 6);
        assertEquals(6, fragment.adapter.getItemCount());
        // Pages append in order, so the fifth item is T5.
        assertEquals("T5", fragment.templates.get(4).getName());

        // The four logged responses are the categories plus pages 1, 2 and the empty page 3.
        waitFor(() -> ShadowLog.getLogsForTag("HttpRequester Response").size() == 4); // the empty page 3 is in
        // Measuring and laying out the tab list creates the view holders that
        // findViewHolderForAdapterPosition needs.
        tabs.measure(0, 0);
        tabs.layout(0, 0, 1000, 200);
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> templateRequests.get(templateRequests.size() - 1).contains("cat_id=2"));
        assertTrue(templateRequests.get(templateRequests.size() - 1).contains("sort_by=top"));
        waitFor(() -> templateRequests.stream().anyMatch(form -> form.contains("loaded_ids=7,8")));
        // Category 2's first page is requested exactly once, so switching tabs does not refetch
        // it.
        assertEquals(1, templateRequests.stream().filter(form -> form.contains("cat_id=2") && !form.contains("loaded_ids=7")).count());
        // The list now holds only category 2's two templates.
        assertEquals(2, fragment.adapter.getItemCount());
    }

    @Test
    public void aFailedPageOrAnOfflineScrollDoesNotStopPaging() throws Exception {
        failPages = 1;
        VideoEditorMainActivity activity = Robolectric.buildActivity(VideoEditorMainActivity.class).setup().get();
        waitFor(() -> !ShadowLog.getLogsForTag("HttpRequester Error").isEmpty()); // page 2 failed
        VideosListFragment fragment = (VideosListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        fragment.recyclerView.scrollBy(0, 10000);
        // Offline, the scroll shows the dialog and sends no request.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // offline: the dialog, no request
        shadowOf(cm).setActiveNetworkInfo(network);
        // Scrolling back up with the last row still visible triggers the page load again, and this
        // time it succeeds.
        fragment.recyclerView.scrollBy(0, -10000); // back up, the last row still in view
        waitFor(() -> fragment.adapter.getItemCount() == 6);
        assertEquals(6, fragment.adapter.getItemCount());
    }

    @Test
    public void failedRequestEndsTheProgress() throws Exception {
        // The categories request fails, and the progress dialog must still close.
        categoriesStatus = 500;
        Robolectric.buildActivity(VideoEditorMainActivity.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineShowsTheNoInternetDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline before the activity starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(VideoEditorMainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Ooops!", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        // No request of either kind reached the server.
        assertTrue(templateRequests.isEmpty() && tokens.isEmpty());
    }
}
