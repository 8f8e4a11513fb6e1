/*
 * Plays an album as a slideshow: one photo at a time inside a Lottie animation, with background
 * music. initViews reads the album description passed in the "data" extra and derives the album's
 * json and music paths. It then loads the photo paths and lists candidate animation files, and
 * shows the first slide. Each slide writes the current photo as img_0.jpg into the images folder,
 * then picks a random animation. The animation loads its image assets from that folder by file
 * name. When an animation ends, AnimationEndListener advances imageIndex and repeats until the
 * last photo. Previous and Next move imageIndex by hand, and the pause button toggles the
 * MediaPlayer.
 */
package cn.pelletor.studio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.airbnb.lottie.RenderMode;
import com.pelletor.ealbum.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;

public class SlideShowActivity extends AppCompatActivity {
    Context context;
    CardView cardView;
    LottieAnimationView animationView;
    String jsonPath, albumDir;
    ConstraintLayout videoLayout;

    /**
     * Position in imagePaths of the photo being shown. It is only changed by showNextSlide and
     * showPreviousSlide, which keep it inside the list.
     */
    private int imageIndex = 0;

    TextView previousButton, nextButton;
    ImageView pauseButton;
    String musicPath;
    MediaPlayer player;
    /**
     * Starts true because initViews starts the player right away. The pause button flips it before
     * calling togglePlayback.
     */
    boolean playing = true;
    ProgressBar progressBar;

    ArrayList<String> imagePaths;

    /**
     * The photo must be written before the animation is chosen and loaded, because the asset
     * delegate reads the file from disk when the animation asks for its images.
     */
    private void showCurrentSlide() {

        saveScaledCurrentImage();


        playLottieAnimation();


    }

    AlbumInfo slideData;

    /**
     * Image names are read from keys "1" up to the number of entries. For example,
     * {"Images":{"1":"a.jpg","2":"b.jpg"}} gives rootPath/code/a.jpg and rootPath/code/b.jpg. A
     * missing key stops the loop and keeps the paths added so far.
     */
    private void loadImagePaths() {
        try {
            // The whole json file is read into one string before parsing. Read errors are printed
            // and leave imagePaths unchanged.
            BufferedReader reader = new BufferedReader(new FileReader(slideData.jsonPath));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            String jsonString = sb.toString();
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject imagesObject = jsonObject.getJSONObject("Images");
                // The list is cleared only after "Images" has been found, so a file without that
                // object keeps any previous paths.
                imagePaths.clear();
                // Image names are keyed "1", "2", ... in the album json
                for (int i = 0; i < imagesObject.length(); ++i) {
                    String imageName = imagesObject.getString("" + (i + 1));
                    imagePaths.add(slideData.rootPath + "/" + slideData.code + "/" + imageName);
                    Log.e("ImageName", "-->" + imageName);
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }

        } catch (IOException e) {
            e.printStackTrace();

        }
    }


    private String pickRandomAnimation() {
        int start = 0;
        int end = animationFiles.size() - 1;

        //generate random object
        Random random = new Random();
        // The same as nextInt(size). For example, with 3 files end is 2, so nextInt(3) yields 0, 1
        // or 2. animationFiles must not be empty, because nextInt(0) throws
        // IllegalArgumentException.
        int number = random.nextInt(end - start + 1) + start;

        return animationFiles.get(number);
    }

