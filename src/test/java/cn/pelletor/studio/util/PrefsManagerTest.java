package cn.pelletor.studio.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @Test
    public void openCounterStartsAtOneAndCountsEachOpen() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsManager prefs = new PrefsManager(context);
        assertEquals(1, prefs.getAppOpenedCounter());
        prefs.incrementOpenCounter(context);
        prefs.incrementOpenCounter(context);
        assertEquals(2, new PrefsManager(context).getAppOpenedCounter());
    }
}
