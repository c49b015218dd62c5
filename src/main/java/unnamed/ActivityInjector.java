package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Notifies the listeners of one screen, bean or fragment that its views can be looked up. Each X_
 * makes its injector the current one while it is being created, so that what it creates can
 * register with it.
 */
public class ActivityInjector {

    private static ActivityInjector current;

    private final Set<EventListener> listeners = new LinkedHashSet<>();

    /**
     * Makes the given injector the current one and returns the one it replaces.
     */
    public static ActivityInjector setCurrent(ActivityInjector injector) {
        ActivityInjector previous = current;
        current = injector;
        return previous;
    }

    /**
     * Registers the listener with the current injector, if there is one.
     */
    public static void register(EventListener listener) {
        if (current != null) {
            current.listeners.add(listener);
        }
    }

    /**
     * Calls every registered listener with the finder of the views.
     */
    public void notifyViewChanged(ViewFinder finder) {
        for (EventListener listener : listeners) {
            listener.onEvent(finder);
        }
    }
}
