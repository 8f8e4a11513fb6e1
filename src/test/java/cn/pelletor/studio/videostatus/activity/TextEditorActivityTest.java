/*
 * Runs the text field editor under Robolectric. Each test passes a list of PhotoItem fields under
 * "TextJSON", edits rows of the RecyclerView, presses done and reads the broadcast sent back. The
 * tests cover several cases: case rules applied to text and date values and carried into
 * FfmpegCommandBuilder's drawtext filter, a dropdown restoring its choice when reopened with
 * returned values, no broadcast when nothing changed, and recycled rows not keeping another row's
 * value or click handling.
 */
package cn.pelletor.studio.videostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.data.PhotoItem;
import cn.pelletor.studio.util.FfmpegCommandBuilder;

import com.pelletor.ealbum.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Maps a field onto PhotoItem setters. Album holds the kind, title the key, mime type the
     * placeholder "{key}", thumbnail and extension the value, bucket the case rule, and path the
     * date pattern. The edited result is read back from getExtension.
     */
    private static PhotoItem field(String type, String key, String value, String bucket) {
        PhotoItem item = new PhotoItem();
        item.setAlbum(type);
        item.setTitle(key);
        item.setMimeType("{" + key + "}");
        item.setThumbnail(value);
        item.setExtension(value);
        item.setBucket(bucket);
        item.setPath("dd MMM yyyy");
        return item;
    }

    private TextEditorActivity open(PhotoItem... items) {
        Intent intent = new Intent(app, TextEditorActivity.class)
                .putExtra("TextJSON", new ArrayList<>(Arrays.asList(items)));
        return Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
    }

    private EditText input(TextEditorActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.rv_fields);
        // getChildAt(row) matches adapter position row only while the list is unscrolled, so this
        // is used only before scrolling.
        return list.getChildAt(row).findViewById(R.id.et_name);
    }

    @Test
    public void editedValuesReturnAndGoIntoTheRenderCommand() throws Exception {
        TextEditorActivity activity = open(field("text", "name", "Asha", "capitalize"),
                field("date", "day", "", "uppercase"));
        // Typed in lower case. The "capitalize" rule is expected to give title case in the
        // returned value.
        input(activity, 0).setText("ravi kumar");
        // Clicking a date row opens a date dialog instead of typing.
        input(activity, 1).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(2024, 2, 5);
        // DatePicker months are zero-based, so updateDate's 2 is the third month. The field's
        // pattern and the "uppercase" rule shape the expected string.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        activity.findViewById(R.id.tv_done).performClick();

        // Robolectric records broadcasts in order, and done is expected to send exactly this one.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.pelletor.ealbum.BR_NEW_IMAGE_CHANGE", sent.getAction());
        assertTrue(sent.getBooleanExtra("IsTextPicker", false));
        ArrayList<PhotoItem> values = (ArrayList<PhotoItem>) sent.getSerializableExtra("TextValues");
        assertEquals("Ravi Kumar", values.get(0).getExtension());
        assertEquals("05 MAR 2024", values.get(1).getExtension());
        assertTrue(activity.isFinishing());

        File config = new File(app.getCacheDir(), "config.json");
        // Every list in this config is empty except u and k. The assertion below expects k's
        // drawtext filter, with {name} and {day} replaced from the returned values, quoted after
        // -filter_complex.
        Files.write(config.toPath(), ("{\"images\":[],\"static_inputs\":[],\"u\":[\"-{pythoncomplex}\"],"
                + "\"k\":[\"drawtext=text='{name}, {day}'\"],\"e\":[],\"a\":[],\"a1\":[],\"d\":[],"
                + "\"s\":[],\"h\":[]}").getBytes());
        String command = new FfmpegCommandBuilder().buildCommand(app, app.getCacheDir().getPath(),
                config.getPath(), "out.mp4", new ArrayList<>(), values, false, "", "");
        // Passing the command as the message shows the whole command when the check fails.
        assertTrue(command, command.contains("-filter_complex \"drawtext=text='Ravi Kumar, 05 MAR 2024'\""));
    }

    @Test
    public void reopenedDropdownKeepsItsValue() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // else onItemSelected gets a null view
        PhotoItem greeting = field("dropdown", "Greeting", "", "uppercase");
        // The options include an apostrophe and a percent sign, so the returned value must keep
        // them through the "uppercase" rule.
        greeting.setTags(new ArrayList<>(Arrays.asList("Let's party 100%", "Cheers")));
        TextEditorActivity activity = open(greeting);
        ((Spinner) activity.findViewById(R.id.spDwopDown)).setSelection(1);
        activity.findViewById(R.id.tv_done).performClick();
        ArrayList<PhotoItem> values = (ArrayList<PhotoItem>) shadowOf(app).getBroadcastIntents().get(0).getSerializableExtra("TextValues");
        // The assertion shows that spinner position 1 maps to the first option, upper-cased.
        assertEquals("LET'S PARTY 100%", values.get(0).getExtension());

        // CreateVideoActivity opens the editor again with the values it got back.
        activity = open(values.get(0));
        // Reopened with the returned item, the spinner must land on the same position.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spDwopDown)).getSelectedItemPosition());
        activity.findViewById(R.id.tv_done).performClick();
        // Done with an unchanged choice sends nothing, so only the first broadcast exists.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void doneWithoutChangesSendsNothing() {
        // The value is left as given, so the editor has nothing to report.
        TextEditorActivity activity = open(field("text", "name", "Asha", "capitalize"));
        activity.findViewById(R.id.tv_done).performClick();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowsScrolledIntoReusedViewsShowOnlyTheirOwnValueAndKind() {
        ArrayList<PhotoItem> rows = new ArrayList<>();
        // Builds 24 rows. Rows 0 to 5 cycle through date, counter and text, with values "70" to
        // "75"; for example, i=4 is a counter holding "74". Rows 6 and up alternate between text
        // (even) and date (odd), with empty values.
        for (int i = 0; i < 24; i++)
            rows.add(i < 6 ? field(new String[]{"date", "counter", "text"}[i % 3], "k" + i, "7" + i, "")
                    : field(i % 2 == 0 ? "text" : "date", "k" + i, "", ""));
        TextEditorActivity activity = open(rows.toArray(new PhotoItem[0]));
        RecyclerView list = activity.findViewById(R.id.rv_fields);
        // Forty 40-pixel scrolls push the early rows off screen, so later rows are bound into
        // their recycled views.
        for (int i = 0; i < 40; i++)
            list.scrollBy(0, 40);
        for (int i = 0; i < list.getChildCount(); i++) {
            EditText input = list.getChildAt(i).findViewById(R.id.et_name);
            int row = list.getChildAdapterPosition(list.getChildAt(i));
            // Rows under 6 carry their own values, so only the empty later rows are checked.
            if (row < 6) continue;
            assertEquals("", input.getText().toString());
            if (row % 2 == 0) {
                // An even row is text, so no click listener left from a date row may remain and
                // the input class must be plain text.
                assertFalse(input.hasOnClickListeners());
                assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
            }
        }
    }
}
