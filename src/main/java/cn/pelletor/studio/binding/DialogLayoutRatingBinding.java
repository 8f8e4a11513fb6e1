/*
 * Inflates or wraps the rating dialog's layout and looks up its two buttons by ID, holding them in
 * final fields for the dialog code to attach listeners to. bind stops at the first missing view
 * and throws a NullPointerException that names its ID, so it never returns a partly filled
 * binding.
 */
package cn.pelletor.studio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.pelletor.ealbum.R;

/**
 * Views of dialog_layout_rating, the rating prompt. Both buttons are required.
 */
public final class DialogLayoutRatingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View btnLater;

  @NonNull
  public final View btnRateNow;

  private DialogLayoutRatingBinding(@NonNull LinearLayout rootView, @NonNull View btnLater,
      @NonNull View btnRateNow) {
    this.rootView = rootView;
    this.btnLater = btnLater;
    this.btnRateNow = btnRateNow;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLayoutRatingBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout is inflated with no parent, so the caller has to place the root in a dialog or
    // container itself.
    return bind(inflater.inflate(R.layout.dialog_layout_rating, null, false));
  }

  @NonNull
  public static DialogLayoutRatingBinding bind(@NonNull View rootView) {
    // id holds the ID tried last, so after a break it names the view that was not found. A missing
    // btnLater ends the lookup before btnRateNow is tried.
    int id;
    missingId: {
      id = R.id.btnLater;
      View btnLater = rootView.findViewById(id);
      if (btnLater == null) {
        break missingId;
      }

      id = R.id.btnRateNow;
      View btnRateNow = rootView.findViewById(id);
      if (btnRateNow == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DialogLayoutRatingBinding((LinearLayout) rootView, btnLater, btnRateNow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
