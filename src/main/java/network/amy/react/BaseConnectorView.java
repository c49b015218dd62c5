package network.amy.react;

import com.facebook.react.uimanager.ViewManager;

/**
 * Base of the view managers that connect a native view to JS under the name that getName gives.
 */
public abstract class BaseConnectorView extends ViewManager {
}
