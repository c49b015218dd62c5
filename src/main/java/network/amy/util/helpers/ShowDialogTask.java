package network.amy.util.helpers;

import android.app.AlertDialog;
import android.content.Intent;

/**
 * Shows a message dialog whose OK button goes through BroadcastOnClickListener with the given
 * intent.
 */
class ShowDialogTask implements Runnable {

    final ActivityHost host;
    final String message;
    final Intent intent;

    ShowDialogTask(ActivityHost host, String message, Intent intent) {
        this.host = host;
        this.message = message;
        this.intent = intent;
    }

    @Override
    public void run() {
        AlertDialog.Builder alertDialogBuilder;
        // Without a fragment, host.activity is used only while it is neither destroyed nor
        // finishing. Otherwise the fragment's activity must be attached and alive, or no
        // dialog is shown at all.
        if (host.fragment == null && !host.activity.isDestroyed() && !host.activity.isFinishing()) {
            alertDialogBuilder = new AlertDialog.Builder(host.activity);
        } else if (host.fragment == null ||
                host.fragment.getActivity() == null || host.fragment.isDetached() ||
                host.fragment.getActivity().isDestroyed() || host.fragment.getActivity().isFinishing()) return;
        else {
            alertDialogBuilder = new AlertDialog.Builder(host.fragment.getActivity());
        }
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("Ok", new BroadcastOnClickListener(host, intent));
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }
}
