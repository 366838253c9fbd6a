/*
 * Drawing depends on three things set from outside: setWaveform stores each capture and requests a
 * redraw, setRenderer chooses how to draw it, and setMediaPlayer ties drawing to playback. Until
 * all three are set, or while the player is paused or stopped, onDraw leaves the view blank.
 */
package com.lorledor.HDVideoPlayer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import com.lorledor.HDVideoPlayer.visualizer.renderer.WaveRenderer;

/**
 * Keeps the last captured waveform and, while its player plays, draws it over the whole view with
 * its renderer.
 */
public class VisualizerView extends View {

    private byte[] waveform;
    private WaveRenderer renderer;
    private MediaPlayer mediaPlayer;
    /**
     * Reused by each onDraw instead of being allocated on every frame.
     */
    private final Rect rect = new Rect();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveform(byte[] bytes) {
        waveform = bytes;
        invalidate();
    }

    public void setRenderer(WaveRenderer renderer) {
        this.renderer = renderer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This check comes before the rectangle is sized, so a paused player shows an empty view
        // even though the last waveform is kept.
        if (waveform != null && renderer != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
            rect.set(0, 0, getWidth(), getHeight());
            renderer.render(canvas, waveform, rect);
        }
    }
}
