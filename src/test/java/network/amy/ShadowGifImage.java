/*
 * Decodes GIF bytes with the JVM's ImageIO GIF reader in place of the native decoder, so that
 * Fresco's GifImage and GifFrame answer under Robolectric. nativeCreateFromDirectByteBuffer makes
 * a GifImage and has its shadow read the bytes: the logical screen size, the loop count and one
 * GifFrame per decoded image, each frame's own shadow filled from that image's pixels and
 * metadata. All the other native methods only report this stored state.
 */
package network.amy;

import android.graphics.Bitmap;

import com.facebook.animated.gif.GifFrame;
import com.facebook.animated.gif.GifImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part for Fresco's animated-GIF module: on a device its native GIF decoder
 * (libgifimage, built for Android) decodes the frames; it doesn't load on the JVM, so the JVM's
 * own GIF reader does. Registered in robolectric.properties, for every test and the start.
 */
@Implements(GifImage.class)
public class ShadowGifImage {

    // the decoder's loop count when the file has no NETSCAPE2.0 block
    private static final int LOOP_COUNT_MISSING = -1;

    private int width;
    private int height;
    /**
     * Stays -1 unless some frame's metadata carries a NETSCAPE application extension.
     */
    private int loopCount = LOOP_COUNT_MISSING;
    /**
     * Each entry is a GifFrame whose shadow holds that frame's pixels; the list order is the frame
     * index the native getters take.
     */
    private final List<GifFrame> frames = new ArrayList<>();

    /**
     * Stands in for loading the native library, so nothing is loaded.
     */
    @Implementation
    protected static void ensure() {
    }

