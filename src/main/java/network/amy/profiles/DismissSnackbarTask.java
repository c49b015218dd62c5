/*
 * Runnable that closes the given Snackbar when run; MessageTask schedules it 4500 ms after showing
 * an indefinite Snackbar.
 */
package network.amy.profiles;

import com.google.android.material.snackbar.Snackbar;

class DismissSnackbarTask implements Runnable {
    final ProfileRelationManager_ owner;
    final Snackbar snackbar;

    DismissSnackbarTask(ProfileRelationManager_ manager, Snackbar snackbar)
    {
        owner = manager;
        this.snackbar = snackbar;
    }

    @Override
    public void run()
    {
        snackbar.dismiss();
    }
}
