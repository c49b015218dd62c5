// Stand-in for androidx.renderscript (see RenderScript): the pixel format, always 8-bit RGBA.
package androidx.renderscript;

public class Element {

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
