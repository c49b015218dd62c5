/*
 * Scheduler task that performs a Google sign-in through ActivityHost.loginWithGoogle, using the
 * fragment, activity and account captured at construction.
 */
package network.amy.util.helpers;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import unnamed.TaskScheduler;

/**
 * Runs the Google sign-in on the scheduler with the given account. The id, delay and serial
 * go to TaskScheduler.Task unchanged.
 */
class GoogleSignInTask extends TaskScheduler.Task {

    final ActivityHost host;
    final androidx.fragment.app.Fragment fragment;
    final Activity activity;
    final GoogleSignInAccount account;

    GoogleSignInTask(ActivityHost host, String id, long delay, String serial, androidx.fragment.app.Fragment fragment, Activity activity, GoogleSignInAccount account) {
        super(id, delay, serial);
        this.host = host;
        this.fragment = fragment;
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void runTask() {
        try {
            host.loginWithGoogle(fragment, activity, account);
        } catch (Throwable throwable) {
            // Any failure goes to the default uncaught-exception handler on the current thread
            // instead of being thrown out of runTask.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
