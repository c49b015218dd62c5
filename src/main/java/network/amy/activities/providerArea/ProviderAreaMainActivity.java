/*
 * Shows one provider area taken from the launching intent, with a menu whose chat action opens a
 * conversation with that area's provider. The view fields and messageHelper start null here and
 * are filled by ProviderAreaMainActivity_, which must bind the views before afterViews runs
 * because afterViews writes to them. The unread flag only picks the chat icon, and refreshContent
 * rebuilds the menu so a changed flag shows.
 */
package network.amy.activities.providerArea;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.provider.ClientArea;
import com.google.android.material.tabs.TabLayout;

import network.amy.common.ui_items.BaseActivity;
import network.amy.common.ui_items.BigLoading;
import network.amy.messages.PublicationLinker;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.NetworkErrorHandler;

public class ProviderAreaMainActivity extends BaseActivity
        implements NetworkErrorHandler.MessageErrorListener {

    PublicationLinker messageHelper;

    Toolbar toolbar;
    TextView areaTitle;
    SimpleDraweeView areaImage;
    TabLayout tabLayout;
    ViewPager pager;
    BigLoading loading;

    /**
     * Read only when the menu is built, so a change shows only after invalidateOptionsMenu, which
     * refreshContent calls.
     */
    boolean unread = false;
    ClientArea area;

    /**
     * Shows the area that the "area" extra holds: its name and its picture.
     */
    void afterViews() {
        // The launching intent must carry a ClientArea under the "area" key; without it area is
        // null and the next line throws.
        area = (ClientArea) getIntent().getSerializableExtra("area");
        areaTitle.setText(area.getName());
        // The image is optional; with none, areaImage keeps whatever it already shows.
        if (area.getImage() != null) {
            areaImage.setImageURI(Uri.parse(area.getImage()));
        }
    }

    /**
     * The area is shown: the loading view goes and the menu is rebuilt.
     */
    public void refreshContent() {
        loading.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_provider_area, menu);
        if (unread) {
            menu.findItem(R.id.private_message).setIcon(R.drawable.ic_chat_black_24dp);
        } else {
            menu.findItem(R.id.private_message).setIcon(R.drawable.ic_chat_white_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new intent, but afterViews is not run again here, so the
        // shown area stays the first one.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.private_message:
                try {
                    // A chat with the area's provider; chatting with oneself throws, and nothing opens
                    startActivity(messageHelper.createChatIntent(area.getProviderProfileId()));
                } catch (Exception e) {
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {

    }
}
