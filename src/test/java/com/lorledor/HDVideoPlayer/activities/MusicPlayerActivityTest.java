/*
 * Drives MusicPlayerActivity under Robolectric, with its shadow media player and visualizer
 * playing the tracks. The tests cover opening on an item, the record permission, play and pause,
 * moving through the list, seeking, the end of a track, drawing the waveform, and releasing the
 * player when the screen is left. The activity's visualizer is static, so the tests read it
 * through the class.
 */
package com.lorledor.HDVideoPlayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.support.v7.widget.Toolbar;

import com.lorledor.HDVideoPlayer.R;
import com.lorledor.HDVideoPlayer.models.AudioItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {

    private static final String RECORD = Manifest.permission.RECORD_AUDIO;
    /**
     * Kept from the last start so that a test can drive the lifecycle and reach the activity that
     * a recreate puts in place.
     */
    private ActivityController<MusicPlayerActivity> controller;

    @Before
    public void grantRecord() {
        // Recording is granted before each test; the permission test takes it back first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD);
    }

    /** Opens the player at position on items "0.mp3", "1.mp3", ... of these durations. */
    private MusicPlayerActivity start(int position, int... durations) {
        ArrayList<AudioItem> items = new ArrayList<>();
        for (int i = 0; i < durations.length; i++) {
            // Item i is "i.mp3" in /music, with the i-th duration and a size of 1000 bytes; the
            // same duration is registered with the shadow player for that path, so the player
            // reports it.
            items.add(new AudioItem(i + ".mp3", "/music/" + i + ".mp3", "/music", "music", durations[i], 1000));
            // Preparing takes 50 ms, as opening a file on a device does.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(items.get(i).getPath()),
                    new ShadowMediaPlayer.MediaInfo(durations[i], 50));
        }
        Intent intent = new Intent().putExtra("FOLDER_ITEMS", items).putExtra("ITEM_POSITION", position);
        controller = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static void idle(long milliseconds) {
        // Advances the main looper's clock by that many milliseconds and runs whatever falls due,
        // such as a track's completion or the screen's timed updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    private static String text(MusicPlayerActivity activity, int id) {
        View view = activity.findViewById(id);
        // The toolbar holds the track's title; the other ids are plain text views.
        return view instanceof Toolbar ? ((Toolbar) view).getTitle().toString() : ((TextView) view).getText().toString();
    }

    private static DataSource source(MusicPlayerActivity activity) {
        return shadowOf(activity.mediaPlayer).getDataSource();
    }

    @Test
    public void opensOnTheItemAndPlaysWithTheVisualizer() {
        MusicPlayerActivity activity = start(1, 65000, 7_200_000);
        assertEquals("1.mp3", text(activity, R.id.my_toolbar));
        // The second item's 7,200,000 ms is two hours, so the end time takes the "hh:mm:ss" form.
        assertEquals("02:00:00", text(activity, R.id.final_timing));

        idle(5);
        // A few milliseconds of looper time are enough for playback to begin and for the
        // visualizer to be on.
        assertTrue(activity.mediaPlayer.isPlaying());
        assertTrue(MusicPlayerActivity.visualizer.getEnabled());
    }

    @Test
    public void withoutRecordPermissionAsksThenRecreatesOrCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(RECORD);
        MusicPlayerActivity activity = start(0, 65000);
        idle(5);
        // With recording denied, the screen asks for it and does not play.
        assertEquals(RECORD, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.mediaPlayer.isPlaying());

        activity.onRequestPermissionsResult(100, new String[]{RECORD}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial closes the screen.
        assertTrue(activity.isFinishing());

        activity = start(0, 65000);
        MediaPlayer first = activity.mediaPlayer;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD);
        activity.onRequestPermissionsResult(100, new String[]{RECORD}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(5);
        // A grant recreates the activity: the controller now holds a new instance, the first
        // player is released and the new one plays.
        assertTrue(controller.get() != activity);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(controller.get().mediaPlayer.isPlaying());
    }

    @Test
    public void playPauseAndTheCurrentTimeFollowThePlayer() {
        MusicPlayerActivity activity = start(0, 7_200_000);
        idle(5);
        activity.findViewById(R.id.pausee).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        // After pause the play button shows, and after play the pause button shows; 5000 ms of
        // playback reads "00:05".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playy).getVisibility());

        activity.findViewById(R.id.playy).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pausee).getVisibility());
        idle(5000);
        assertEquals("00:05", text(activity, R.id.starttime));

        activity.mediaPlayer.seekTo(3_725_000);
        // Seeking past an hour switches the current time to "hh:mm:ss" within 100 ms: 3,725,000 ms
        // is 1 h 2 min 5 s.
        idle(100);
        assertEquals("01:02:05", text(activity, R.id.starttime));
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() {
        MusicPlayerActivity activity = start(2, 65000, 65000, 65000);
        activity.findViewById(R.id.forward_btn).performClick();
        // Forward from the last of three items wraps to the first and changes the title and the
        // player's file at once.
        assertEquals("0.mp3", text(activity, R.id.my_toolbar));
        assertEquals(DataSource.toDataSource("/music/0.mp3"), source(activity));

        activity.findViewById(R.id.rewind_btn).performClick();
        // Rewind from the first item wraps to the last, and playback of the new file begins within
        // a second.
        assertEquals("2.mp3", text(activity, R.id.my_toolbar));
        assertEquals(DataSource.toDataSource("/music/2.mp3"), source(activity));
        idle(1000);
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void onlyTheUsersSeekBarChangesSeek() {
        MusicPlayerActivity activity = start(0, 65000);
        idle(5);
        SeekBar seekBar = activity.findViewById(R.id.music_seek);
        seekBar.setProgress(40000);
        // A progress set from code is not reported as coming from the user, so the player stays
        // near the start.
        assertTrue(activity.mediaPlayer.getCurrentPosition() < 1000);

        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        // The same change reported as the user's seeks the player to 30,000 ms once the looper
        // runs.
        idle(0);
        assertEquals(30000, activity.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void theNextItemPlaysAtATracksEndUntilTheLast() {
        MusicPlayerActivity activity = start(0, 2000, 2000);
        idle(2005);
        // Each track lasts 2000 ms; just past the first one's end the second is loaded and titled,
        // and it plays within a second.
        assertEquals("1.mp3", text(activity, R.id.my_toolbar));
        idle(1000);
        assertTrue(activity.mediaPlayer.isPlaying());

        idle(2000);
        // At the last track's end playback stops instead of wrapping: the play button shows, the
        // pause button hides and the visualizer is off.
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playy).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pausee).getVisibility());
        assertFalse(MusicPlayerActivity.visualizer.getEnabled());
    }

    /**
     * Native graphics mode lets the view draw real pixels into the bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWaveformIsDrawnInThePaintsColourWhilePlaying() {
        MusicPlayerActivity activity = start(0, 65000);
        idle(5);
        ShadowVisualizer visualizer = Shadow.extract(MusicPlayerActivity.visualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // Every sample is 128, which is silence, so the renderer draws a flat line through
                // the view's vertical middle.
                Arrays.fill(waveform, (byte) 128);
                return 0;
            }
        });
        // Delivers the filled waveform as a capture would.
        visualizer.triggerDataCapture();

        View view = activity.findViewById(R.id.mVisualizerView);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The line is anti-aliased, so its colour is the paint's within rounding.
        int line = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        assertTrue(Color.alpha(line) > 200);
        assertEquals(222, Color.red(line), 4);
        assertEquals(92, Color.green(line), 4);
        assertEquals(143, Color.blue(line), 4);
        // A quarter of the way down nothing is drawn, so the line lies only along the middle.
        assertEquals(0, bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 4));

        activity.findViewById(R.id.pausee).performClick();
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        // Once paused, the view draws nothing even though the old waveform is kept.
        assertEquals(0, bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }

    @Test
    public void upAndBackStopAndReleaseThePlayer() {
        for (int leave = 0; leave < 2; leave++) {
            MusicPlayerActivity activity = start(0, 65000);
            idle(5);
            MediaPlayer player = activity.mediaPlayer;
            if (leave == 0) {
                shadowOf(activity).clickMenuItem(android.R.id.home);
            } else {
                activity.onBackPressed();
            }
            assertTrue(activity.isFinishing());
            // Whether the screen is left by up or by back, it finishes, clears its player field
            // and releases the player.
            assertNull(activity.mediaPlayer);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }

        // Paused, or in the second before Next starts its track, the player is released when the
        // activity is destroyed, and the pending start is skipped.
        MusicPlayerActivity activity = start(0, 65000, 65000);
        idle(5);
        activity.findViewById(R.id.pausee).performClick();
        activity.findViewById(R.id.forward_btn).performClick();
        activity.onBackPressed();
        MediaPlayer player = activity.mediaPlayer;
        // Runs the rest of the lifecycle, then lets a second pass so that the pending start falls
        // due after destruction.
        controller.pause().stop().destroy();
        idle(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(MusicPlayerActivity.visualizer);
    }
}