    private void saveScaledCurrentImage() {
        try {
            FileOutputStream out;
            String fileName = "img_0.jpg";
            // Each slide overwrites this single file, so the folder only ever holds the current
            // photo under this name.
            String imagePath = AppConfig.getVideoDir(context) + "/images/" + fileName;
            // If the photo cannot be decoded, nothing is written, and the previous img_0.jpg (if
            // any) stays for the animation.
            Bitmap originalBitmap = BitmapFactory.decodeFile(imagePaths.get(imageIndex), new BitmapFactory.Options());
            if (originalBitmap == null) {
                return;
            }
            // 2700 by 900 is 3:1, the same shape as the 1920:640 ratio given to the card, so the
            // photo fills the frame. It is stretched rather than cropped, and the filter flag is
            // off.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 2700, 900, false);
            out = new FileOutputStream(new File(imagePath));
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    private void showNextSlide() {
        // Does nothing on the last photo, which is how the automatic chain stops.
        if (imageIndex < imagePaths.size() - 1) {
            imageIndex++;
            showCurrentSlide();
        }
    }


    private void playLottieAnimation() {
        String animationPath = pickRandomAnimation();

        File animationFile = new File(animationPath);
        FileInputStream inputStream = null;
        // A missing or unreadable path leaves inputStream null. Then nothing is played, no end
        // event fires, and the slideshow only moves on when a button is pressed.
        if (animationFile.exists()) {
            try {
                inputStream = new FileInputStream(animationPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        final String imagesDir = AppConfig.getVideoDir(context) + "//images/";

        // Both the animation stream and the images folder are needed before anything is loaded.
        if (inputStream != null) {
            File file = new File(imagesDir);
            if (file.exists()) {
                // Load the animation's image assets from the images folder
                animationView.setImageAssetDelegate(new ImageAssetDelegate() {
                    @Override
                    public Bitmap fetchBitmap(LottieImageAsset image) {

                        Bitmap bitmap;
                        String name = image.getFileName();

                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inScaled = true;
                        opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;

                        try {
                            // decodeFile returns null for a missing asset. Null is passed back to
                            // Lottie, which then has no bitmap for that image.
                            bitmap = BitmapFactory.decodeFile(imagesDir + name, opts);
                        } catch (Exception e) {
                            bitmap = null;
                            e.printStackTrace();
                        }

                        return bitmap;
                    }
                });

                // Parsing runs as a task, and the result arrives later in
                // LottieCompositionListener.onResult, which starts playback.
                LottieTask<LottieComposition> composition = LottieCompositionFactory.fromJsonInputStream(inputStream, null);
                animationView.setRenderMode(RenderMode.HARDWARE);
                composition.addListener(new LottieCompositionListener());
            }
        }
    }

    private void togglePlayback(boolean start) {
        // Pausing shows the ic_video_pause icon and resuming shows ic_video_play.
        if (!start) {
            player.pause();
            pauseButton.setImageDrawable(context.getDrawable(R.drawable.ic_video_pause));
        } else {
            player.start();
            pauseButton.setImageDrawable(context.getDrawable(R.drawable.ic_video_play));
        }
    }

    private void showPreviousSlide() {
        // Does nothing on the first photo.
        if (imageIndex > 0) {
            imageIndex--;
            showCurrentSlide();
        }
    }

    String imageDir;

    ArrayList<String> animationFiles;

    private void initViews() {
        cardView = findViewById(R.id.cvmain);


        animationView = findViewById(R.id.animation_view);
        videoLayout = findViewById(R.id.clmainvideo);

        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);
        pauseButton = findViewById(R.id.imgVideoPause);
        progressBar = findViewById(R.id.progressCircular);
        // The album description comes from the "data" extra set by the screen that opened this
        // one.
        slideData = (AlbumInfo) getIntent().getSerializableExtra("data");

        albumDir = AppUtils.getAlbumFolderPath(context);
        // Derived from the album code. For example, code "x" gives albumDir/x/x.json and
        // albumDir/x/sample_music.mp3. Both paths are written back into slideData, so the later
        // methods read them from there.
        jsonPath = albumDir + "/" + slideData.code + "/" + slideData.code + ".json";
        musicPath = albumDir + "/" + slideData.code + "/sample_music.mp3";
        slideData.jsonPath = jsonPath;
        slideData.musicPath = musicPath;

        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.clone(videoLayout);
        constraintSet.setDimensionRatio(cardView.getId(), "1920:640");
        constraintSet.applyTo(videoLayout);

        // The music starts as soon as the screen opens, before any slide is shown.
        player = MediaPlayer.create(context, Uri.parse(slideData.musicPath));

        player.start();

        imagePaths = new ArrayList<String>();
        if (slideData == null) {
            return;
        }
        // The first slide needs three things first: the photo paths, the images folder that
        // saveScaledCurrentImage writes into, and the animation list.
        if (slideData.jsonPath != null) {
            loadImagePaths();
            imageDir = AppConfig.getVideoDir(context);
            new File(imageDir + "/images/").mkdirs();
            listAnimationFiles();

            showCurrentSlide();
        }

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousSlide();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextSlide();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playing = !playing;
                togglePlayback(playing);
            }
        });
    }


    /**
     * Collects every entry in the video directory, subfolders included, as an absolute path.
     * pickRandomAnimation chooses from this list.
     */
    public void listAnimationFiles() {
        animationFiles = new ArrayList<String>();
        File directory = new File(imageDir + "/");
        File[] files = directory.listFiles();
        for (File file : files) {
            animationFiles.add(file.getAbsolutePath());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The player is stopped when leaving with Back. onDestroy stops it again for any other way
        // the screen closes.
        player.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show);
        context = this;
        // Keeps the display on while the slideshow plays without touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.stop();
    }


    /**
     * Receives the parsed animation. The same class is also registered as an animator update
     * listener, where it does nothing.
     */
    public class LottieCompositionListener implements LottieListener<LottieComposition>, ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onResult(LottieComposition composition) {
            // Resets progress and sets zero repeats, so each animation plays once and then ends.
            // That end is what advances to the next slide.
            animationView.setProgress(0);

            animationView.setRepeatCount(0);
            animationView.setComposition(composition);


            float maxFrame = animationView.getMaxFrame();
            int ceil = (int) Math.ceil(maxFrame);

            animationView.addAnimatorUpdateListener(new LottieCompositionListener());
            // The view keeps its listeners across compositions: one end listener, so one next slide.
            animationView.removeAllAnimatorListeners();
            animationView.addAnimatorListener(new AnimationEndListener(this));
            animationView.playAnimation();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
        }
    }

    /**
     * Ends each animation by moving to the next photo, which starts a new animation. This loop
     * runs until the last photo.
     */
    public class AnimationEndListener extends AnimatorListenerAdapter {


        public AnimationEndListener(LottieCompositionListener lottieCompositionListener) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            showNextSlide();
        }
    }
}
