/*
 * Map fragment that lays a transparent TouchableWrapper over its map view. The wrapper records the
 * latest down or up action in the public touchAction field, where other code can read it. Every
 * event, recorded or not, still goes through FrameLayout's normal dispatch. The returned layout is
 * the base map view with the wrapper added as its last child.
 */
package network.amy.common.ui_items;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class OnTouchSupportMapFragment extends SupportMapFragment {
    /**
     * 0 equals MotionEvent.ACTION_DOWN, so before any touch the field already reads as a down.
     */
    public int touchAction = 0;

    public class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(Context context) {
            super(context);
        }

        public boolean dispatchTouchEvent(MotionEvent ev) {
            // getAction can carry pointer-index bits for multi-touch events; those values match
            // neither check and only pass through.
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                touchAction = action;
                return super.dispatchTouchEvent(ev);
            } else if (action != MotionEvent.ACTION_UP) {
                // Actions other than down and up go through the normal dispatch to the map.
                return super.dispatchTouchEvent(ev);
            } else {
                touchAction = action;
                return super.dispatchTouchEvent(ev);
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must be a ViewGroup for the cast below; the wrapper is added after the map
        // content, so it sits on top of it.
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout frameLayout = new TouchableWrapper(getActivity());
        // Transparent so the map stays visible, and MATCH_PARENT both ways, so the frame covers the
        // whole map view.
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }
}
