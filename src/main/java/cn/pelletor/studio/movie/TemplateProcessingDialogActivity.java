/*
 * Renders a Lottie template to a silent video, then adds an audio track to make the final video,
 * with progress and a native ad shown on screen. onCreate reads the album, template and audio
 * extras and wires image and font loading from the album's project folder. It parses the template
 * and, once the composition arrives, creates tempVideo.mp4 and starts a VideoExporter on a
 * background thread. startExport runs FFmpeg to copy the rendered video stream and the audio
 * stream into the final file and updates the progress bar from FFmpeg statistics. Cancel and back
 * cancel the exporter and close the screen.
 */
package cn.pelletor.studio.movie;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.binding.BaseVideoSavingBinding;
import cn.pelletor.studio.ealbum.album.AlbumInfo;
import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.render.gl.VideoExporter;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.RenderMode;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.pelletor.ealbum.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class TemplateProcessingDialogActivity extends AppCompatActivity {
    int progressPercent;
    /**
     * The intermediate rendered video in projectDir, assigned when the composition loads;
     * startExport measures and muxes it, so it must be set first.
     */
    File outputFile;
    /**
     * projectDir is storageRoot/code/ and imagesDir is its images/ subfolder, both ending in a
     * separator.
     */
    String storageRoot, projectDir, imagesDir;
    Context activityContext;
    AlbumInfo albumInfo;
    RenderSettings templateDetails;
    Dialog progressDialog;
    BaseVideoSavingBinding binding;
    private String templateJson;
    private LottieDrawable lottieDrawable;
    /**
     * Assigned on the background thread in runExport, so it can still be null when the user
     * cancels early.
     */
    private VideoExporter exportTask;
    private String audioPath;
    /**
     * The ad on screen; it is destroyed when a newer ad replaces it and in onDestroy.
     */
    private NativeAd nativeAd;

    /**
     * Set when the composition first arrives so the render is started only once.
     */
    boolean exportStarted = false;
    /**
     * Length of the rendered video in ms, the denominator of the progress percentage.
     */
    private int durationMs = 0;
    /**
     * Set when FFmpeg is launched and reset only on failure, so after success further startExport
     * calls do nothing.
     */
    boolean exporting = false;
    /**
     * Defaults to true when the intent carries no "watermark" extra.
     */
    boolean watermark = false;

    /**
     * Muxes the rendered outputFile with audioPath into outPutPath. outputFile must already be
     * set. A render with no readable duration closes the screen instead.
     */
    final void startExport(String outPutPath) {
        if (!exporting) {
            // skip export when the rendered video has no duration
            durationMs = getVideoDuration(Uri.parse(outputFile.getAbsolutePath()));
            if (durationMs < 1) {
                finish();
                return;
            }

            // add the audio track to the rendered video
            List<String> cmdList = new ArrayList<>();
            // "-c copy" copies streams without re-encoding. The maps take the first video stream
            // of input 0 (the render) and the first audio stream of input 1 (the audio file).
            cmdList.add("-i");
            cmdList.add(outputFile.getAbsolutePath());
            cmdList.add("-i");
            cmdList.add(audioPath);
            cmdList.add("-c");
            cmdList.add("copy");
            cmdList.add("-map");
            cmdList.add("0:v:0");
            cmdList.add("-map");
            cmdList.add("1:a:0");
            cmdList.add(outPutPath);
            String[] command = cmdList.toArray(new String[0]);
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : command) {
                stringBuilder.append(s).append(" ");
            }
            exporting = true;
            // Registered before executeAsync so statistics from the start of the run reach the
            // progress bar.
            Config.enableStatisticsCallback(new StatisticsCallback() {
                @Override
                public void apply(Statistics stats) {
                    Log.d("mobile-ffmpeg", String.format("frame: %d, time: %d", stats.getVideoFrameNumber(), stats.getTime()));
                    if (stats == null) return;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getTime is the output time processed so far in ms. With time 4500
                            // and durationMs 9000, 4500*100/9000 gives 50 and the screen shows
                            // "50%".
                            int time = stats.getTime();
                            if (time > 0) {
                                if (durationMs != 0) {
                                    BigDecimal bigDecimalTime = new BigDecimal(time);
                                    BigDecimal bigDecimalDuration = new BigDecimal(durationMs);
                                    // Scale 0 with half-up rounding yields a whole number, e.g.
                                    // 1/3 becomes 33, so Integer.parseInt can read its string
                                    // form.
                                    BigDecimal bigDecimal = bigDecimalTime.multiply(new BigDecimal(100)).divide(bigDecimalDuration, 0, BigDecimal.ROUND_HALF_UP);
                                    binding.progressText.setText(bigDecimal.toString() + "%");
                                    binding.videoSavingProgressBar.setProgress(Integer.parseInt(bigDecimal.toString()));
                                }

                            }

                        }
                    });

                }
            });
            // The result arrives off the UI thread. Success posts VideoCreatedTask with the final
            // path to the UI thread; failure clears exporting so another attempt can start.
            FFmpeg.executeAsync(command, (executionId, returnCode) -> {
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    runOnUiThread(new VideoCreatedTask(TemplateProcessingDialogActivity.this, outPutPath));
                } else {
                    exporting = false;
                    if (!isFinishing()) {
                        Toast.makeText(activityContext, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Reads the duration tag in ms. It returns 0 when the source cannot be opened or the tag is
     * missing, because parseInt(null) throws and is caught.
     */
    private int getVideoDuration(Uri videoPath) {
        int videoDuration = 0;
        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(activityContext, videoPath);
            String time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            videoDuration = Integer.parseInt(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoDuration;
    }

    /**
     * Requests one native ad for the unit id in resources. When it loads, it is shown in
     * frame_ad_container unless the activity is going away, in which case it is destroyed at once.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, activityContext.getString(R.string.admob_native_export_ealbum_video));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {

                // isDestroyed exists only from API 17, so older devices count as not destroyed
                // here.
                boolean notDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !isDestroyed() : true;
                if (!notDestroyed || isFinishing() || isChangingConfigurations()) {
                    ad.destroy();
                    return;
                }
                // The previous ad is released before the field takes the new one.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                findViewById(R.id.llNativeAdLayout).setVisibility(View.VISIBLE);
                FrameLayout frameLayout = findViewById(R.id.frame_ad_container);
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                populateAdView(nativeAd, adView);
                // Clearing first keeps a single ad view in the container.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        // Video ads play with sound from the start.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                String message = String.format("domain: %s, code: %d, message: %s", error.getDomain(), error.getCode(), error.getMessage());
            }
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view of the ad_unified layout with the NativeAdView, then fills it. A
     * missing body, call to action, price, store, rating or advertiser makes its view INVISIBLE
     * and keeps its space, while a missing icon is GONE.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Media content is set without a null check, unlike the other assets.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Called after every asset view is registered and filled, so the ad is bound to a complete
        // view.
        adView.setNativeAd(nativeAd);
        VideoController vc = nativeAd.getMediaContent().getVideoController();
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the cancel button, so it cancels the render and closes the screen just
        // as cancel does.
        binding.imgCancel.performClick();
    }

    /**
     * Layout, flags and the cancel button are set up before any loading, so the screen can be
     * closed even when loading stops early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the screen on stops the device from sleeping during a long render.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_template_processing_dialog);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lets the window extend past the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams
                .FLAG_LAYOUT_NO_LIMITS);
        activityContext = this;
        binding.imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopExport();
            }
        });
        audioPath = getIntent().getStringExtra("audioPath");
        watermark = getIntent().getBooleanExtra("watermark", true);
        albumInfo = (AlbumInfo) getIntent().getSerializableExtra("albumData");
        templateDetails = (RenderSettings) getIntent().getSerializableExtra("templateDetails");

        storageRoot = AppConfig.getVideoDir(activityContext);
        // With root "/x/videos" and code "a12", projectDir is "/x/videos/a12/" and imagesDir
        // "/x/videos/a12/images/". albumData must be present or this line throws.
        projectDir = storageRoot + "/" + albumInfo.code + "/";
        imagesDir = projectDir + "images/";

        String templatePath = getIntent().getStringExtra("templateFile");

        // Returns before anything loads, so no export starts; cancel and back still close the screen.
        if (!new File(imagesDir).exists()) {
            Toast.makeText(activityContext, "Unable to find Images", Toast.LENGTH_SHORT).show();
            return;
        }


        File animationJson = new File(templatePath);
        File fontsDir = new File(projectDir + "fonts");

        final String imagesPath = imagesDir;

        binding.animationView.setRenderMode(RenderMode.HARDWARE);

        lottieDrawable = new LottieDrawable();
        // The view is the drawable's callback, so invalidations from the off-screen drawable
        // redraw the view.
        lottieDrawable.setCallback(binding.animationView);

        // The text has its line breaks removed and is passed to VideoExporter, which renders from
        // this copy.
        templateJson = readFileAsString(animationJson.getAbsolutePath());

        lottieDrawable.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                Bitmap bitmap = null;
                try {
                    // Bitmaps are decoded from imagesDir joined with the asset's file name. On failure the
                    // error is printed and null is returned.
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(imagesPath + asset.getFileName()));
                    // The bitmap is also pushed into both the view and the drawable so they show
                    // the same image.
                    binding.animationView.updateBitmap(asset.getId(), bitmap);
                    lottieDrawable.updateBitmap(asset.getId(), bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return bitmap;
            }
        });
        // Fonts load only when the folder exists; family "Roboto" maps to projectDir +
        // "fonts/Roboto.ttf".
        if (fontsDir.exists()) {
            binding.animationView.setFontAssetDelegate(new FontAssetDelegate() {
                @Override
                public Typeface fetchFont(String fontFamily) {
                    return Typeface.createFromFile(fontsDir + "/" + fontFamily + ".ttf");
                }
            });
            lottieDrawable.setFontAssetDelegate(new FontAssetDelegate() {
                @Override
                public Typeface fetchFont(String fontFamily) {
                    return Typeface.createFromFile(fontsDir + "/" + fontFamily + ".ttf");
                }
            });
        }
        if (templateDetails.getFilters() != null) {
            templateDetails.getFilters().size();
        }
        InputStream inputStream = null;
        if (animationJson.exists()) {
            try {
                inputStream = new FileInputStream(animationJson);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // A missing or unopenable template returns here, before the render and the ad load.
        if (inputStream == null) {
            return;
        }

        LottieCompositionFactory.fromJsonInputStream(inputStream, null).addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition composition) {
                binding.animationView.setComposition(composition);
                lottieDrawable.setComposition(composition);
                binding.animationView.setRenderMode(RenderMode.HARDWARE);
                // The animation starts at frame zero and plays once.
                binding.animationView.setProgress(0.0f);
                binding.animationView.setRepeatCount(0);

                if (!exportStarted) {
                    exportStarted = true;
                    long timePreRender = System.currentTimeMillis();
                    outputFile = new File(projectDir + "tempVideo" + ".mp4");
                    // An older temp video is replaced with an empty file of the same name, so
                    // nothing from a previous render is left in it.
                    if (outputFile.exists()) {
                        try {
                            outputFile.delete();
                            outputFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            outputFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Template height divided by the drawable's intrinsic width: height 1080 with
                    // width 540 gives a scale of 2.0.
                    float ratio = templateDetails.getHeight() / (float) lottieDrawable.getIntrinsicWidth();
                    lottieDrawable.setScale(ratio);
                    // The final file is projectDir + getName() + ".mp4", written by
                    // startExport after muxing.
                    String outPutPath = projectDir + templateDetails.getName() + ".mp4";
                    runExport(outputFile.getAbsolutePath(), outPutPath);

                }
            }
        });

        loadNativeAd();
    }

    /**
     * Returns the file's lines joined without separators, so "a\nb" becomes "ab". A missing or
     * unreadable file gives "" and only a log entry.
     */
    public static String readFileAsString(String fileName) {
        String content = "";
        try {
            InputStream is = new FileInputStream(new File(fileName));
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            is.close();
            content = builder.toString();
        } catch (FileNotFoundException e) {
            Log.e("FileToJson", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("FileToJson", "Can not read file: " + e.toString());
        }

        return content;
    }
    /**
     * The exporter is built and started on a new thread, away from the UI thread. The composition
     * is already set here because this runs from the composition listener.
     */
    private void runExport(String path, String outPutPath) {
        new Thread(() -> {
            // The frame rate is rounded to a whole number, e.g. 29.97 becomes 30.
            int fps = Math.round(lottieDrawable.getComposition().getFrameRate());
            exportTask = new VideoExporter(activityContext, lottieDrawable, templateJson, fps, watermark, new ProcessingListener(this, outPutPath), null, null, path);
            exportTask.start();
        }).start();
    }


    /**
     * Copies the processed file to the download folder as "<album>_<folder name>.mp4", overwriting any
     * file of that name, and asks the media scanner to index it. The path is returned even if the
     * copy failed.
     */
    final String copyToGallery(String processedVideoFile) {
        // With code "a12" and folder name "love" the copy is named "a12_love.mp4".
        File finalVideo = new File(UiUtils.getDownloadDir(activityContext) + "/" + albumInfo.code + "_" + templateDetails.getFolderName() + ".mp4");
        File processed = new File(processedVideoFile);
        try {
            FileChannel inChannel = new FileInputStream(processed).getChannel();
            FileChannel outChannel = new FileOutputStream(finalVideo).getChannel();
            // transferTo copies from byte 0 for the input's full size into the new file.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            final Uri contentUri = Uri.fromFile(finalVideo);
            mediaScanIntent.setData(contentUri);
            activityContext.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return finalVideo.getPath();
    }

    /**
     * The file must lie under a path configured for the "com.pelletor.ealbum.provider"
     * FileProvider, or getUriForFile throws IllegalArgumentException.
     */
    public static void scanMediaFile(Context context, String outputPath) {
        Uri uri = FileProvider.getUriForFile(context, "com.pelletor.ealbum.provider", new File(outputPath));
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(scanFileIntent);
    }

    /**
     * The render is cancelled only if the exporter has already been created; the screen closes
     * either way.
     */
    private void stopExport() {
        if (exportTask != null) {
            exportTask.cancel();
        }
        finish();
    }

    /**
     * The ad is released before super.onDestroy, and any error from that is printed so the
     * teardown still completes.
     */
    @Override
    protected void onDestroy() {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
