package network.amy.common.ui_items;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.util.List;

/**
 * Looks up the typed address with the Geocoder. The first match goes to the screen as the
 * fragment result "address" (address, lat, lng); without one, the dialog says so.
 */
public class BaseAddressDialogFragment extends DialogFragment {

    Button searchButton;
    EditText addressInput;
    ProgressBar loadingBar;
    TextView noAddressFoundText;

    Address foundAddress;

    /**
     * Runs in the background; the X_ hands the result to the main thread.
     */
    public void searchAddress() {
        foundAddress = null;
        try {
            List<Address> addresses = new Geocoder(requireContext()).getFromLocationName(addressInput.getText().toString(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                foundAddress = addresses.get(0);
            }
        } catch (IOException e) {
            // no service: the same as no address
        }
        resetSearch();
        showResult();
    }

    public void resetSearch() {
    }

    public void showResult() {
        if (foundAddress == null) {
            noAddressFoundText.setVisibility(View.VISIBLE);
            return;
        }
        Bundle result = new Bundle();
        result.putString("address", foundAddress.getAddressLine(0));
        result.putDouble("lat", foundAddress.getLatitude());
        result.putDouble("lng", foundAddress.getLongitude());
        getParentFragmentManager().setFragmentResult("address", result);
        dismiss();
    }
}
