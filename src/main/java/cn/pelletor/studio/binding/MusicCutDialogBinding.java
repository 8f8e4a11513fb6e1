/*
 * Inflates or wraps the music trim dialog and resolves its eight child views: the waveform image,
 * the range seekbar, four time labels, and the confirm and cancel buttons. bind looks them up one
 * at a time in a fixed order. The first missing view aborts with an exception naming its ID, so a
 * caller never receives a binding with a null field. The views are reached through these final
 * fields and through getRoot.
 */
package cn.pelletor.studio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.pelletor.ealbum.R;

/**
 * Views of music_cut_dialog, the trim dialog for the chosen music. All are required.
 */
public final class MusicCutDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView waveImage;

  @NonNull
  public final CrystalRangeSeekbar rangeSeekbar;

  @NonNull
  public final TextView leftTimeText;

  @NonNull
  public final TextView totalTimeText;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final TextView endTimeText;

  @NonNull
  public final View confirmButton;

  @NonNull
  public final View cancelButton;

  private MusicCutDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView waveImage,
      @NonNull CrystalRangeSeekbar rangeSeekbar, @NonNull TextView leftTimeText,
      @NonNull TextView totalTimeText, @NonNull TextView startTimeText,
      @NonNull TextView endTimeText, @NonNull View confirmButton, @NonNull View cancelButton) {
    this.rootView = rootView;
    this.waveImage = waveImage;
    this.rangeSeekbar = rangeSeekbar;
    this.leftTimeText = leftTimeText;
    this.totalTimeText = totalTimeText;
    this.startTimeText = startTimeText;
    this.endTimeText = endTimeText;
    this.confirmButton = confirmButton;
    this.cancelButton = cancelButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicCutDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout attributes are not turned into layout params and
    // nothing is attached, so the caller must place the root in a window or container itself.
    return bind(inflater.inflate(R.layout.music_cut_dialog, null, false));
  }

  @NonNull
  public static MusicCutDialogBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up, so the error path can report which of the eight views was
    // missing.
    int id;
    missingId: {
      id = R.id.iv_wave;
      ImageView waveImage = rootView.findViewById(id);
      if (waveImage == null) {
        break missingId;
      }

      // findViewById's generic result is cast to CrystalRangeSeekbar on assignment, so a view of
      // another type under this ID would throw ClassCastException.
      id = R.id.range_seekbar;
      CrystalRangeSeekbar rangeSeekbar = rootView.findViewById(id);
      if (rangeSeekbar == null) {
        break missingId;
      }

      id = R.id.tv_left_time;
      TextView leftTimeText = rootView.findViewById(id);
      if (leftTimeText == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView totalTimeText = rootView.findViewById(id);
      if (totalTimeText == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView startTimeText = rootView.findViewById(id);
      if (startTimeText == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      TextView endTimeText = rootView.findViewById(id);
      if (endTimeText == null) {
        break missingId;
      }

      // Both buttons are typed as plain View, so any view type in the layout satisfies the
      // binding.
      id = R.id.btn_confirm;
      View confirmButton = rootView.findViewById(id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      View cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      // All eight lookups have succeeded at this point; the root cast fails if the layout's top
      // element is not a LinearLayout.
      return new MusicCutDialogBinding((LinearLayout) rootView, waveImage, rangeSeekbar,
          leftTimeText, totalTimeText, startTimeText, endTimeText, confirmButton, cancelButton);
    }
    // Reached after any break, with id still holding the failed lookup; for example, it is
    // tv_end_time if only that label is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
