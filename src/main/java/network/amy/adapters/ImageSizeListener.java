/*
 * Sizes a comment image once Fresco delivers it. It converts the decoded pixel size to dp, clamps
 * the height, switches small images to FIT_CENTER, and registers a GlobalLayoutResizer that
 * applies the final size against the container width after layout.
 */
package network.amy.adapters;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

class ImageSizeListener extends BaseControllerListener {
    final CommentsAdapter adapter;
    final CommentsAdapter.MediaView holder;

    ImageSizeListener(CommentsAdapter adapter, CommentsAdapter.MediaView holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        ImageInfo info = (ImageInfo) imageInfo;

        // image size in dp, height clamped between 160 and 250
        float density = adapter.activity.getResources().getDisplayMetrics().density;
        float w = info.getWidth() / density;
        float h = info.getHeight() / density;
        float ar = w / h;
        float maxHeight = 250;
        float minHeight = 160;

        ScalingUtils.ScaleType scaleType = null;

        // Example at density 2: 800 x 600 px is 400 x 300 dp and is capped at 250. 200 x 100 px is
        // 100 x 50 dp and is raised to 160 with FIT_CENTER. The ratio is taken before clamping.
        if (h > maxHeight) {
            h = maxHeight;
        } else if (h < minHeight) {
            h = minHeight;
            scaleType = ScalingUtils.ScaleType.FIT_CENTER;
        }

        if (scaleType != null) {
            holder.image.getHierarchy().setActualImageScaleType(scaleType);
        }
        holder.container.getViewTreeObserver().addOnGlobalLayoutListener(
                new GlobalLayoutResizer(this, density, h, ar));

        adapter.notifyDataSetChanged();
    }
}
