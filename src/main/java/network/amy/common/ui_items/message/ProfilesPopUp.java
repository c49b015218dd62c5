package network.amy.common.ui_items.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.fleeber.api.domain.Profile;

/**
 * Popup that lists profiles to pick from, one row each in profileList.
 */
public abstract class ProfilesPopUp extends PopupWindow {

    final Context context;
    final LinearLayout profileList;

    public ProfilesPopUp(Context context) {
        super(context);
        this.context = context;
        profileList = new LinearLayout(context);
        profileList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(profileList);
        setContentView(scroll);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Not focusable, so the text field keeps the keyboard while the popup shows.
        setFocusable(false);
        setOutsideTouchable(true);
    }

    public abstract void onProfileSelected(Profile profile);
}
