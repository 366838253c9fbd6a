package com.lorledor.HDVideoPlayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a waveform, as the Visualizer captures it (unsigned 8-bit samples, 128 is silence), as one
 * line across the area, with silence at its middle. Mirrored, the line's reflection about the
 * middle is drawn too.
 */
public class WaveRenderer {

    private final Paint paint;
    private final boolean mirrored;

    public WaveRenderer(Paint paint, boolean mirrored) {
        this.paint = paint;
        this.mirrored = mirrored;
    }

    public void render(Canvas canvas, byte[] bytes, Rect rect) {
        float[] points = new float[(bytes.length - 1) * 4];
        for (int i = 0; i < bytes.length - 1; i++) {
            points[i * 4] = x(rect, i, bytes.length);
            points[i * 4 + 1] = y(rect, bytes[i]);
            points[i * 4 + 2] = x(rect, i + 1, bytes.length);
            points[i * 4 + 3] = y(rect, bytes[i + 1]);
        }
        canvas.drawLines(points, paint);
        if (mirrored) {
            for (int i = 1; i < points.length; i += 2) {
                points[i] = rect.top + rect.bottom - points[i];
            }
            canvas.drawLines(points, paint);
        }
    }

    private static float x(Rect rect, int index, int count) {
        return rect.left + rect.width() * index / (float) (count - 1);
    }

    private static float y(Rect rect, byte sample) {
        // The sample's distance from silence, from -128 to 127, upwards from the middle.
        int level = (sample & 0xFF) - 128;
        return rect.exactCenterY() - level * (rect.height() / 2f) / 128;
    }
}
