/*
 * Concrete data binding whose constructor collects the root and twelve id'd views in one pass of
 * ViewDataBinding.mapBindings and passes them to the base class. It declares no variables and
 * observes no fields, so its only state is mDirtyFlags: construction marks it dirty and requests a
 * rebind, executeBindings clears it, and hasPendingBindings reports whether it is non-zero.
 */
package cn.pelletor.studio.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import cn.pelletor.studio.util.Container;

import com.airbnb.lottie.LottieAnimationView;
import com.pelletor.ealbum.R;

public class VideoSavingBindingImpl extends BaseVideoSavingBinding {

    /**
     * mapBindings receives null for included layouts, so none are mapped.
     */
    private static final ViewDataBinding.IncludedLayouts sNoIncludes = null;
    // Maps view ids to their index in the bindings array.
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 0 belongs to the root, so ids use 1 to 12; the constructor reads the same indexes
        // back, e.g. bindings[12] is the view under R.id.admob_native_container.
        sViewsWithIds.put(R.id.uiContainer, 1);
        sViewsWithIds.put(R.id.animation_view, 2);
        sViewsWithIds.put(R.id.video_saving_progress_bar, 3);
        sViewsWithIds.put(R.id.topConst, 4);
        sViewsWithIds.put(R.id.loading_bar, 5);
        sViewsWithIds.put(R.id.progress_text, 6);
        sViewsWithIds.put(R.id.imgCancel, 7);
        sViewsWithIds.put(R.id.nativeAdContainer, 8);
        sViewsWithIds.put(R.id.frame_ad_container, 9);
        sViewsWithIds.put(R.id.llNativeAdLayout, 10);
        sViewsWithIds.put(R.id.txtLoadAds, 11);
        sViewsWithIds.put(R.id.admob_native_container, 12);
    }
    // views
    private final ConstraintLayout rootLayout;

    public VideoSavingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 13 slots: one for the root plus twelve ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sNoIncludes, sViewsWithIds));
    }

    private VideoSavingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 matches onFieldChange never reacting to an observable.
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[12]
                , (LottieAnimationView) bindings[2]
                , (FrameLayout) bindings[9]
                , (ImageView) bindings[7]
                , (LinearLayout) bindings[10]
                , (ProgressBar) bindings[5]
                , (LinearLayout) bindings[8]
                , (TextView) bindings[6]
                , (ConstraintLayout) bindings[4]
                , (TextView) bindings[11]
                , (Container) bindings[1]
                , (ProgressBar) bindings[3]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The root's tag is cleared after mapping, then setRootTag registers this binding on the
        // root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions to evaluate, so running the bindings only resets the flag;
            // hasPendingBindings is false until markDirty runs again.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the flags rather than adding a bit, then calls requestRebind() outside the lock.
     */
    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
