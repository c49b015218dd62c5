package unnamed;

import android.view.View;

/**
 * Something whose views can be looked up by id.
 */
public interface ViewFinder {

    /** Returns the view with the given id, or null when there is none. */
    <T extends View> T findView(int id);
}
