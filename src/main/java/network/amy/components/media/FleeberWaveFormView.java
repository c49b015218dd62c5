/*
 * Draws a vertical line for each pixel column, scaling a frame gain to the view's half height, and
 * draws nothing until a sound file with frames is set.
 */
package network.amy.components.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fleeber.R;

import unnamed.SoundFile;

/**
 * The waveform of a sound file across the view's width: one line for each frame's gain, centred
 * on the middle.
 */
public class FleeberWaveFormView extends View {

    private final Paint paint = new Paint();
    private SoundFile soundFile;

    public FleeberWaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.accentColor, null));
        paint.setStrokeWidth(1.0F);
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null || soundFile.getNumFrames() == 0) {
            return;
        }
        int[] gains = soundFile.getFrameGains();
        int width = getWidth();
        float middle = getHeight() / 2.0F;
        for (int x = 0; x < width; x++) {
            // Column x maps to frame x * frames / width, computed in long so the product can't
            // overflow int; e.g. 1000 frames over 400 pixels puts column 100 on frame 250.
            int gain = gains[(int) ((long) x * gains.length / width)];
            // A gain of 255 spans the full height; 0 draws a dot on the middle line.
            float half = middle * gain / 255.0F;
            canvas.drawLine(x, middle - half, x, middle + half, paint);
        }
    }
}
