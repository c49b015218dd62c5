package network.amy.react;

/**
 * React screen for choosing a place.
 */
public class LocationPickerReactActivity extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "LocationPicker";
    }
}
