/*
 * Inflates or wraps one form row and resolves four views by ID: the text input, its container, the
 * dropdown block and its spinner. inflate builds a fresh row, optionally attached to a parent, and
 * bind wraps a row view that already exists. The lookups run in a fixed order, and the first one
 * that fails ends the bind with an exception naming that ID.
 */
package cn.pelletor.studio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelletor.ealbum.R;

/**
 * Views of form_field, one row of the text form: a text input or a dropdown. The root must be a
 * LinearLayout, because TextEditorActivity casts the laid-out rows to one.
 */
public final class FormFieldBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout valueInputLayout;

  @NonNull
  public final TextInputEditText valueInput;

  @NonNull
  public final View dropdownLayout;

  @NonNull
  public final AppCompatSpinner dropdownSpinner;

  private FormFieldBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout valueInputLayout, @NonNull TextInputEditText valueInput,
      @NonNull View dropdownLayout, @NonNull AppCompatSpinner dropdownSpinner) {
    this.rootView = rootView;
    this.valueInputLayout = valueInputLayout;
    this.valueInput = valueInput;
    this.dropdownLayout = dropdownLayout;
    this.dropdownSpinner = dropdownSpinner;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets parent supply layout params for the root. The
    // view is then added by hand so that root stays the row itself; inflate called with true would
    // return the parent instead.
    View root = inflater.inflate(R.layout.form_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormFieldBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump straight to the error path while id still
    // holds the failed ID. For example, a missing ll_dropdown is reported by name even though
    // til_value and et_name were found.
    missingId: {
      id = R.id.til_value;
      TextInputLayout valueInputLayout = rootView.findViewById(id);
      if (valueInputLayout == null) {
        break missingId;
      }

      id = R.id.et_name;
      TextInputEditText valueInput = rootView.findViewById(id);
      if (valueInput == null) {
        break missingId;
      }

      id = R.id.ll_dropdown;
      View dropdownLayout = rootView.findViewById(id);
      if (dropdownLayout == null) {
        break missingId;
      }

      id = R.id.spDwopDown;
      AppCompatSpinner dropdownSpinner = rootView.findViewById(id);
      if (dropdownSpinner == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed.
      return new FormFieldBinding((LinearLayout) rootView, valueInputLayout, valueInput,
          dropdownLayout, dropdownSpinner);
    }
    // getResourceName turns the numeric ID into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
