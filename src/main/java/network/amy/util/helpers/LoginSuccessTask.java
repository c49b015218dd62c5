/*
 * Scheduler task that hands login result data to ActivityHost.saveLoginData.
 */
package network.amy.util.helpers;

import com.fleeber.api.domain.login.LoginReturnData;

import unnamed.TaskScheduler;

class LoginSuccessTask extends TaskScheduler.Task {

    final ActivityHost host;
    final LoginReturnData loginData;

    LoginSuccessTask(ActivityHost host, String id, long delay, String serial, LoginReturnData loginData) {
        super(id, delay, serial);
        this.host = host;
        this.loginData = loginData;
    }

    @Override
    public void runTask() {
        try {
            host.saveLoginData(loginData);
        } catch (Throwable throwable) {
            // Failures go to the default uncaught-exception handler on the current thread instead
            // of escaping runTask.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
