package cn.pelletor.studio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
        // webView is read directly as a field of the activity, so this test needs it reachable
        // from this package.
        PhotographerProfile profile = Robolectric.buildActivity(PhotographerProfile.class, intent).setup().get();
        assertEquals("https://app.example/photographer-profile/?id=42", shadowOf(profile.webView).getLastLoadedUrl());
    }
}
