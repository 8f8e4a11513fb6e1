/*
 * Receives VideoGridAdapter's tap, long-press and delete events and its banner show/hide requests.
 */
package cn.pelletor.studio.listener;

import android.view.View;

public interface GridItemListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

    void showBanner();

    void hideBanner();

}
