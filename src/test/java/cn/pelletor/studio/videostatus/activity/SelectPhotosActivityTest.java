/*
 * Tests the photo picker that fills a template's image slots. A fake provider supplies three
 * device photos, and slot() builds slots whose name and subtitle carry their pixel height and
 * width. start() opens the screen on a chosen slot index. The tests browse device folders, hand
 * the crop screen's result back, and read the slots from the last BR_NEW_IMAGE_CHANGE broadcast.
 * They also check the downloaded-album tab, the confirm-on-back dialog after a removal, and that
 * recycled strip cells show only their own slot's kind.
 */
package cn.pelletor.studio.videostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.fragment.DeviceFragment;
import cn.pelletor.studio.fragment.FolderFragment;
import cn.pelletor.studio.fragment.PhotoGridFragment;
import cn.pelletor.studio.model.MediaInput;
import cn.pelletor.studio.model.RenderSettings;

import com.pelletor.ealbum.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotosActivityTest {
    /** The device's image table, newest first: two photos in Camera, one in Trips. */
    public static class FakeMediaStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor uses the screen's own projection, so that projection must have exactly
            // four columns; addRow throws when the value count differs.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"3", "/sdcard/DCIM/Camera/c.jpg", "300", "c"});
            cursor.addRow(new Object[]{"2", "/sdcard/Trips/b.jpg", "200", "b"});
            cursor.addRow(new Object[]{"1", "/sdcard/DCIM/Camera/a.jpg", "100", "a"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers the fake images under the "media" authority and grants storage permissions, so
        // the screen loads without a permission prompt.
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Height goes into name and width into subtitle: slot("1920", "1080", "") later reaches the
     * crop screen as height 1920, width 1080. Start and end time carry the slot's image file
     * names, and an empty path means unfilled.
     */
    private static MediaInput slot(String h, String w, String path) {
        MediaInput slot = new MediaInput();
        slot.setName(h);
        slot.setSubtitle(w);
        slot.setStartTime("img" + h + ".png");
        slot.setEndTime("/template/img" + h + ".png");
        slot.setPath(path);
        return slot;
    }

    private SelectPhotosActivity start(int position, MediaInput... slots) {
        RenderSettings template = new RenderSettings();
        template.setFolderName("t1");
        Intent intent = new Intent(app, SelectPhotosActivity.class).putExtra("template", template)
                .putExtra("position", position).putExtra("imagesModels", new ArrayList<>(List.of(slots)));
        SelectPhotosActivity activity = Robolectric.buildActivity(SelectPhotosActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached fragment of the given type, or fails the test if none is
     * attached.
     */
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((SelectPhotosActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private ArrayList<MediaInput> sentSlots() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.pelletor.ealbum.BR_NEW_IMAGE_CHANGE", last.getAction());
        return (ArrayList<MediaInput>) last.getSerializableExtra("imagesModels");
    }

    @Test
    public void devicePhotoIsCroppedIntoTheSlotAndDoneSendsTheSlots() {
        // Position 1 targets the second slot, the 1920x1080 one.
        SelectPhotosActivity activity = start(1, slot("1080", "720", ""), slot("1920", "1080", ""));

        GridView folders = fragment(activity, DeviceFragment.class).getView().findViewById(R.id.gv_folder);
        // Three photos make two folders: Camera with a.jpg and c.jpg, Trips with b.jpg.
        assertEquals(2, folders.getAdapter().getCount());
        TextView firstName = folders.getAdapter().getView(0, null, folders).findViewById(R.id.tv_folder);
        assertEquals("Camera", firstName.getText().toString());
        folders.performItemClick(null, 0, 0);
        idle();

        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tvHeader)).getText().toString());
        RecyclerView grid = fragment(activity, PhotoGridFragment.class).getView().findViewById(R.id.imageGrid);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Item 0 is c.jpg, the newest row in Camera.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).performClick();

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/Camera/c.jpg", crop.intent.getStringExtra("selected_image_path"));
        assertEquals(1920, crop.intent.getIntExtra("height", 0));
        assertEquals(1080, crop.intent.getIntExtra("width", 0));
        // Delivers the crop screen's output path as if it returned RESULT_OK.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("FilePath", "/cache/PictureCrop1.jpg"));

        // The last slot is filled, so a further tap opens no crop screen.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_image).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.findViewById(R.id.iv_done).performClick();
        ArrayList<MediaInput> slots = sentSlots();
        // Only the targeted slot is filled; the first stays empty.
        assertEquals("", slots.get(0).getPath());
        assertEquals("/cache/PictureCrop1.jpg", slots.get(1).getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void albumTabListsTheDownloadedAlbums() throws Exception {
        // An album folder whose download.json gives its title and whose page1.jpg is its one
        // photo; the tab lists it with that page first.
        File album = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "eAlbum/Album/W123");
        album.mkdirs();
        try (FileWriter json = new FileWriter(new File(album, "download.json"))) {
            json.write("{\"albumtitle\":\"Wedding\"}");
        }
        new File(album, "page1.jpg").createNewFile();

        SelectPhotosActivity activity = start(0, slot("1080", "720", ""));
        GridView albums = fragment(activity, FolderFragment.class).getView().findViewById(R.id.gv_folder);
        assertEquals(1, albums.getAdapter().getCount());
        assertEquals(new File(album, "page1.jpg").getPath(),
                ((cn.pelletor.studio.model.GalleryAlbum) albums.getAdapter().getItem(0)).getPhotos().get(0).getImagePath());
    }

    @Test
    public void removedPhotoAsksOnBackAndSaveSendsTheSlots() {
        // Removing the only slot's photo marks the screen changed, so back asks for confirmation;
        // Yes sends the slot with an empty path and finishes.
        SelectPhotosActivity activity = start(0, slot("1080", "720", "/cache/old.jpg"));
        RecyclerView strip = activity.findViewById(R.id.rvImages);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgClose).performClick();

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnYes).performClick();

        assertEquals("", sentSlots().get(0).getPath());
        assertTrue(!dialog.isShowing() && activity.isFinishing());
    }

    /** Six photos, six "text" placeholders, six photos: scrolled along, each kind's views are reused for the other. */
    static ArrayList<MediaInput> mixedSlots() {
        ArrayList<MediaInput> slots = new ArrayList<>();
        for (int i = 0; i < 18; i++) {
            // Integer division puts i = 6 to 11 in group 1: for example 7 / 6 = 1, so slot 7 is a
            // text placeholder with an empty path.
            slots.add(slot("96", "64", i / 6 == 1 ? "" : "/cache/photo" + i + ".jpg"));
            if (i / 6 == 1)
                slots.get(i).setStartTime("text");
        }
        return slots;
    }

    static void scrollAndCheckSlots(RecyclerView strip) {
        // Scrolls 30 px 60 times (1800 px) and checks every visible cell after each step, so a
        // cell reused across kinds is caught at once. Text cells must hide the video image and any
        // close button; photo cells must not have a plain-colour background.
        for (int step = 0; step < 60; step++) {
            strip.scrollBy(30, 0);
            for (int i = 0; i < strip.getChildCount(); i++) {
                View cell = strip.getChildAt(i);
                View close = cell.findViewById(R.id.imgClose);
                if (strip.getChildAdapterPosition(cell) / 6 == 1) {
                    assertEquals(View.GONE, cell.findViewById(R.id.iv_video_image).getVisibility());
                    assertTrue(close == null || close.getVisibility() == View.GONE);
                } else {
                    assertFalse(cell.findViewById(R.id.cv_parent_layout).getBackground() instanceof ColorDrawable);
                }
            }
        }
    }

    @Test
    public void reusedStripCellsShowOnlyTheirOwnSlot() {
        SelectPhotosActivity activity = start(0, mixedSlots().toArray(new MediaInput[0]));
        scrollAndCheckSlots(activity.findViewById(R.id.rvImages));
    }
}
