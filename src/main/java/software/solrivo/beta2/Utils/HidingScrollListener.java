/*
 * Hides controls after a long downward scroll and shows them again after a short upward one, while
 * subclasses do the actual work in onHide and onShow; onScroll runs on every downward step.
 */
package software.solrivo.beta2.Utils;

import android.support.v7.widget.RecyclerView;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 900;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (dy > 0 ) {
            onScroll();
        }
        // The check runs before this call's dy is added. For example, two downward steps of 500
        // reach 1000, and onHide fires on the next call. Once hidden, only upward steps count,
        // until the total falls below -100 and onShow fires.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -100 && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        if((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
            scrolledDistance += dy;
        }
    }
    public abstract void onHide();
    public abstract void onShow();
    public abstract void onScroll();
}
