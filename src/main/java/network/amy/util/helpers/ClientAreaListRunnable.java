/*
 * Shows a dialog listing the given client areas by name, titled with the provider's name; a tapped
 * row opens ProviderAreaMainActivity_ with that area. A subscribe button, which schedules an
 * AreaLookupTask for the provider's id, is added only when no listed area belongs to that
 * provider.
 */
package network.amy.util.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.fleeber.R;
import com.fleeber.api.domain.provider.ClientArea;

import java.util.List;

import network.amy.activities.providerArea.ProviderAreaMainActivity_;

import unnamed.TaskScheduler;

/**
 * Lists the user's client areas; a tap opens one. Unless the user has the area of the provider
 * being opened, the list offers to subscribe to it.
 */
class ClientAreaListRunnable implements Runnable {

    final ProviderHelper provider;
    final List<ClientArea> areas;

    ClientAreaListRunnable(ProviderHelper provider, List<ClientArea> areas) {
        this.provider = provider;
        this.areas = areas;
    }

    @Override
    public void run() {
        // Row i shows areas.get(i), so the tap handler can map which straight back to its area.
        String[] names = new String[areas.size()];
        boolean subscribed = false;
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.get(i).getName();
            // Once any area's provider profile id equals providerId the flag stays true: ids 5 and
            // 7 with providerId 7 give true, so no subscribe button.
            subscribed |= areas.get(i).getProviderProfileId().equals(provider.providerId);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(provider.context)
                .setTitle(provider.context.getString(R.string.client_area_of, provider.providerName))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(provider.context, ProviderAreaMainActivity_.class);
                        // The whole ClientArea travels as the "area" extra; putExtra accepts it
                        // only because ClientArea is Serializable or Parcelable.
                        intent.putExtra("area", areas.get(which));
                        provider.context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        if (!subscribed) {
            builder.setPositiveButton(R.string.subscribe, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TaskScheduler.execute(new AreaLookupTask(provider, "", 0L, "", provider.providerId));
                }
            });
        }
        builder.show();
    }
}
