/*
 * Spinner listener that copies the profile at the selected position from the adapter into
 * ProfilePicker's selectedProfile field. When the selection is cleared, the last chosen profile is
 * left in place.
 */
package network.amy.common.ui_items;

import android.view.View;
import android.widget.AdapterView;

import network.amy.adapters.SimpleProfileSpinnerAdapter;

class ProfileSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ProfilePicker fragment;
    final SimpleProfileSpinnerAdapter adapter;

    ProfileSpinnerListener(ProfilePicker fragment, SimpleProfileSpinnerAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.fragment.selectedProfile = this.adapter.getProfile(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
