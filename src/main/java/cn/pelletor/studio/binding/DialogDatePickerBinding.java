/*
 * Binds the dialog_date_picker layout to an object exposing its root FrameLayout, a CardView, date
 * and time pickers and three text views. inflate creates the tree and hands its root to bind,
 * which finds each view by id and throws with the first missing id's name if any lookup fails. One
 * field is not looked up at all: frameLayout is the root itself.
 */
package cn.pelletor.studio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.pelletor.ealbum.R;

public final class DialogDatePickerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DatePicker datePicker;

  /**
   * Same object as rootView; bind fills both from the view it was given.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final CardView mainLayout;

  @NonNull
  public final TimePicker timePicker;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView clearText;

  @NonNull
  public final TextView okText;

  private DialogDatePickerBinding(@NonNull FrameLayout rootView, @NonNull DatePicker datePicker,
      @NonNull FrameLayout frameLayout, @NonNull CardView mainLayout,
      @NonNull TimePicker timePicker, @NonNull TextView cancelText, @NonNull TextView clearText,
      @NonNull TextView okText) {
    this.rootView = rootView;
    this.datePicker = datePicker;
    this.frameLayout = frameLayout;
    this.mainLayout = mainLayout;
    this.timePicker = timePicker;
    this.cancelText = cancelText;
    this.clearText = clearText;
    this.okText = okText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's return value the new root; attaching, when asked, is done by
    // addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDatePickerBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the first missing view.
    int id;
    // If tvClear is the only absent view, the picker, card and tvCancel checks pass, id becomes
    // R.id.tvClear, and the break sends that id to the message.
    missingId: {
      id = R.id.datePicker;
      DatePicker datePicker = rootView.findViewById(id);
      if (datePicker == null) {
        break missingId;
      }

      // No lookup happens, so id still holds R.id.datePicker; the cast throws ClassCastException
      // if the root is not a FrameLayout, before the remaining views are checked.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.layout_main;
      CardView mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = rootView.findViewById(id);
      if (timePicker == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView cancelText = rootView.findViewById(id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.tvClear;
      TextView clearText = rootView.findViewById(id);
      if (clearText == null) {
        break missingId;
      }

      id = R.id.tvOk;
      TextView okText = rootView.findViewById(id);
      if (okText == null) {
        break missingId;
      }

      return new DialogDatePickerBinding((FrameLayout) rootView, datePicker, frameLayout,
          mainLayout, timePicker, cancelText, clearText, okText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
