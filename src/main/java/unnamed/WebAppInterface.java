package unnamed;

import android.content.Context;

/**
 * The base of the JavaScript interfaces that the app's web pages call.
 */
public class WebAppInterface {

    final Context context;

    public WebAppInterface(Context context) {
        this.context = context;
    }
}
