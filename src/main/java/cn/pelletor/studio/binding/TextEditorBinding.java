/*
 * Inflates or wraps the text form screen and resolves five views by ID: the header, the content
 * area, the back and done controls, and the field list. bind checks the five views in order and
 * throws with the name of the first missing one. The screen code therefore gets either a complete
 * binding or none.
 */
package cn.pelletor.studio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelletor.ealbum.R;

/**
 * Views of text_editor, the template text form. All are required.
 */
public final class TextEditorBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View headerLayout;

  @NonNull
  public final View contentLayout;

  @NonNull
  public final View backButton;

  @NonNull
  public final View doneButton;

  @NonNull
  public final RecyclerView recyclerView;

  private TextEditorBinding(@NonNull LinearLayout rootView, @NonNull View headerLayout,
      @NonNull View contentLayout, @NonNull View backButton, @NonNull View doneButton,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.contentLayout = contentLayout;
    this.backButton = backButton;
    this.doneButton = doneButton;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated detached, with no parent, and has to be placed in a window or container
    // by the caller.
    return bind(inflater.inflate(R.layout.text_editor, null, false));
  }

  @NonNull
  public static TextEditorBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it names the missing view; for
    // example, rv_fields if only the list is absent.
    missingId: {
      id = R.id.ll_header;
      View headerLayout = rootView.findViewById(id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.ll_content;
      View contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      // Back and done are held as plain View, so their concrete widget type in the layout does not
      // matter to the binding.
      id = R.id.iv_back;
      View backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.tv_done;
      View doneButton = rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.rv_fields;
      // The list is resolved as a RecyclerView; a different widget under rv_fields would throw
      // ClassCastException at this assignment.
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      return new TextEditorBinding((LinearLayout) rootView, headerLayout, contentLayout,
          backButton, doneButton, recyclerView);
    }
    // getResourceName gives the full resource name of the failed ID for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