    @Implementation
    protected static GifImage nativeCreateFromDirectByteBuffer(ByteBuffer buffer, int maxDimensionPx,
            boolean forceStatic) {
        // duplicate() reads through a separate position, so the caller's buffer keeps its position
        // and remaining count.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        // The GifImage is built through its long-taking constructor instead of native creation, so
        // the decoded state lives only in the shadow extracted next.
        GifImage image = ReflectionHelpers.callConstructor(GifImage.class, ClassParameter.from(long.class, 1L));
        ShadowGifImage shadow = Shadow.extract(image);
        try {
            // Any IOException from reading the stream surfaces as IllegalArgumentException.
            shadow.read(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)), forceStatic);
        } catch (IOException e) {
            // as the native decoder does with data that is no GIF
            throw new IllegalArgumentException("Failed to create gif", e);
        }
        return image;
    }

    private void read(ImageInputStream input, boolean forceStatic) throws IOException {
        // next() takes the first registered GIF reader that ImageIO has.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(input);
        // The stream metadata's LogicalScreenDescriptor gives the whole canvas size, which frames
        // may cover only in part.
        IIOMetadataNode screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"),
                "LogicalScreenDescriptor");
        width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
        height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
        // With forceStatic only image 0 is decoded; otherwise getNumImages(true) scans the whole
        // stream to count them.
        int count = forceStatic ? 1 : reader.getNumImages(true);
        for (int i = 0; i < count; i++) {
            IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            GifFrame frame = ReflectionHelpers.callConstructor(GifFrame.class, ClassParameter.from(long.class, 1L));
            ShadowGifFrame frameShadow = Shadow.extract(frame);
            frameShadow.read(reader.read(i), tree);
            frames.add(frame);
            IIOMetadataNode loop = child(tree, "ApplicationExtension");
            if (loop != null && "NETSCAPE".equals(loop.getAttribute("applicationID"))) {
                byte[] data = (byte[]) loop.getUserObject();
                // The NETSCAPE sub-block holds an id byte followed by a little-endian 16-bit
                // count; bytes {1, 3, 0} give 3. A later frame carrying the block overwrites an
                // earlier value.
                loopCount = (data[1] & 0xFF) | (data[2] & 0xFF) << 8;
            }
        }
    }

    @Implementation
    protected int nativeGetWidth() {
        return width;
    }

    @Implementation
    protected int nativeGetHeight() {
        return height;
    }

    @Implementation
    protected int nativeGetFrameCount() {
        return frames.size();
    }

    @Implementation
    protected int[] nativeGetFrameDurations() {
        int[] durations = new int[frames.size()];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = ((ShadowGifFrame) Shadow.extract(frames.get(i))).durationMs;
        }
        return durations;
    }

    @Implementation
    protected int nativeGetLoopCount() {
        return loopCount;
    }

    @Implementation
    protected GifFrame nativeGetFrame(int index) {
        return frames.get(index);
    }

    @Implementation
    protected int nativeGetSizeInBytes() {
        // Four bytes per ARGB pixel for every frame at full canvas size; a 10 x 10 GIF with 3
        // frames gives 1200.
        return width * height * 4 * frames.size();
    }

    /**
     * The first node of that name under the tree, or null.
     */
    private static IIOMetadataNode child(Node tree, String name) {
        // getElementsByTagName searches all descendants, not just direct children, so nested nodes
        // such as ApplicationExtension inside its ApplicationExtensions parent are found.
        NodeList found = ((IIOMetadataNode) tree).getElementsByTagName(name);
        return found.getLength() == 0 ? null : (IIOMetadataNode) found.item(0);
    }

    /**
     * One frame: its own rectangle of the screen, its delay and what becomes of it after.
     */
    @Implements(GifFrame.class)
    public static class ShadowGifFrame {

        /**
         * The list position is the GIF disposal code, 0 to 3; a value not in the list gives -1
         * from indexOf.
         */
        private static final List<String> DISPOSAL_METHODS =
                List.of("none", "doNotDispose", "restoreToBackgroundColor", "restoreToPrevious");

        private BufferedImage pixels;
        private int x;
        private int y;
        private int durationMs;
        private int disposalMode;

        /**
         * Without a GraphicControlExtension the duration and disposal mode stay 0.
         */
        void read(BufferedImage pixels, IIOMetadataNode tree) {
            this.pixels = pixels;
            IIOMetadataNode descriptor = child(tree, "ImageDescriptor");
            x = Integer.parseInt(descriptor.getAttribute("imageLeftPosition"));
            y = Integer.parseInt(descriptor.getAttribute("imageTopPosition"));
            IIOMetadataNode control = child(tree, "GraphicControlExtension");
            if (control != null) {
                // the delay is in hundredths of a second
                durationMs = Integer.parseInt(control.getAttribute("delayTime")) * 10;
                disposalMode = DISPOSAL_METHODS.indexOf(control.getAttribute("disposalMethod"));
            }
        }

        /**
         * Draws the frame's own pixels, transparent ones included, scaled to width x height.
         */
        @Implementation
        protected void nativeRenderFrame(int width, int height, Bitmap bitmap) {
            int[] colors = new int[width * height];
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < width; column++) {
                    // Nearest-neighbour sampling: a 100-pixel-wide frame drawn 50 wide reads
                    // source column 20 for column 10. getRGB gives ARGB, the layout setPixels
                    // takes.
                    colors[row * width + column] = pixels.getRGB(column * pixels.getWidth() / width,
                            row * pixels.getHeight() / height);
                }
            }
            bitmap.setPixels(colors, 0, width, 0, 0, width, height);
        }

        @Implementation
        protected int nativeGetWidth() {
            // The frame's own size, which may be smaller than the image's canvas; x and y place it
            // there.
            return pixels.getWidth();
        }

        @Implementation
        protected int nativeGetHeight() {
            return pixels.getHeight();
        }

        @Implementation
        protected int nativeGetXOffset() {
            return x;
        }

        @Implementation
        protected int nativeGetYOffset() {
            return y;
        }

        @Implementation
        protected int nativeGetDisposalMode() {
            return disposalMode;
        }
    }
}
