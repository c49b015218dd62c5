package network.amy.common.ui_items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A loading overlay: a spinner in the middle of a layer that takes the touches meant for the
 * views under it. Screens show and hide it with setVisibility.
 */
public class BigLoading extends FrameLayout {

    public BigLoading(Context context) {
        this(context, null);
    }

    public BigLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        ProgressBar spinner = new ProgressBar(context);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
