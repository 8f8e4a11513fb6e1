/*
 * Robolectric test of SplashScreen. It checks that the Lottie animation loads and that one open is
 * counted in the MyPrefs preferences. After 4 seconds of looper time, the screen must start
 * AlbumMainActivity and finish.
 */
package cn.pelletor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.pelletor.studio.ealbum.AlbumMainActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.pelletor.ealbum.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void splashPlaysCountsTheOpenAndOpensTheAlbumsAfterFourSeconds() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        LottieAnimationView animation = splash.findViewById(R.id.llSplashAnimation);
        // Polls up to 100 times, about 2 seconds in all, until the composition is set.
        for (int i = 0; i < 100 && animation.getComposition() == null; i++) {
            Thread.sleep(20); // Lottie parses the file on its own thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(animation.getComposition());
        // A fresh test app starts at zero opens, so creating one splash screen must leave
        // app_opened_counter at 1.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .getInt("app_opened_counter", 0));
        // Advances the main looper clock by exactly 4000 ms to fire the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(AlbumMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
