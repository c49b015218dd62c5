// Stand-in for androidx.renderscript (renderscript-toolkit's support library), which no registry
// here serves and whose core is native. A plain blur of the bitmap in Java stands in for it.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    // Nothing native to free here.
    public void destroy() {
    }
}
