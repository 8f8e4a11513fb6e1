/*
 * Collects the fifteen views of the activity_music_list layout into one object with a final,
 * non-null field per view. Either inflate overload creates the tree and forwards the root to bind;
 * code that inflated the layout some other way calls bind directly. bind checks the ids one after
 * another and fails fast with a NullPointerException naming the first absent view, so a holder
 * never contains a null field. The root is held privately and reached through getRoot.
 */
package cn.pelletor.studio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.pelletor.ealbum.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityMusicListBinding {
  /**
   * Private; getRoot is the only way out, and it returns the view bind received, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout albumsButton;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final LinearLayout albumsLayout;

  @NonNull
  public final LinearLayout noMusicLayout;

  @NonNull
  public final LinearLayout noSearchLayout;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final RecyclerView albumsList;

  @NonNull
  public final RecyclerView songList;

  @NonNull
  public final FrameLayout statusBar;

  @NonNull
  public final SearchView songSearchView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView noResultDescription;

  @NonNull
  public final TextView titleText;

  /**
   * Only bind calls this, once every view has been found.
   */
  private ActivityMusicListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout albumsButton, @NonNull FloatingActionButton fab,
      @NonNull ImageView arrowImage, @NonNull ImageView backImage, @NonNull LinearLayout albumsLayout,
      @NonNull LinearLayout noMusicLayout, @NonNull LinearLayout noSearchLayout,
      @NonNull ProgressBar loadingBar, @NonNull RecyclerView albumsList,
      @NonNull RecyclerView songList, @NonNull FrameLayout statusBar, @NonNull SearchView songSearchView,
      @NonNull Toolbar toolbar, @NonNull TextView noResultDescription, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.albumsButton = albumsButton;
    this.fab = fab;
    this.arrowImage = arrowImage;
    this.backImage = backImage;
    this.albumsLayout = albumsLayout;
    this.noMusicLayout = noMusicLayout;
    this.noSearchLayout = noSearchLayout;
    this.loadingBar = loadingBar;
    this.albumsList = albumsList;
    this.songList = songList;
    this.statusBar = statusBar;
    this.songSearchView = songSearchView;
    this.toolbar = toolbar;
    this.noResultDescription = noResultDescription;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMusicListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMusicListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is fixed here because attaching during inflate would make the call return parent
    // instead of the inflated root; the manual addView below gives the same attachment while
    // keeping root.
    View root = inflater.inflate(R.layout.activity_music_list, parent, false);
    // parent is @Nullable, yet this branch calls addView on it, so attachToParent true requires a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMusicListBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the first missing view.
    int id;
    // The labeled block lets any failed lookup jump to the throw with id already set; for example,
    // if every view down to tvNoResultDescription exists but tv_title does not, the last check
    // breaks and the message names tv_title.
    missingId: {
      id = R.id.btn_album;
      LinearLayout albumsButton = rootView.findViewById(id);
      if (albumsButton == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView arrowImage = rootView.findViewById(id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView backImage = rootView.findViewById(id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.layout_albums;
      LinearLayout albumsLayout = rootView.findViewById(id);
      if (albumsLayout == null) {
        break missingId;
      }

      id = R.id.ll_no_music;
      LinearLayout noMusicLayout = rootView.findViewById(id);
      if (noMusicLayout == null) {
        break missingId;
      }

      id = R.id.llNoSearch;
      LinearLayout noSearchLayout = rootView.findViewById(id);
      if (noSearchLayout == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar loadingBar = rootView.findViewById(id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.rv_albums;
      RecyclerView albumsList = rootView.findViewById(id);
      if (albumsList == null) {
        break missingId;
      }

      id = R.id.rv_song_list;
      RecyclerView songList = rootView.findViewById(id);
      if (songList == null) {
        break missingId;
      }

      id = R.id.status_bar;
      FrameLayout statusBar = rootView.findViewById(id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.svSongList;
      // findViewById is generic, so this assignment casts to the appcompat SearchView; a framework
      // SearchView under this id would throw ClassCastException here instead of reaching the
      // missing-id message.
      SearchView songSearchView = rootView.findViewById(id);
      if (songSearchView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvNoResultDescription;
      TextView noResultDescription = rootView.findViewById(id);
      if (noResultDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The cast to LinearLayout is the one check not done by id; a different root type throws
      // ClassCastException here.
      return new ActivityMusicListBinding((LinearLayout) rootView, albumsButton, fab, arrowImage,
          backImage, albumsLayout, noMusicLayout, noSearchLayout, loadingBar, albumsList, songList,
          statusBar, songSearchView, toolbar, noResultDescription, titleText);
    }
    // Runs only after a break; id is the resource of the view that was null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
