/*
 * Builds one AlbumRecord per entry of the package resource arrays, shows them in a list, and on a
 * tap hands the tapped package's price to PaymentGateway. The record's index in packages picks its
 * day count from packageDays, so the four resource arrays must keep the same order. When the
 * callback reports success, extendValidity rewrites the album's JSON file and the screen closes. A
 * refused payment, or an exception while rewriting, leaves the screen open with a toast.
 */
package cn.pelletor.studio;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.adapter.BuyPackageAdapter;
import cn.pelletor.studio.ealbum.album.AlbumRecord;

import com.example.payment.PaymentGateway;
import com.pelletor.ealbum.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Extends the validity of the album "album_id": lists the validity packages and pays for the one
 * tapped. Only a paid answer moves the album's EndDate (in <code>/<code>.json) on by the package's
 * days, counted from today or from the EndDate when that is later.
 */
public class PaymentActivity extends AppCompatActivity implements BuyPackageAdapter.OnPackageClickListener {
    String albumId;
    ArrayList<AlbumRecord> packages = new ArrayList<>();
    /**
     * Parallel to packages: packageDays[i] is the number of days bought by packages.get(i).
     */
    int[] packageDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        albumId = getIntent().getStringExtra("album_id");

        String[] titles = getResources().getStringArray(R.array.package_titles);
        String[] descriptions = getResources().getStringArray(R.array.package_descriptions);
        int[] prices = getResources().getIntArray(R.array.package_prices);
        packageDays = getResources().getIntArray(R.array.package_days);
        // The loop length comes from titles, so descriptions and prices need at least as many
        // entries, or the index runs past their end.
        for (int i = 0; i < titles.length; i++) {
            AlbumRecord record = new AlbumRecord();
            record.setTitle(titles[i]);
            record.setDescription(descriptions[i]);
            record.setPrice(prices[i]);
            // Every package shows the launcher icon through an android.resource URI built from the
            // package name.
            record.setIconUrl("android.resource://" + getPackageName() + "/" + R.mipmap.ic_launcher);
            packages.add(record);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerViewPackages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BuyPackageAdapter(this, packages, this));
    }

    @Override
    public void onPackageClick(final AlbumRecord record) {
        // Read at tap time, before the asynchronous payment starts, so the callback uses the days
        // of the package that was tapped.
        final int days = packageDays[packages.indexOf(record)];
        PaymentGateway.pay(albumId, record.getPrice(), new PaymentGateway.Callback() {
            @Override
            public void onResult(boolean paid, String message) {
                if (!paid) {
                    Toast.makeText(getApplicationContext(), getString(R.string.payment_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                // At this point the payment has already succeeded; if the file update fails, the
                // user only sees try_again and the payment is not undone here.
                try {
                    extendValidity(days);
                    Toast.makeText(getApplicationContext(), getString(R.string.validity_extended), Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void extendValidity(int days) throws Exception {
        File jsonFile = new File(AppUtils.getAlbumFolderPath(this) + "/" + albumId + "/" + albumId + ".json");
        FileInputStream stream = new FileInputStream(jsonFile);
        FileChannel channel = stream.getChannel();
        // The whole file is mapped read-only and decoded with the platform default charset into a
        // single string for JSONObject.
        MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        JSONObject json = new JSONObject(Charset.defaultCharset().decode(buffer).toString());
        stream.close();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar endDate = Calendar.getInstance();
        // With no EndDate key, today is formatted and parsed back, giving midnight today, which is
        // never after now; so the base becomes the current time.
        Date oldEndDate = format.parse(json.optString("EndDate", format.format(endDate.getTime())));
        // Whichever of today and the stored EndDate is later is the base. Example: an EndDate ten
        // days ahead plus a 30-day package gives forty days from today, while an EndDate in the
        // past plus a 30-day package gives 30 days from today.
        if (oldEndDate.after(endDate.getTime())) {
            endDate.setTime(oldEndDate);
        }
        // Calendar.add carries over month and year ends, so adding 30 days to the last day of a
        // month lands in the next month.
        endDate.add(Calendar.DAY_OF_MONTH, days);
        json.put("EndDate", format.format(endDate.getTime()));
        // FileWriter replaces the whole file; every other key is written back as it was read.
        FileWriter writer = new FileWriter(jsonFile);
        writer.write(json.toString());
        writer.close();
    }
}
