/*
 * Drives StudiosListActivity against a local server at /creation/services/getStudios. The server
 * records each form body and replies with a one-studio JSON list, or with a 500 and no body when
 * the form ends in "=none". The first test goes from the first page load through the filter panel
 * to a city search, then checks the forms sent and the row shown. The second holds the first
 * page's reply on a latch until a newer search has finished, then checks that the late reply adds
 * no rows and that a failed search shows the retry toast and hides the progress view.
 */
package cn.pelletor.studio.studios;

import static cn.pelletor.studio.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelletor.ealbum.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudiosListActivityTest {

    private HttpServer server;
    /**
     * A copy-on-write list, because server threads add forms while the test thread reads them.
     */
    private final List<String> forms = new CopyOnWriteArrayList<>();
    /**
     * Released by the second test to let the held first-page reply go out; holdFirstPage is
     * volatile because server threads read it.
     */
    private final CountDownLatch firstPage = new CountDownLatch(1);
    private volatile boolean holdFirstPage;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/creation/services/getStudios", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            forms.add(form);
            // Only the first-page request, whose form ends in an empty zipcode, is held, and only
            // when the test asks for it. await blocks that handler thread until the latch is
            // counted down.
            if (holdFirstPage && form.endsWith("zipcode=")) {
                try {
                    firstPage.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            if (form.endsWith("=none")) {
                // A length of -1 sends the 500 with no response body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            byte[] body = ("{\"status\":1,\"data\":[{\"businessname\":\"Lakeside Studio\",\"name\":\"Asha Rao\","
                    + "\"contactno\":\"9800000001\",\"logo\":\"\",\"id\":\"1\",\"address\":\"12 Lake Road\","
                    + "\"city\":\"Pune\",\"zipcode\":\"411001\",\"isstudio\":\"1\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Without an executor, HttpServer runs every handler on its single dispatcher thread, so a
        // held first page would also block the newer search; the cached pool gives each request
        // its own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("ealbum.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("ealbum.server");
    }

    @Test
    public void listsTheStudiosFoundByTheSelectedFilter() throws Exception {
        StudiosListActivity activity = Robolectric.buildActivity(StudiosListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.main_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The first load asks for page 1 with an empty zipcode.
        assertEquals("search=1&page=1&zipcode=", forms.get(0));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llFilter).getVisibility());
        ((TextView) activity.findViewById(R.id.edtSearch)).setText("Pune");
        // Choosing the city filter before searching makes the form carry city=Pune as well as
        // zipcode=Pune, as the next assertion expects.
        activity.findViewById(R.id.btnCity).performClick();
        activity.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> forms.size() == 2 && list.getAdapter().getItemCount() == 1);
        assertEquals("search=1&page=1&zipcode=Pune&city=Pune", forms.get(1));

        // Measuring and laying out the list makes the RecyclerView bind its rows; without this,
        // findViewHolderForAdapterPosition would have no view holder to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_bussiness_name);
        assertEquals("Lakeside Studio", name.getText().toString());
        assertTrue(activity.findViewById(R.id.btnCity).isSelected());
    }

    @Test
    public void aNewSearchTakesNoRowsOfTheOneBeforeAndAFailedOneSaysSo() throws Exception {
        holdFirstPage = true;
        StudiosListActivity activity = Robolectric.buildActivity(StudiosListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.main_recycler);
        View progress = activity.findViewById(R.id.main_progress);
        waitFor(() -> forms.size() == 1);
        ((TextView) activity.findViewById(R.id.edtSearch)).setText("Pune");
        activity.findViewById(R.id.btnSearch).performClick();
        // The newer search completes while the first-page request is still blocked on the latch.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && progress.getVisibility() == View.GONE);

        // Releases the held first page, then runs the main looper for about 1.5 seconds (75 steps
        // of 20 ms) so its late reply can arrive. The list must still hold exactly the one row
        // from the newer search.
        firstPage.countDown();
        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(1, list.getAdapter().getItemCount());

        ((TextView) activity.findViewById(R.id.edtSearch)).setText("none");
        activity.findViewById(R.id.btnSearch).performClick();
        // The "none" search ends the form with "=none", so the server answers 500 and the activity
        // must show the try_again toast.
        waitFor(() -> activity.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, progress.getVisibility());
    }
}
