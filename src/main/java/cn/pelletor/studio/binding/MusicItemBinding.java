/*
 * Inflates or wraps one music folder row and resolves four views by ID: the icon, the name label,
 * the count label and the item container. inflate builds a row under an optional parent. bind
 * checks the four views in order and throws with the name of the first one missing, so code using
 * the row can rely on every field being non-null.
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

import com.pelletor.ealbum.R;

/**
 * Views of music_item, one music folder row. All are required.
 */
public final class MusicItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final View itemContainer;

  private MusicItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconImage,
      @NonNull TextView nameText, @NonNull TextView countText, @NonNull View itemContainer) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.nameText = nameText;
    this.countText = countText;
    this.itemContainer = itemContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied with addView rather than passed to inflate, so the returned
    // binding always wraps the row root and never the parent.
    View root = inflater.inflate(R.layout.music_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MusicItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set, so the message names that view; for
    // example, tv_count when the count label is missing.
    missingId: {
      id = R.id.iv_icon;
      ImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView countText = rootView.findViewById(id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.ll_item;
      View itemContainer = rootView.findViewById(id);
      if (itemContainer == null) {
        break missingId;
      }

      // Reached only once all four views are found; the outer root must be a LinearLayout for this
      // cast.
      return new MusicItemBinding((LinearLayout) rootView, iconImage, nameText, countText,
          itemContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
