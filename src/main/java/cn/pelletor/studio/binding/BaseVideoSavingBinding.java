/*
 * Declares the twelve view references shared by data-binding classes for one layout; a concrete
 * subclass finds the views and hands them to the protected constructor. Being an abstract
 * ViewDataBinding, it leaves executeBindings, pending-binding checks and variable handling to that
 * subclass.
 */
package cn.pelletor.studio.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import cn.pelletor.studio.util.Container;

import com.airbnb.lottie.LottieAnimationView;

public abstract class BaseVideoSavingBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout admobNativeContainer;

  @NonNull
  public final FrameLayout frameAdContainer;

  @NonNull
  public final ImageView imgCancel;

  @NonNull
  public final LinearLayout llNativeAdLayout;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final LinearLayout nativeAdContainer;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final ConstraintLayout topConst;

  @NonNull
  public final TextView txtLoadAds;

  @NonNull
  public final Container uiContainer;

  @NonNull
  public final ProgressBar videoSavingProgressBar;

  @NonNull
  public final LottieAnimationView animationView;

  /**
   * Parameters are not in field order (animationView is second), so a subclass must pass views in
   * this signature's order; a swap between two views of the same type, such as the two
   * ProgressBars, would compile and silently mix them up.
   */
  protected BaseVideoSavingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout admobNativeContainer, LottieAnimationView animationView,
      FrameLayout frameAdContainer, ImageView imgCancel, LinearLayout llNativeAdLayout,
      ProgressBar loadingBar, LinearLayout nativeAdContainer, TextView progressText,
      ConstraintLayout topConst, TextView txtLoadAds, Container uiContainer,
      ProgressBar videoSavingProgressBar) {
    // _root and _localFieldCount go to ViewDataBinding before any field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.admobNativeContainer = admobNativeContainer;
    this.animationView = animationView;
    this.frameAdContainer = frameAdContainer;
    this.imgCancel = imgCancel;
    this.llNativeAdLayout = llNativeAdLayout;
    this.loadingBar = loadingBar;
    this.nativeAdContainer = nativeAdContainer;
    this.progressText = progressText;
    this.topConst = topConst;
    this.txtLoadAds = txtLoadAds;
    this.uiContainer = uiContainer;
    this.videoSavingProgressBar = videoSavingProgressBar;
  }
}
