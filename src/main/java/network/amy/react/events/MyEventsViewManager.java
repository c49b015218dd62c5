package network.amy.react.events;

import network.amy.react.BaseConnectorView;

public class MyEventsViewManager extends BaseConnectorView {

    @Override
    public String getReactComponentName() {
        return "MyEvents";
    }

}
