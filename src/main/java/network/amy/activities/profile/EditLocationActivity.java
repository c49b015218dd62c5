package network.amy.activities.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import network.amy.AmyApplication;
import network.amy.common.ui_items.AddressDialogFragment;
import network.amy.common.ui_items.BaseActivity;
import network.amy.react.modules.SettingsModule;

/**
 * The location screen of the settings: its button opens the address search, and the place picked
 * there becomes the user's place. Without a location yet (hideBack), there is no way back.
 */
public class EditLocationActivity extends BaseActivity {

    TextView addressView;

    View searchButton;

    @Override
    protected void initViews() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arguments = new Bundle();
                arguments.putString("addressString", addressView.getText().toString());
                AddressDialogFragment dialog = new AddressDialogFragment();
                dialog.setArguments(arguments);
                dialog.show(getSupportFragmentManager(), "address");
            }
        });
        getSupportFragmentManager().setFragmentResultListener("address", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                placePicked(result);
            }
        });
    }

    /**
     * Keeps the place where the app reads the user's place from, as one set by hand so that the
     * device's place doesn't replace it, and answers the settings' editLocation with it.
     */
    void placePicked(Bundle place) {
        addressView.setText(place.getString("address"));
        presenter.latitude().put(Double.doubleToLongBits(place.getDouble("lat")));
        presenter.longitude().put(Double.doubleToLongBits(place.getDouble("lng")));
        presenter.manualLocation().put(true);
        WritableMap picked = Arguments.createMap();
        picked.putString("address", place.getString("address"));
        picked.putDouble("lat", place.getDouble("lat"));
        picked.putDouble("lng", place.getDouble("lng"));
        ((AmyApplication) getApplication()).reactContext.getNativeModule(SettingsModule.class).locationEdited(picked);
    }

    @Override
    protected boolean hasBackButton() {
        return !getIntent().getBooleanExtra("hideBack", false);
    }
}
