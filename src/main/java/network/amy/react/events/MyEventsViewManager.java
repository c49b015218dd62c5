/*
 * Exposes BaseConnectorView's behaviour under the name "MyEvents", the only member it overrides.
 */
package network.amy.react.events;

import network.amy.react.BaseConnectorView;

public class MyEventsViewManager extends BaseConnectorView {

    @Override
    public String getName() {
        return "MyEvents";
    }

}
