package network.amy.util.helpers;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fleeber.R;

import unnamed.ActivityPresenter;
import unnamed.AppPreferences;

/**
 * Points the user at a screen's options once: when the anchor is laid out, a hint pops up under
 * it.
 */
public class MediaCache {

    AppPreferences appPreferences;
    ActivityPresenter userPrefs;
    Context appContext;
    boolean positioned;

    /**
     * The hint under the profile's menu, shown once the coordinator layout is laid out.
     */
    public void setupMenu(Long profileId, FragmentManager fragmentManager, View anchor) {
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(
                new PopupPositioner(this, anchor, "profileMenu", fragmentManager, anchor, 0));
    }

    /**
     * The hint under a publication's media panel.
     */
    public void setupMediaPanel(View anchor, FragmentManager fragmentManager, View target) {
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(
                new PopupPositioner(this, anchor, "mediaPanel", fragmentManager, target, 0));
    }

    void showPopup(String tag, FragmentManager fragmentManager, View target, int x, int y, int width, int height) {
        TextView hint = new TextView(target.getContext());
        hint.setText("profileMenu".equals(tag) ? R.string.profile_menu_hint : R.string.media_panel_hint);
        PopupWindow popup = new PopupWindow(hint, width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.showAsDropDown(target, 0, 0);
    }
}
