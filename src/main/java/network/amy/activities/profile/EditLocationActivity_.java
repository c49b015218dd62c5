package network.amy.activities.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import com.fleeber.R;

import network.amy.common.ui_items.AddressDialogFragment;
import network.amy.common.ui_items.BaseActivity;

/**
 * The location screen of the settings: its button opens the address search, and the address found
 * is shown. Without a location yet (hideBack), there is no way back.
 */
public final class EditLocationActivity_ extends BaseActivity {

    TextView addressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_location);
        setTitle(R.string.location);
        addressView = findViewById(R.id.address);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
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
                addressView.setText(result.getString("address"));
            }
        });
    }

    @Override
    protected boolean hasBackButton() {
        return !getIntent().getBooleanExtra("hideBack", false);
    }
}
