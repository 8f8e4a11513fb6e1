package cn.pelletor.studio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.pelletor.studio.util.LocaleHelper;

import com.pelletor.ealbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotographerProfileTest {

    @Test
    public void showsTheProfilePageOfThePhotographerId() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotographerProfile.class).putExtra("id", "42");
        PhotographerProfile profile = Robolectric.buildActivity(PhotographerProfile.class, intent).setup().get();
        assertEquals("https://app.example/photographer-profile/?id=42", shadowOf(profile.webView).getLastLoadedUrl());
    }

    @Test
    public void theSavedLanguageReachesEveryScreen() {
        LocaleHelper.setLanguage(RuntimeEnvironment.getApplication(), "hi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", "about:blank");
        WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals("ठीक है", screen.getString(R.string.ok));
    }
}
