package network.amy.react;

/**
 * React screen that picks several items of a kind (tagType) and hands them back to its caller.
 */
public class BaseMultiPickerReactActivity extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "MultiPicker";
    }
}
