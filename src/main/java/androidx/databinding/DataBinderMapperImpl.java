/*
 * Maps exactly one data-binding layout, activity_template_processing_dialog, to
 * VideoSavingBindingImpl. Every other layout id, tag, multi-view root or BR id gets null or 0, so
 * DataBindingUtil finds no generated binding for them.
 */
package androidx.databinding;

import android.view.View;

import cn.pelletor.studio.binding.VideoSavingBindingImpl;

import com.pelletor.ealbum.R;

/**
 * The app's data-binding mapper, which DataBindingUtil creates: it maps the app's data-binding
 * layouts (root tag "layout/<name>_0") to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Both the layout id and the root's tag must match. A root of this layout whose tag is
        // anything else falls through to null.
        if (layoutId == R.layout.activity_template_processing_dialog
                && "layout/activity_template_processing_dialog_0".equals(view.getTag())) {
            return new VideoSavingBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return "layout/activity_template_processing_dialog_0".equals(tag) ? R.layout.activity_template_processing_dialog : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
