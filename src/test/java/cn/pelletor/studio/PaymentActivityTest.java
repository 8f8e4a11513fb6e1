/*
 * Robolectric tests of the payment screen for a locally stored album. Each test writes an album
 * JSON whose EndDate is 2020-01-01, opens PaymentActivity for it and taps the first package. The
 * paid flag of PaymentGateway decides the outcome. When paid, EndDate moves to today plus 180 days
 * and the screen closes. When unpaid, the file is left alone and a failure toast is shown.
 */
package cn.pelletor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.ealbum.AppUtils;

import com.example.payment.PaymentGateway;
import com.pelletor.ealbum.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    /**
     * Album JSON written by payForFirstPackage and read back by endDate, so endDate only works
     * after that call.
     */
    private File json;

    /**
     * PaymentGateway.setPaid is static, so the flag is put back to false after each test.
     * anUnpaidAnswerKeepsTheExpiry relies on that default instead of setting the flag itself.
     */
    @After
    public void unpaid() {
        PaymentGateway.setPaid(false);
    }

    /** Opens the payment screen of an album that expired on 2020-01-01 and taps the first package. */
    private PaymentActivity payForFirstPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        json = new File(AppUtils.getAlbumFolderPath(context) + "/A1/A1.json");
        json.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(json);
        writer.write("{\"UniqueCode\":\"A1\",\"EndDate\":\"2020-01-01\"}");
        writer.close();
        Intent intent = new Intent(context, PaymentActivity.class).putExtra("album_id", "A1");
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // Runs the main-thread work queued during setup before the package list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView packages = activity.findViewById(R.id.recyclerViewPackages);
        packages.findViewHolderForAdapterPosition(0).itemView.performClick();
        return activity;
    }

    private String endDate() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(json.toPath()))).getString("EndDate");
    }

    @Test
    public void aPaidPackageExtendsTheAlbumFromToday() throws Exception {
        PaymentGateway.setPaid(true);
        PaymentActivity activity = payForFirstPackage();
        // The expected date is counted from today, not from the stored 2020-01-01, so an extension
        // added to the old expiry would fail this check.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 180);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(expected.getTime()), endDate());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnpaidAnswerKeepsTheExpiry() throws Exception {
        PaymentActivity activity = payForFirstPackage();
        assertEquals("2020-01-01", endDate());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.payment_failed), ShadowToast.getTextOfLatestToast());
    }
}
