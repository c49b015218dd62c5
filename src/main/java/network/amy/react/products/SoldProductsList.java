/*
 * Names a BaseConnectorView "SoldProductsList"; all other behaviour is inherited.
 */
package network.amy.react.products;

import network.amy.react.BaseConnectorView;

public class SoldProductsList extends BaseConnectorView {

    @Override
    public String getName() {
        return "SoldProductsList";
    }
}
