package unnamed;

/**
 * Lets callers reach the AppComponent without knowing the concrete class that holds it.
 */
public interface ComponentProvider {

    AppComponent getComponent();
}
