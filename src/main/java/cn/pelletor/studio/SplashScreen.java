/*
 * Shows the splash animation once, adds one to the stored open counter, and after 4000 ms opens
 * the main album screen. It finishes itself so that Back does not return to the splash.
 */
package cn.pelletor.studio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import cn.pelletor.studio.ealbum.AlbumMainActivity;
import cn.pelletor.studio.util.PrefsManager;

import com.airbnb.lottie.LottieAnimationView;
import com.pelletor.ealbum.R;

public class SplashScreen extends AppCompatActivity {


    private boolean paused = false;
    LottieAnimationView splashAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        splashAnimation = findViewById(R.id.llSplashAnimation);

        splashAnimation.setRepeatCount(0);
        new PrefsManager(this).incrementOpenCounter(this);

        // The Handler is created on the main thread, so the delayed code runs there and may start
        // activities.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splashAnimation.cancelAnimation();

                Intent intent = new Intent(SplashScreen.this, AlbumMainActivity.class);
                startActivity(intent);
                // Finishing here removes the splash from the back stack.
                finish();
            }
        }, 4000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
