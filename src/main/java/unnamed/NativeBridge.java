package unnamed;

import android.app.Activity;

/**
 * What the event page's JavaScript reaches as NativeFleeber: the screen that shows the page and
 * its event.
 */
public class NativeBridge {

    final Activity activity;
    final EventModel eventModel;

    public NativeBridge(Activity activity, EventModel eventModel) {
        this.activity = activity;
        this.eventModel = eventModel;
    }
}
