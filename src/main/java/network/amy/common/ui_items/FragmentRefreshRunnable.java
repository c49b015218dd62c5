/*
 * Closes a DefaultLoginDialog and then calls its handler's refresh with null and the dialog, but
 * only while the dialog's view is alive and it is attached to an activity.
 */
package network.amy.common.ui_items;

class FragmentRefreshRunnable implements Runnable {
    final DefaultLoginDialog fragment;

    FragmentRefreshRunnable(DefaultLoginDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!this.fragment.viewDestroyed && this.fragment.getActivity() != null) {
            this.fragment.close();
            this.fragment.handler.refresh(null, this.fragment);
        }
    }
}
