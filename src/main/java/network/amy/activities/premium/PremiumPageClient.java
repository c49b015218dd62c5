/*
 * Hides the premium activity's loading view once its web view finishes loading a page, using the
 * activity passed at construction.
 */
package network.amy.activities.premium;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PremiumPageClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loadingView.setVisibility(View.GONE);
    }

    final GoPremiumActivity activity;

    PremiumPageClient(GoPremiumActivity activity) {
        this.activity = activity;
    }
}
