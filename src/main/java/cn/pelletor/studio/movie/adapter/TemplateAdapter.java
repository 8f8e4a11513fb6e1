package cn.pelletor.studio.movie.adapter;

import android.app.Activity;

import cn.pelletor.studio.adapter.VideoGridAdapter;
import cn.pelletor.studio.listener.GridItemListener;
import cn.pelletor.studio.model.RenderSettings;

import java.util.ArrayList;

/**
 * The story templates' grid: the template grid's rows (preview image, name), a tap reports
 * onItemClick. selectionPath, the album's images folder, is not used by the rows.
 */
public class TemplateAdapter extends VideoGridAdapter {

    public TemplateAdapter(Activity context, ArrayList<RenderSettings> items, GridItemListener gridListener, boolean showActions, String selectionPath) {
        super(context, items, gridListener, showActions);
    }
}
