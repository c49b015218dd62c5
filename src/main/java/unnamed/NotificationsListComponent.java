package unnamed;

import network.amy.react.ReactComponent;

/**
 * Component that displays the notifications list.
 *
 */
public class NotificationsListComponent extends ReactComponent {

    /**
     * Gets the component's name.
     * @return The name String.
     */
    @Override
    public String getComponentName() {
        // Constant name; every call and instance returns the same string.
        return "NotificationsList";
    }
}
