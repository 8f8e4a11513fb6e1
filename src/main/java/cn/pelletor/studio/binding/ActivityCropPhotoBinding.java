/*
 * Gives typed, non-null access to the fifteen views of the activity_crop_photo layout, each found
 * once by id so callers skip repeated lookups. Both inflate overloads build the view tree from
 * that layout and pass its root to bind. Callers whose tree already exists call bind directly.
 * bind looks the views up in a fixed order and constructs the holder only when every lookup
 * succeeded; otherwise it throws, naming the first id that was not found. Nothing changes after
 * construction, and getRoot returns the same view bind was given.
 */
package cn.pelletor.studio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import cn.pelletor.studio.stickerView.StickerView;
import cn.pelletor.studio.util.EAlbumBoldTextView;

import com.pelletor.ealbum.R;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

public final class ActivityCropPhotoBinding {
  /**
   * Root of the tree; bind casts the view it receives to LinearLayout, so a layout whose root is
   * any other type fails with ClassCastException after all lookups pass.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageCropView cropView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView blurImage;

  @NonNull
  public final ImageView doneButton;

  @NonNull
  public final ImageView fakeImage;

  /**
   * Typed as plain View, so the layout may use any view class under R.id.layout_load.
   */
  @NonNull
  public final View loadLayout;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final FrameLayout mainLayout;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final ProgressBar stickerProgressBar;

  @NonNull
  public final StickerView stickerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView cropText;

  @NonNull
  public final TextView noCropText;

  @NonNull
  public final EAlbumBoldTextView videoNameText;

  /**
   * Private, so instances come only from bind, after every argument has been checked against null.
   */
  private ActivityCropPhotoBinding(@NonNull LinearLayout rootView, @NonNull ImageCropView cropView,
      @NonNull ImageView backButton, @NonNull ImageView blurImage, @NonNull ImageView doneButton,
      @NonNull ImageView fakeImage, @NonNull View loadLayout,
      @NonNull RelativeLayout containerLayout, @NonNull FrameLayout mainLayout,
      @NonNull ProgressBar loadingBar, @NonNull ProgressBar stickerProgressBar,
      @NonNull StickerView stickerView, @NonNull Toolbar toolbar, @NonNull TextView cropText,
      @NonNull TextView noCropText, @NonNull EAlbumBoldTextView videoNameText) {
    this.rootView = rootView;
    this.cropView = cropView;
    this.backButton = backButton;
    this.blurImage = blurImage;
    this.doneButton = doneButton;
    this.fakeImage = fakeImage;
    this.loadLayout = loadLayout;
    this.containerLayout = containerLayout;
    this.mainLayout = mainLayout;
    this.loadingBar = loadingBar;
    this.stickerProgressBar = stickerProgressBar;
    this.stickerView = stickerView;
    this.toolbar = toolbar;
    this.cropText = cropText;
    this.noCropText = noCropText;
    this.videoNameText = videoNameText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the XML root's layout attributes are not turned into layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed here is always false because inflating with true would return the
    // parent, not the new root that bind needs; the parent still supplies layout parameters, and
    // attaching happens below.
    View root = inflater.inflate(R.layout.activity_crop_photo, parent, false);
    // With attachToParent true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropPhotoBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the first missing view.
    int id;
    // Each step stores the id before searching, so on break it still names the failed lookup: if
    // cropView is found but ib_back is absent, id is R.id.ib_back when the block exits.
    missingId: {
      id = R.id.cropView;
      ImageCropView cropView = rootView.findViewById(id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.ib_back;
      ImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.iv_blur_image;
      ImageView blurImage = rootView.findViewById(id);
      if (blurImage == null) {
        break missingId;
      }

      id = R.id.iv_done;
      ImageView doneButton = rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.ivFake;
      ImageView fakeImage = rootView.findViewById(id);
      if (fakeImage == null) {
        break missingId;
      }

      id = R.id.layout_load;
      View loadLayout = rootView.findViewById(id);
      if (loadLayout == null) {
        break missingId;
      }

      id = R.id.ll_container_layout;
      RelativeLayout containerLayout = rootView.findViewById(id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.ll_main_layout;
      FrameLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar loadingBar = rootView.findViewById(id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.pbSticker;
      ProgressBar stickerProgressBar = rootView.findViewById(id);
      if (stickerProgressBar == null) {
        break missingId;
      }

      id = R.id.stickerView;
      StickerView stickerView = rootView.findViewById(id);
      if (stickerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_crop;
      TextView cropText = rootView.findViewById(id);
      if (cropText == null) {
        break missingId;
      }

      id = R.id.tv_no_crop;
      TextView noCropText = rootView.findViewById(id);
      if (noCropText == null) {
        break missingId;
      }

      id = R.id.videoNameTxt;
      EAlbumBoldTextView videoNameText = rootView.findViewById(id);
      if (videoNameText == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null.
      return new ActivityCropPhotoBinding((LinearLayout) rootView, cropView, backButton, blurImage,
          doneButton, fakeImage, loadLayout, containerLayout, mainLayout, loadingBar,
          stickerProgressBar, stickerView, toolbar, cropText, noCropText, videoNameText);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
