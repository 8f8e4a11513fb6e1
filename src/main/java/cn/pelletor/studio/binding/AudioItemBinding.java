/*
 * Holds the fifteen required views of one audio_item row, found under its LinearLayout root.
 * inflate always inflates without attaching, so the root gets layout params suited to the parent,
 * and then adds the root itself when attachToParent is true. bind checks each id in a fixed order
 * and throws a NullPointerException naming the first one not found, so a partly filled binding is
 * never built.
 */
package cn.pelletor.studio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.pelletor.ealbum.R;

/**
 * Views of audio_item, one song row with its trim controls. All are required.
 */
public final class AudioItemBinding {
  /**
   * The row's root view, handed out by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView titleText;

  /**
   * Bound to the view with id tv_artist.
   */
  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final TextView totalTimeText;

  @NonNull
  public final TextView rangeStartText;

  @NonNull
  public final TextView rangeEndText;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final ImageView waveImage;

  @NonNull
  public final ImageView playPauseImage;

  /**
   * A range seek bar from the crystalrangeseekbar library; bind expects the view with id
   * range_seekbar to be of this class.
   */
  @NonNull
  public final CrystalRangeSeekbar rangeSeekbar;

  @NonNull
  public final View selectButton;

  @NonNull
  public final View expandedLayout;

  @NonNull
  public final View parentLayout;

  /**
   * Private: only bind calls this, after every view has been found.
   */
  private AudioItemBinding(@NonNull LinearLayout rootView, @NonNull TextView hintText,
      @NonNull TextView durationText, @NonNull TextView titleText, @NonNull TextView nameText,
      @NonNull TextView startTimeText, @NonNull TextView totalTimeText,
      @NonNull TextView rangeStartText, @NonNull TextView rangeEndText,
      @NonNull ImageView thumbImage, @NonNull ImageView waveImage,
      @NonNull ImageView playPauseImage, @NonNull CrystalRangeSeekbar rangeSeekbar,
      @NonNull View selectButton, @NonNull View expandedLayout, @NonNull View parentLayout) {
    this.rootView = rootView;
    this.hintText = hintText;
    this.durationText = durationText;
    this.titleText = titleText;
    this.nameText = nameText;
    this.startTimeText = startTimeText;
    this.totalTimeText = totalTimeText;
    this.rangeStartText = rangeStartText;
    this.rangeEndText = rangeEndText;
    this.thumbImage = thumbImage;
    this.waveImage = waveImage;
    this.playPauseImage = playPauseImage;
    this.rangeSeekbar = rangeSeekbar;
    this.selectButton = selectButton;
    this.expandedLayout = expandedLayout;
    this.parentLayout = parentLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the root's layout attributes be read as params of the
    // parent's type without adding the root yet.
    View root = inflater.inflate(R.layout.audio_item, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the root whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static AudioItemBinding bind(@NonNull View rootView) {
    // After a break, id still holds the id whose lookup failed, and the message below reports it.
    int id;
    // Labelled block: every failed lookup breaks to the throw after it, and only a complete set of
    // views returns from inside.
    missingId: {
      id = R.id.tv_hint;
      TextView hintText = rootView.findViewById(id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView durationText = rootView.findViewById(id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.tv_song_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_artist;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView startTimeText = rootView.findViewById(id);
      if (startTimeText == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView totalTimeText = rootView.findViewById(id);
      if (totalTimeText == null) {
        break missingId;
      }

      id = R.id.tv_range_start;
      TextView rangeStartText = rootView.findViewById(id);
      if (rangeStartText == null) {
        break missingId;
      }

      id = R.id.tv_range_end;
      TextView rangeEndText = rootView.findViewById(id);
      if (rangeEndText == null) {
        break missingId;
      }

      id = R.id.iv_thumb;
      ImageView thumbImage = rootView.findViewById(id);
      if (thumbImage == null) {
        break missingId;
      }

      id = R.id.iv_wave;
      ImageView waveImage = rootView.findViewById(id);
      if (waveImage == null) {
        break missingId;
      }

      id = R.id.iv_play_pause;
      ImageView playPauseImage = rootView.findViewById(id);
      if (playPauseImage == null) {
        break missingId;
      }

      id = R.id.range_seekbar;
      // A view with this id that is not a CrystalRangeSeekbar fails with ClassCastException, not
      // with the missing-view message.
      CrystalRangeSeekbar rangeSeekbar = rootView.findViewById(id);
      if (rangeSeekbar == null) {
        break missingId;
      }

      id = R.id.btn_select;
      View selectButton = rootView.findViewById(id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.ll_expanded;
      View expandedLayout = rootView.findViewById(id);
      if (expandedLayout == null) {
        break missingId;
      }

      // findViewById also checks the root itself, so this lookup succeeds when the root carries
      // the ll_parent id.
      id = R.id.ll_parent;
      View parentLayout = rootView.findViewById(id);
      if (parentLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a root of another type throws ClassCastException.
      return new AudioItemBinding((LinearLayout) rootView, hintText, durationText, titleText,
          nameText, startTimeText, totalTimeText, rangeStartText, rangeEndText, thumbImage,
          waveImage, playPauseImage, rangeSeekbar, selectButton, expandedLayout, parentLayout);
    }
    // Converts the failing id to its full resource name, such as com.pelletor.ealbum:id/tv_hint,
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
