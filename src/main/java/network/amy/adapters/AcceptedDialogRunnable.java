package network.amy.adapters;

import android.app.AlertDialog;

import com.fleeber.R;

class AcceptedDialogRunnable implements Runnable {
    final BandApplicationAdapter owner;
    final String detail;
    final String title;

    AcceptedDialogRunnable(BandApplicationAdapter owner, String detail, String title) {
        this.owner = owner;
        this.detail = detail;
        this.title = title;
    }

    @Override
    public void run() {
        AlertDialog.Builder ad = new AlertDialog.Builder(owner.context);
        ad.setMessage(owner.context.getResources().getString(R.string.application_accepted, title, detail));
        ad.setPositiveButton("OK", new ReloadAndEndListener(owner));
        // The dialog cannot be dismissed with back or an outside tap. The only way out is OK,
        // which sends both the reload and end broadcasts.
        ad.setCancelable(false);
        ad.show();
    }
}
