package network.amy.profiles;

import android.content.Context;
import android.widget.Toast;

import com.fleeber.R;
import com.google.android.material.snackbar.Snackbar;

import unnamed.ThreadRunner;

/**
 * On a profile screen, the message shows as an indefinite Snackbar that a task closes after
 * 4500 ms. Elsewhere it shows as a long Toast.
 */
class MessageTask implements Runnable {
    final ProfileRelationManager_ owner;
    final String message;

    MessageTask(ProfileRelationManager_ manager, String message)
    {
        owner = manager;
        this.message = message;
    }

    @Override
    public void run()
    {
        Context context = owner.context;
        if (context instanceof BaseProfile) {
            BaseProfile profile = (BaseProfile)context;
            Snackbar snackbar = Snackbar.make(profile.findViewById(R.id.coordinatorLayout), message, Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
            ThreadRunner.runTask("", new DismissSnackbarTask(owner, snackbar), 4500L);
        } else
        {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
