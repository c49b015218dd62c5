/*
 * Closes a DefaultLoginDialog and then calls its handler's load with null and the dialog, but only
 * while the dialog's view is alive and it is attached to an activity.
 */
package network.amy.common.ui_items;

class FragmentLoadRunnable implements Runnable {
    final DefaultLoginDialog fragment;

    FragmentLoadRunnable(DefaultLoginDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!this.fragment.viewDestroyed && this.fragment.getActivity() != null) {
            this.fragment.close();
            this.fragment.handler.load(null, this.fragment);
        }
    }
}
