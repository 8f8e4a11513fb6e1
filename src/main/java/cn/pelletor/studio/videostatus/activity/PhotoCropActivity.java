/*
 * Lets the user turn a picked image into a file with a requested width:height shape. Tab 1 crops
 * the image in the crop view; tab 2 places it as a movable sticker over a blurred copy of itself
 * inside a frame of that shape. The image path and target size come from intent extras, and a
 * one-time layout listener sizes the frame once the main layout has been measured. Tab 2 loads its
 * image through Glide only on its first selection, at the frame size that listener computed. The
 * done button renders the active tab to a bitmap, ImageSaveTask writes it as a JPEG in the cache
 * directory off the main thread, and the path returns to the caller as the FilePath extra with
 * RESULT_OK.
 */
package cn.pelletor.studio.videostatus.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pelletor.studio.binding.ActivityCropPhotoBinding;
import cn.pelletor.studio.stickerView.DrawableSticker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelletor.ealbum.R;

import jp.wasabeef.blurry.Blurry;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class PhotoCropActivity extends AppCompatActivity {
    ActivityCropPhotoBinding binding;
    Activity activity;
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * 1 shows the crop view and 2 shows the sticker frame; the done button reads this to choose
     * what to save.
     */
    int tabMode;
    /**
     * Frame size in pixels, set by the layout listener in onCreate and 0 until that runs; both the
     * Glide override size and the sticker size use it.
     */
    int cropHeight = 0;
    /**
     * Only the ratio of requestedWidth to requestedHeight is used here, for the crop aspect and
     * the frame shape, not the absolute values.
     */
    int requestedWidth;
    int requestedHeight;
    String imagePath;
    int cropWidth = 0;
    private BroadcastReceiver receiver;
    /**
     * Set on the first switch to tab 2 so the image is loaded and added as a sticker only once,
     * however often the tabs are toggled.
     */
    boolean imageLoaded = false;

    /**
     * Holds the activity through a WeakReference so a running save does not keep a destroyed
     * screen alive; each callback re-reads the reference and skips its work if the activity is
     * gone.
     */
    private static class ImageSaveTask extends AsyncTask<Void, Void, File> {
        WeakReference<PhotoCropActivity> activityRef;
        Bitmap bitmap;

        ImageSaveTask(PhotoCropActivity activity, Bitmap bitmap) {
            this.activityRef = new WeakReference<>(activity);
            this.bitmap = bitmap;
        }

        /**
         * Hides the done button while a save runs, so a second save cannot start until
         * onPostExecute shows it again.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            PhotoCropActivity activity = activityRef.get();
            if (activity != null) {
                activity.binding.doneButton.setVisibility(View.INVISIBLE);
                activity.binding.loadingBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected File doInBackground(Void... voids) {
            Activity activity = activityRef.get();
            if (activity == null)
                return null;

            try {
                // The name uses whole seconds since the epoch, so two saves in the same second get
                // the same name and the later one overwrites the earlier file.
                String fileName = "PictureCrop" + System.currentTimeMillis() / 1000 + ".jpg";
                String filePath = activity.getCacheDir() + "/" + fileName;
                File outFile = new File(filePath);
                FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                // Quality 100 is the highest JPEG setting; JPEG has no alpha channel, so
                // transparency in the ARGB bitmap is not kept.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();

                return outFile;
            } catch (Exception e) {
                // On any failure the task returns null, so onPostExecute restores the button but
                // sets no result and the screen stays open.
                Log.e("ImageCrop>>>", Log.getStackTraceString(e));
            }

            return null;
        }

        @Override
        protected void onPostExecute(File savedFile) {
            super.onPostExecute(savedFile);

            PhotoCropActivity activity = activityRef.get();
            if (activity != null) {
                activity.binding.doneButton.setVisibility(View.VISIBLE);
                activity.binding.loadingBar.setVisibility(View.INVISIBLE);
                // Only a successfully written file finishes the screen; a null result leaves the
                // user on the crop screen to try again.
                if (savedFile != null)
                    activity.returnSavedFile(savedFile);
            }
        }
    }

    private void saveBitmap(Bitmap bitmap) {
        new ImageSaveTask(this, bitmap).execute();
    }

    /**
     * Renders whatever the view currently draws (the sticker and the blurred backdrop) into a
     * bitmap of the view's size. The size check comes first because Bitmap.createBitmap throws for
     * a width or height of zero.
     */
    private void captureAndSave(View view) {
        if (view.getHeight() <= 0 || view.getWidth() <= 0)
            return;

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        new ImageSaveTask(this, bitmap).execute();
    }

    /**
     * Tab 1 shows the crop view and hides the frame; tab 2 does the reverse. Any other value only
     * changes tabMode.
     */
    private void selectTab(int tab) {
        tabMode = tab;
        switch (tab) {
            case 1:
                binding.cropView.setVisibility(View.VISIBLE);
                binding.containerLayout.setVisibility(View.GONE);
                binding.cropText.setTextColor(Color.WHITE);
                binding.cropText.setBackground(getResources().getDrawable(R.drawable.tab_left_active));
                binding.noCropText.setTextColor(getResources().getColor(R.color.grey));
                binding.noCropText.setBackground(getResources().getDrawable(R.drawable.tab_inactive_right));
                break;
            case 2:
                binding.cropView.setVisibility(View.GONE);
                binding.containerLayout.setVisibility(View.VISIBLE);
                binding.cropText.setTextColor(getResources().getColor(R.color.grey));
                binding.cropText.setBackground(getResources().getDrawable(R.drawable.tab_inactive_left));
                binding.noCropText.setTextColor(Color.WHITE);
                binding.noCropText.setBackground(getResources().getDrawable(R.drawable.tab_active_right));
                // The first switch to tab 2 starts the one load of the sticker image; the progress
                // bar stays up until onResourceReady hides it.
                if (!imageLoaded) {
                    imageLoaded = true;
                    binding.stickerProgressBar.setVisibility(View.VISIBLE);
                    loadCropImage();
                }
                break;
        }
    }

    /**
     * Loads the image scaled to cropWidth by cropHeight, with memory and disk caching off so every
     * load reads the file itself. The loaded drawable becomes a sticker and the blurred backdrop.
     */
    private void loadCropImage() {
        try {
            Glide.with(activity).load(imagePath)
                    .override(cropWidth, cropHeight)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e("ImageCrop>>>", Log.getStackTraceString(e));
                            // Returning false lets Glide handle the failure as usual; only the
                            // stack trace is logged here.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Runs the sticker and blur work on the UI thread, because they change
                            // views.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    {
                                        // Skips a result that arrives after the screen has started
                                        // finishing, so no views are changed on a closing
                                        // activity.
                                        if (isFinishing() || resource == null)
                                            return;

                                        //Add the loaded resource as a sticker
                                        binding.stickerProgressBar.setVisibility(View.GONE);
                                        DrawableSticker drawableSticker = new DrawableSticker(resource);
                                        // The sticker starts at the frame size, so it fills the
                                        // frame until the user moves or scales it.
                                        binding.stickerView.addSticker(drawableSticker, cropWidth, cropHeight);

                                        //Set blur image
                                        try {
                                            // A radius-10 blur of the same image fills the
                                            // backdrop behind the sticker. A failure here is only
                                            // logged, and the sticker stays in place.
                                            Blurry.with(activity).radius(10).from(toBitmap(resource)).into(binding.blurImage);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                            // Returning false lets Glide also set the drawable on fakeImage, its
                            // target view.
                            return false;
                        }
                    })
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(binding.fakeImage);
        } catch (Exception ignored) {
        }
    }

    private void returnSavedFile(File savedFile) {
        Intent intent = new Intent();
        intent.putExtra("FilePath", savedFile.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is, not copied. Any other drawable is drawn
     * into a new bitmap at its intrinsic size, or 1×1 when it reports none (a width or height of 0
     * or less); a 200×100 drawable gives a 200×100 bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null)
                return bitmapDrawable.getBitmap();
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        else
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        //Draw drawable to bitmap
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable passed in, not only of a copy.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void releaseResources() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCropPhotoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        activity = this;

        binding.backButton.setOnClickListener(v -> {
            onBackPressed();
        });

        imagePath = getIntent().getStringExtra("selected_image_path");
        // Both sizes default to 512 when the caller sends none, which gives a square frame and a
        // square crop.
        requestedWidth = getIntent().getIntExtra("width", 512);
        requestedHeight = getIntent().getIntExtra("height", 512);

        //region View Finished Measuring
        ViewTreeObserver vto = binding.mainLayout.getViewTreeObserver();
        // The listener removes itself first, so the frame is sized only once, after the first
        // layout pass, when the measured sizes are known.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                binding.mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                viewWidth = binding.mainLayout.getMeasuredWidth();
                viewHeight = binding.mainLayout.getMeasuredHeight();

                // For a portrait target, the frame fills the height and scales the width. For a
                // 1080×1920 request in a 1080×1500 layout, cropHeight is 1500 and cropWidth is
                // 1500 × 0.5625 = 843 after truncation, which fits.
                if (requestedHeight > requestedWidth) {
                    cropHeight = viewHeight;
                    cropWidth = (int) (cropHeight * ((double) requestedWidth / (double) requestedHeight));
                    if (cropWidth > viewWidth) {
                        cropWidth = viewWidth;
                        // The width is capped when the full height would make the frame too wide.
                        // For 1000×1200 in a 600×1000 layout, the width would be 833, so it
                        // becomes 600 and the height becomes 600 × 1.2 = 720.
                        cropHeight = (int) (cropWidth * ((double) requestedHeight / (double) requestedWidth));
                    }
                    ViewGroup.LayoutParams containerParams = new FrameLayout.LayoutParams(cropWidth, cropHeight);
                    ((FrameLayout.LayoutParams) containerParams).gravity = Gravity.CENTER;
                    binding.containerLayout.setLayoutParams(containerParams);
                } else {
                    // For a landscape or square target, the frame fills the width. A 1920×1080
                    // request in a 1080-wide layout gives cropHeight 1080 × 0.5625 = 607.
                    cropHeight = (int) (viewWidth * ((double) requestedHeight / (double) requestedWidth));
                    cropWidth = viewWidth;
                    ViewGroup.LayoutParams containerParams = new FrameLayout.LayoutParams(viewWidth, cropHeight);
                    ((FrameLayout.LayoutParams) containerParams).gravity = Gravity.CENTER;
                    binding.containerLayout.setLayoutParams(containerParams);
                }
            }
        });
        //endregion

        //region Crop View
        try {
            try {
                binding.cropView.setImageFilePath(imagePath);
                binding.cropView.setAspectRatio(requestedWidth, requestedHeight);
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is logged and then rethrown. Only an IllegalArgumentException is
                // caught by the outer handler; any other type goes on out of onCreate.
                throw e;
            }

        } catch (IllegalArgumentException e) {
            Toast.makeText(activity, "File not valid!", Toast.LENGTH_SHORT).show();
            // Leaves the screen without setting a result, so the caller does not get RESULT_OK.
            onBackPressed();
        }
        //endregion

        binding.loadLayout.setOnClickListener(null);

        // The screen starts on the crop tab, so the sticker image is not loaded until the user
        // picks tab 2.
        selectTab(1);
        binding.cropText.setOnClickListener(v -> selectTab(1));
        binding.noCropText.setOnClickListener(v -> selectTab(2));

        binding.doneButton.setOnClickListener(v -> {
            if (tabMode == 2) {
                captureAndSave(binding.containerLayout);
            } else {
                // When getCroppedImage returns null, the tap does nothing: no save starts and the
                // button stays visible.
                Bitmap bitmap = binding.cropView.getCroppedImage();
                if (bitmap != null)
                    saveBitmap(bitmap);
            }
        });

        // On this broadcast the done button comes back and the loading bar is hidden, the same UI
        // reset that onPostExecute does.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                binding.doneButton.setVisibility(View.VISIBLE);
                binding.loadingBar.setVisibility(View.GONE);
            }
        };
        registerReceiver(receiver, new IntentFilter("com.pelletor.ealbum.BRLoadImage"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // An unregister failure is ignored, so teardown still reaches releaseResources.
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }

        releaseResources();
    }
}
