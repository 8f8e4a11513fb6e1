/*
 * Robolectric tests of SettingsActivity. Each button's click is matched to the intent it starts.
 * Picking a language is followed from the dialog, through the code LocaleHelper saves, to the text
 * of a newly created screen.
 */
package cn.pelletor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import cn.pelletor.studio.album.AlbumListActivity;
import cn.pelletor.studio.ealbum.AlbumMainActivity;
import cn.pelletor.studio.util.LocaleHelper;

import com.pelletor.ealbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void eachActionOpensItsScreenOrPage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // getNextStartedActivity takes intents off in the order they were started, so each click
        // is followed by reading exactly its own intent.
        ShadowActivity shadow = shadowOf(settings);
        settings.findViewById(R.id.btnViewAlbum).performClick();
        assertEquals(AlbumListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.btnHowItWork).performClick();
        Intent page = shadow.getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example/how-to-use-app/", page.getStringExtra("url"));
        settings.findViewById(R.id.btnRateApp).performClick();
        assertEquals("market://details?id=com.pelletor.ealbum", shadow.getNextStartedActivity().getDataString());
        settings.findViewById(R.id.btnPrivacy).performClick();
        assertEquals("https://developer.example/privacy-policy/", shadow.getNextStartedActivity().getDataString());
        settings.findViewById(R.id.btnShareApp).performClick();
        // The share button starts a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.pelletor.ealbum"));
    }

    @Test
    public void theChosenLanguageReachesTheScreens() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btnChooseLanguage).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the dialog's second entry, which must map to the code "hi" for the assertions
        // below; the positive button then saves the choice.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hi", LocaleHelper.getLanguage(settings));
        // After saving, the settings screen restarts AlbumMainActivity with
        // FLAG_ACTIVITY_CLEAR_TASK and finishes itself, so no screen in the old language stays in
        // the task.
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(AlbumMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        // a screen that does not wrap its own context
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", "about:blank");
        WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // ठीक है is the expected Hindi text of R.string.ok; getting it shows that LocaleHelper's
        // onActivityCreated applied the saved code to this activity's resources.
        assertEquals("ठीक है", screen.getString(R.string.ok));
    }
}
