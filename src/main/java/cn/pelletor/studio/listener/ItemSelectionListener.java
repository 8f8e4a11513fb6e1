/*
 * Reports a Photo selection change with its view, position and new state.
 */
package cn.pelletor.studio.listener;

import android.view.View;

import cn.pelletor.studio.model.Photo;

public interface ItemSelectionListener {
    void onItemSelected(View view, Photo item, int position, boolean isSelected);
}
