/*
 * Layout listener that waits until the anchor view is laid out, then asks its MediaCache owner to
 * show the popup at the anchor's window position.
 */
package network.amy.util.helpers;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentManager;

class PopupPositioner implements ViewTreeObserver.OnGlobalLayoutListener {

    final MediaCache owner;
    final View anchor;
    final String tag;
    final FragmentManager fragmentManager;
    final View target;
    final int offset;

    PopupPositioner(MediaCache owner, View anchor, String tag, FragmentManager fragmentManager, View target, int offset) {
        this.owner = owner;
        this.anchor = anchor;
        this.tag = tag;
        this.fragmentManager = fragmentManager;
        this.target = target;
        this.offset = offset;
    }

    @Override
    public void onGlobalLayout() {

        // Removed first so this listener fires only once; otherwise every later layout pass would
        // call it again.
        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // The owner's positioned flag lets only the first listener show the popup, even if several
        // were registered.
        if (!owner.positioned) {

            owner.positioned = true;

            final int[] loc = new int[2];
            anchor.getLocationInWindow(loc);

            // x is shifted by offset; e.g. an anchor at (100, 400) with offset 20 gives (120,
            // 400), plus the anchor's width and height.
            owner.showPopup(tag, fragmentManager, target, loc[0] + offset, loc[1], anchor.getWidth(), anchor.getHeight());
        }
    }
}
