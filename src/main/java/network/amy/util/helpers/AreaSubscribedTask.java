/*
 * Runnable that shows a long toast confirming a subscription, then opens ProviderAreaMainActivity_
 * with the subscribed area under the extra key "area". It uses the host's context for both steps,
 * so that context must be able to start activities.
 */
package network.amy.util.helpers;

import android.content.Intent;
import android.widget.Toast;

import com.fleeber.R;
import com.fleeber.api.domain.provider.ClientArea;

import network.amy.activities.providerArea.ProviderAreaMainActivity_;

class AreaSubscribedTask implements Runnable {

    final ProviderHelper host;
    final ClientArea area;

    AreaSubscribedTask(ProviderHelper host, ClientArea area) {
        this.host = host;
        this.area = area;
    }

    @Override
    public void run() {
        Toast.makeText(host.context, R.string.successfully_subscribed, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(host.context, ProviderAreaMainActivity_.class);
        intent.putExtra("area", area);
        host.context.startActivity(intent);
    }
}
