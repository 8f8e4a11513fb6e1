/*
 * Reports taps and long presses on list items by adapter position.
 */
package cn.pelletor.studio.listener;

import android.view.View;

public interface ItemActionListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
