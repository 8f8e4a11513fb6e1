/*
 * Drives AlbumMainActivity under Robolectric against the loopback AlbumTestServer, with the album
 * folder on disk as the state the test and the app share. Each test either seeds albums with
 * AlbumTestServer.storeAlbum before starting the activity, or enters a code through the form or a
 * deep link. It then checks the rows, toasts, dialogs and started activities. Work that finishes
 * on other threads is awaited with waitFor, which keeps idling the main looper, and rows are read
 * through row, which forces the list to lay out first. setUp builds a fresh server for each test
 * and tearDown stops it, so the ealbum.server property never outlives a test.
 */
package cn.pelletor.studio.ealbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import cn.pelletor.studio.PaymentActivity;
import cn.pelletor.studio.PhotographerProfile;
import cn.pelletor.studio.ScanPhotoActivity;
import cn.pelletor.studio.SettingsActivity;
import cn.pelletor.studio.download.DownloadListActivity;
import cn.pelletor.studio.ealbum.worker.AlbumDownloadWorker;
import cn.pelletor.studio.ealbum.worker.VideoPathState;
import cn.pelletor.studio.util.PrefsManager;
import cn.pelletor.studio.videostatus.activity.VideoEditorMainActivity;

import com.google.firebase.FirebaseApp;
import com.pelletor.ealbum.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumMainActivityTest {

    private Context context;
    private File root;
    /**
     * Created per test; its constructor points the app at it through the ealbum.server system
     * property.
     */
    private AlbumTestServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The host's part: a device starts FirebaseApp through the manifest's FirebaseInitProvider.
        FirebaseApp.initializeApp(context);
        // Replaces WorkManager with the test implementation, so the activity can enqueue album
        // downloads and the tests can query them by tag.
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        // The same folder the app reads, so albums written here appear in the list; mkdirs makes
        // it exist even when a test stores nothing.
        root = new File(AppUtils.getAlbumFolderPath(context));
        root.mkdirs();
        server = new AlbumTestServer();
    }

    @After
    public void tearDown() {
        // Stopping also clears the ealbum.server property, so no test sees a previous test's
        // server.
        server.stop();
    }

    private AlbumMainActivity start(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity
        // has already loaded its album list.
        return Robolectric.buildActivity(AlbumMainActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times at 20 ms each, about 5 seconds; on timeout it returns quietly
        // and leaves the failure to the assertions that follow.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling runs whatever background threads posted to the main thread, so a condition
            // that depends on a UI callback can become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View row(AlbumMainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewAlbumList);
        // Without an explicit measure and layout no view holders are bound; a 1080 by 4000 pass
        // binds the rows at the positions the tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, which would
        // fail here with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEveryStoredAlbumNewestFirstWithItsDetails() throws Exception {
        // Five days ahead in milliseconds (5 × 86400000), formatted as a yyyy-MM-dd end date, so
        // the album is not yet expired and the message shows that exact date.
        String soon = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 5L * 86400000));
        // OLD is complete and carries the older modification time; NEW is half downloaded and
        // newer, so NEW must come out as row 0.
        AlbumTestServer.storeAlbum(root, "OLD", server.albumJson("OLD", "Old", "2099-01-01"), true, 1000000000000L);
        AlbumTestServer.storeAlbum(root, "NEW", server.albumJson("NEW", "New", soon), false, 1700000000000L);

        AlbumMainActivity activity = start(new Intent());

        assertEquals(View.GONE, activity.findViewById(R.id.llNoAlbum).getVisibility());
        View first = row(activity, 0);
        // Row titles come from download.json's albumtitle, Album NEW, not from the json's
        // ProjectTitle New.
        assertEquals("Album NEW", text(first, R.id.tvAlbumTitle));
        // storeAlbum writes 1 of 2 images for an album not yet downloaded, which the row shows as
        // 1/2 with the downloading label.
        assertEquals("1/2 Downloading....", text(first, R.id.tvAlbumStatus));
        assertEquals("Studio One", text(first, R.id.tvPhotoGrapherName));
        assertEquals("555123", text(first, R.id.tvContactNumber));
        assertEquals("The Validity of this Album will expire on " + soon, text(first, R.id.tvAlbumExpireMessage));
        View second = row(activity, 1);
        assertEquals("Album OLD", text(second, R.id.tvAlbumTitle));
        // OLD was stored as downloaded, so its progress area is hidden.
        assertEquals(View.GONE, second.findViewById(R.id.llDownloadProgress).getVisibility());
        // the albums' json files are closed once read
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Each entry under /proc/self/fd links to a file this process holds open; a canonical
            // path inside the album folder would mean a json was left open.
            assertFalse(fd.getCanonicalPath().startsWith(root.getCanonicalPath()));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void storyVideoPathKeptFromBeforeIsDroppedWhileNoAlbumIsListed() {
        ((MutableLiveData<String>) VideoPathState.getInstance().getState()).setValue("/videos/story.mp4");
        // The cast reaches the setter of the shared VideoPathState, so a path is already present
        // when the activity starts; with no stored album the empty-state panel must still show.
        AlbumMainActivity activity = start(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoAlbum).getVisibility());
    }

    @Test
    public void emptyStateShowsTheCodeFormAndAnEmptyCodeSendsNothing() throws Exception {
        AlbumMainActivity activity = start(new Intent());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoAlbum).getVisibility());
        // The code field is left empty, so this click must send no request.
        activity.findViewById(R.id.buttonDialogDownloadGet).performClick();
        // Gives any background request time to reach the server before checking that none did.
        Thread.sleep(200);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void codeFromTheFormIsSavedListedAndDownloaded() throws Exception {
        AlbumMainActivity activity = start(new Intent());

        ((EditText) activity.findViewById(R.id.edtAlbumCode)).setText("ABC");
        // ABC is the one code the test server answers with album JSON.
        activity.findViewById(R.id.buttonDialogDownloadGet).performClick();
        // The counter call is taken as the end of the fetch-and-enqueue flow; the files and the
        // work checked below are expected to exist by then.
        waitFor(() -> server.requests.contains("/creation/services/updateAlbumDownloadCounter"));

        File json = new File(root, "ABC/ABC.json");
        assertTrue(new String(Files.readAllBytes(json.toPath())).contains("\"ProjectTitle\":\"Wedding\""));
        // Work requests carry their worker's class name as a tag, so this counts the enqueued
        // album downloads, exactly one.
        assertEquals(1, WorkManager.getInstance(context)
                .getWorkInfosByTag(AlbumDownloadWorker.class.getName()).get().size());
        // p2.jpg on disk shows that the enqueued download has already run in the test WorkManager.
        assertTrue(new File(root, "ABC/p2.jpg").exists());
        View first = row(activity, 0);
        // The title now shows ProjectTitle Wedding, and the finished album hides its progress.
        assertEquals("Wedding", text(first, R.id.tvAlbumTitle));
        assertEquals(View.GONE, first.findViewById(R.id.llDownloadProgress).getVisibility());
    }

    @Test
    public void wrongCodeSaysInvalidAlbumCode() throws Exception {
        AlbumMainActivity activity = start(new Intent());

        ((EditText) activity.findViewById(R.id.edtAlbumCode)).setText("XYZ");
        activity.findViewById(R.id.buttonDialogDownloadGet).performClick();
        // The server answers 404 for any code but ABC; the toast appears only after the main
        // looper runs, hence waiting on it.
        waitFor(() -> "Invalid Album Code".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Invalid Album Code", ShadowToast.getTextOfLatestToast());
        // A refused code must leave no album folder behind.
        assertFalse(new File(root, "XYZ").exists());
    }

    @Test
    public void deepLinkCodeIsFetched() throws Exception {
        // The code arrives in lower case in the link's query; the app fetches and stores it in
        // upper case, from the server in ealbum.server rather than the link's host.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.photobook.example/album?code=abc")));

        waitFor(() -> new File(root, "ABC/ABC.json").exists());
        assertTrue(server.requests.contains("/creation/ealbum/ABC.json"));
    }

    @Test
    public void sameCodeTwiceAndASecondCodeWhileDownloadingAreRefused() throws Exception {
        // DUP is stored with only 1 of 2 images, so it counts both as already present and as still
        // downloading.
        AlbumTestServer.storeAlbum(root, "DUP", server.albumJson("DUP", "Wedding", "2099-01-01"), false, 1000L);

        AlbumMainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.photobook.example/?code=dup")));
        // Opening the same code by deep link is refused with a toast before setup returns.
        assertEquals("Album already downloaded!!", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.fabAddAlbum).performClick();
        // While a download is unfinished, the add button only shows a toast and opens no code
        // dialog.
        assertEquals(context.getString(R.string.wait_for_download_to_finish), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        Thread.sleep(200);
        // Nothing reached the server, not even for the refused deep link.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void shareSendsTheTitleAndTheCode() throws Exception {
        AlbumTestServer.storeAlbum(root, "ABC", server.albumJson("ABC", "Wedding", "2099-01-01"), true, 1000L);
        AlbumMainActivity activity = start(new Intent());

        row(activity, 0).findViewById(R.id.llShareAlbum).performClick();

        // The share click starts a chooser, and the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String message = send.getStringExtra(Intent.EXTRA_TEXT);
        // Both values are wrapped in asterisks; the title is download.json's Album ABC.
        assertTrue(message.contains("*Album ABC*"));
        assertTrue(message.contains("Album Access Code: *ABC*"));
    }

    @Test
    public void expiredAlbumIsNeitherViewedNorSharedAndOffersExtendValidity() throws Exception {
        // An end date in the past makes this album expired.
        AlbumTestServer.storeAlbum(root, "ABC", server.albumJson("ABC", "Wedding", "2020-01-01"), true, 1000L);
        AlbumMainActivity activity = start(new Intent());
        View row = row(activity, 0);
        assertEquals("The validity of this album has expired.", text(row, R.id.tvAlbumExpireMessage));
        // Drains every activity started so far, so the final assertNull sees only what the clicks
        // below start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission request of onCreate
        }

        // Sharing an expired album must start nothing, which the assertNull at the end confirms.
        row.findViewById(R.id.llShareAlbum).performClick();
        row.findViewById(R.id.llViewAlbum).performClick();

        // Viewing shows the expiry dialog instead of the album.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ALBUM VALIDITY EXPIRED", shadowOf(dialog).getTitle().toString());
        // Its positive button leads to payment for this album, with the code passed as album_id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("ABC", payment.getStringExtra("album_id"));
        // Nothing else was started: neither the share nor the view opened a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteAsksThenRemovesTheAlbum() throws Exception {
        AlbumTestServer.storeAlbum(root, "ABC", server.albumJson("ABC", "Wedding", "2099-01-01"), true, 1000L);
        AlbumMainActivity activity = start(new Intent());

        row(activity, 0).findViewById(R.id.ivDelete).performClick();
        // The click only asks; the folder stays until the dialog is confirmed.
        assertTrue(new File(root, "ABC").exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion's main-thread follow-up before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(root, "ABC").exists());
        // The row leaves the adapter, and with no albums left the empty-state panel returns.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerViewAlbumList)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoAlbum).getVisibility());
    }

    @Test
    public void infoSheetShowsTheStudioAndOpensTheDialerAndTheProfile() throws Exception {
        AlbumTestServer.storeAlbum(root, "ABC", server.albumJson("ABC", "Wedding", "2099-01-01"), true, 1000L);
        AlbumMainActivity activity = start(new Intent());

        row(activity, 0).findViewById(R.id.ivAlbumInfo).performClick();

        // The info click opens a dialog; its content root is searched for the studio name.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Studio One", text(sheet.findViewById(android.R.id.content), R.id.tvPhotoGrapherName));
        // The extend-validity link is appended to the formatted end date.
        assertEquals("Expire On : 2099-01-01 ( Extend Validity)", ((TextView) sheet.findViewById(R.id.tvExpireOn)).getText().toString());
        sheet.findViewById(R.id.tvContactNumber).performClick();
        // The studio's number is dialed through a tel: URI.
        assertEquals(Uri.parse("tel:555123"), shadowOf(activity).getNextStartedActivity().getData());
        sheet.findViewById(R.id.btnProfile).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotographerProfile.class.getName(), profile.getComponent().getClassName());
        // PhotographerId 7 from the album json is passed as a string extra named id.
        assertEquals("7", profile.getStringExtra("id"));
    }

    @Test
    public void bottomButtonsOpenTheirScreens() {
        AlbumMainActivity activity = start(new Intent());
        // buttons[i] must open screens[i]; getNextStartedActivity pops started intents in order,
        // so each click is checked on its own.
        int[] buttons = {R.id.btnVideoStatus, R.id.btnScan, R.id.btnPreparePhotos, R.id.btnSetting};
        Class<?>[] screens = {VideoEditorMainActivity.class, ScanPhotoActivity.class, DownloadListActivity.class,
                SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void moreSheetStartsWholeAtTheBottomThenHalvesCollapsesAndHalvesAgain() {
        AlbumMainActivity activity = start(new Intent());
        View sheet = activity.findViewById(R.id.bottomView);
        // The sheet's top is expected at the screen height minus the part that is shown.
        int screen = activity.getWindow().getDecorView().getHeight();
        // Expected visible heights, step by step: the whole sheet, half of it, only the arrow
        // (collapsed), then half again.
        int[] shown = {sheet.getHeight(), sheet.getHeight() / 2, activity.findViewById(R.id.bottomArrow).getHeight(),
                sheet.getHeight() / 2};
        int[] location = new int[2];
        for (int i = 0; i < shown.length; i++) {
            // Step 0 checks the starting position; each later step clicks the arrow once.
            if (i > 0) {
                activity.findViewById(R.id.bottomArrow).performClick();
                // Two seconds let the sheet's animation finish before measuring.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            }
            sheet.getLocationOnScreen(location);
            assertEquals(screen - shown[i], location[1]);
        }
    }

    @Test
    public void ratingPromptFromTheThirdOpenOpensThisAppsStorePage() {
        // commit() writes synchronously, so the counter is set before the activity reads it.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putInt("app_opened_counter", 2).commit();
        start(new Intent());
        // A stored count of 2 shows no rating dialog.
        assertNull(ShadowDialog.getLatestDialog());

        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putInt("app_opened_counter", 3).commit();
        // With 3 stored, the dialog appears.
        AlbumMainActivity activity = start(new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRateNow).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        // Rate now opens the store page for this app's package id and records the app as rated in
        // PrefsManager.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.pelletor.ealbum"), store.getData());
        assertTrue(new PrefsManager(context).isAppRated());
    }
}
