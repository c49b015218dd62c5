package network.amy.react.events;

import network.amy.react.BaseReactActivity;


/**
 * React screen for creating an event, or editing the one its eventId extra names.
 */
public class CreateEventReactActivity extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "CreateEvent";
    }
}
