/*
 * Wraps the dialog_change_sound layout in an object holding its five views as final fields.
 * inflate builds the tree and delegates to bind, which checks each id in order and either returns
 * the holder or throws a NullPointerException naming the first missing view.
 */
package cn.pelletor.studio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelletor.ealbum.R;

public final class DialogChangeSoundBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chooseMusicButton;

  @NonNull
  public final LinearLayout recutMusicButton;

  @NonNull
  public final LinearLayout restoreMusicButton;

  /**
   * Typed as plain View, so whatever class sits under R.id.dialog_close is accepted.
   */
  @NonNull
  public final View closeButton;

  @NonNull
  public final ImageView cancelButton;

  /**
   * Reachable only through bind, after all five lookups passed.
   */
  private DialogChangeSoundBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chooseMusicButton, @NonNull LinearLayout recutMusicButton,
      @NonNull LinearLayout restoreMusicButton, @NonNull View closeButton,
      @NonNull ImageView cancelButton) {
    this.rootView = rootView;
    this.chooseMusicButton = chooseMusicButton;
    this.recutMusicButton = recutMusicButton;
    this.restoreMusicButton = restoreMusicButton;
    this.closeButton = closeButton;
    this.cancelButton = cancelButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangeSoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangeSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is fixed to false so inflate returns the new root rather than parent; when
    // attachToParent is set, the root is added to a parent that must then be non-null.
    View root = inflater.inflate(R.layout.dialog_change_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangeSoundBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the first missing view.
    int id;
    // Lookups follow field order; if btn_recut_music is absent, id holds R.id.btn_recut_music when
    // the break leaves the block, and later views are never searched.
    missingId: {
      id = R.id.btn_choose_music;
      LinearLayout chooseMusicButton = rootView.findViewById(id);
      if (chooseMusicButton == null) {
        break missingId;
      }

      id = R.id.btn_recut_music;
      LinearLayout recutMusicButton = rootView.findViewById(id);
      if (recutMusicButton == null) {
        break missingId;
      }

      id = R.id.btn_restore_music;
      LinearLayout restoreMusicButton = rootView.findViewById(id);
      if (restoreMusicButton == null) {
        break missingId;
      }

      id = R.id.dialog_close;
      View closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.tv_cancle;
      ImageView cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; any other root type throws ClassCastException.
      return new DialogChangeSoundBinding((LinearLayout) rootView, chooseMusicButton,
          recutMusicButton, restoreMusicButton, closeButton, cancelButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
