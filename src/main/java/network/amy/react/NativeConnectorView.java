/*
 * Gives BaseConnectorView the name NativeConnectorView and adds nothing else.
 */
package network.amy.react;

public class NativeConnectorView extends BaseConnectorView{
    @Override
    public String getName() {
        return "NativeConnectorView";
    }
}
