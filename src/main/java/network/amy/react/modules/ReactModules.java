/*
 * Plain holder of public React module references, one field per module; each field stays null
 * until something assigns it.
 */
package network.amy.react.modules;

public class ReactModules {

    public DrawerModule drawerModule;
    public MainReactModule mainReactModule;
    public ProductsModule productsModule;
    public NotificationsModule notificationsModule;
    public EventsModule eventsModule;
    public ChatsModule chatsModule;
    public ProfileModule profileModule;
}
