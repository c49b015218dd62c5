/*
 * Shows the dialog that reports an accepted application. Its OK button goes to
 * ReloadAndEndListener, which broadcasts the list reload and the activity end.
 */
package network.amy.adapters;

import android.app.AlertDialog;

import com.fleeber.R;

class AcceptedDialogRunnable implements Runnable {
    final BandApplicationAdapter owner;
    final String applicantName;
    final String title;

    AcceptedDialogRunnable(BandApplicationAdapter owner, String applicantName, String title) {
        this.owner = owner;
        this.applicantName = applicantName;
        this.title = title;
    }

    @Override
    public void run() {
        AlertDialog.Builder ad = new AlertDialog.Builder(owner.context);
        // The format arguments are title first and applicant name second, so the string's
        // placeholders must follow that order.
        ad.setMessage(owner.context.getResources().getString(R.string.application_accepted, title, applicantName));
        ad.setPositiveButton("OK", new ReloadAndEndListener(owner));
        ad.setCancelable(false);
        ad.show();
    }
}
