/*
 * Wraps an Intent aimed at one service class. putExtra adds serializable extras and returns the
 * same request for chaining, and start passes the intent to Context.startService, so extras must
 * be added before start.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Builds the intent that starts a service with its extras.
 */
public class JobRequest {

    protected final Context context;
    protected final Intent intent;

    public JobRequest(Context context, Class<?> serviceClass) {
        this.context = context;
        this.intent = new Intent(context, serviceClass);
    }

    public JobRequest putExtra(String name, Serializable value) {
        intent.putExtra(name, value);
        return this;
    }

    public void start() {
        context.startService(intent);
    }
}
