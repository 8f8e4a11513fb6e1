/*
 * Finds the ten required child views of an activity_insta_square root and keeps them as final
 * fields next to the root LinearLayout. inflate builds the layout without a parent and passes it
 * to bind. bind looks up each id in a fixed order and creates the binding only when every one is
 * found; otherwise it throws a NullPointerException naming the first missing id.
 */
package cn.pelletor.studio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ui.PlayerView;
import com.pelletor.ealbum.R;

/**
 * Views of activity_insta_square, the square Instagram version of a video. All are required.
 */
public final class ActivityInstaSquareBinding {
  /**
   * The inflated root, handed out by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View backButton;

  @NonNull
  public final View videoContainer;

  @NonNull
  public final View cropButton;

  @NonNull
  public final View shareButton;

  @NonNull
  public final View playIcon;

  @NonNull
  public final View bufferingView;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ImageView thumbnailView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final PlayerView playerView;

  /**
   * Private: instances come only from bind, after every view has been found.
   */
  private ActivityInstaSquareBinding(@NonNull LinearLayout rootView, @NonNull View backButton,
      @NonNull View videoContainer, @NonNull View cropButton, @NonNull View shareButton,
      @NonNull View playIcon, @NonNull View bufferingView, @NonNull TextView statusText,
      @NonNull ImageView thumbnailView, @NonNull ProgressBar progressBar,
      @NonNull PlayerView playerView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.videoContainer = videoContainer;
    this.cropButton = cropButton;
    this.shareButton = shareButton;
    this.playIcon = playIcon;
    this.bufferingView = bufferingView;
    this.statusText = statusText;
    this.thumbnailView = thumbnailView;
    this.progressBar = progressBar;
    this.playerView = playerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInstaSquareBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is neither attached nor given layout params from a parent; the
    // caller must place it.
    return bind(inflater.inflate(R.layout.activity_insta_square, null, false));
  }

  @NonNull
  public static ActivityInstaSquareBinding bind(@NonNull View rootView) {
    // id always holds the last id looked up, so after a break it names the view that was missing.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below; finding all ten
    // views returns from inside the block.
    missingId: {
      id = R.id.iv_back;
      View backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.fl_video;
      View videoContainer = rootView.findViewById(id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.btn_crop;
      View cropButton = rootView.findViewById(id);
      if (cropButton == null) {
        break missingId;
      }

      id = R.id.btn_share;
      View shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.iv_play;
      View playIcon = rootView.findViewById(id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.pb_buffering;
      View bufferingView = rootView.findViewById(id);
      if (bufferingView == null) {
        break missingId;
      }

      id = R.id.tv_status;
      // The typed lookup relies on findViewById's generic return type: a view of another class
      // with this id fails with ClassCastException, not with the missing-view message.
      TextView statusText = rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.iv_thumbnail;
      ImageView thumbnailView = rootView.findViewById(id);
      if (thumbnailView == null) {
        break missingId;
      }

      id = R.id.pb_progress;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = rootView.findViewById(id);
      if (playerView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so a root of any other type throws
      // ClassCastException.
      return new ActivityInstaSquareBinding((LinearLayout) rootView, backButton, videoContainer,
          cropButton, shareButton, playIcon, bufferingView, statusText, thumbnailView, progressBar,
          playerView);
    }
    // getResourceName returns the full package:type/entry name, such as
    // com.pelletor.ealbum:id/iv_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
