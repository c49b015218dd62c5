package unnamed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades the header pages as they slide, so the next one shows through.
 */
public class ProfilePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
