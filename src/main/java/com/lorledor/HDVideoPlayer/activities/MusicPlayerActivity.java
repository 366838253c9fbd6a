/*
 * Plays the audio items that the launching intent passes, starting at ITEM_POSITION, with play,
 * pause, forward, rewind and a seek bar. It draws a live waveform when record-audio permission is
 * granted. One MediaPlayer is reused: playTrack resets it, loads and prepares the item's path and,
 * once a visualizer is set up, clicks play after a delay; the completion listener then moves
 * forward or stops at the last item. progressUpdater reposts itself every 100 ms to move the seek
 * bar and the elapsed time. The static visualizer is released before each new track and in
 * onDestroy. Back shows a loaded interstitial or finishes, and the player is released only if it
 * is still playing.
 */
package com.lorledor.HDVideoPlayer.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorledor.HDVideoPlayer.R;
import com.lorledor.HDVideoPlayer.models.AudioItem;
import com.lorledor.HDVideoPlayer.utils.UiHelper;
import com.lorledor.HDVideoPlayer.view_controllers.MarqueeToolbar;
import com.lorledor.HDVideoPlayer.visualizer.VisualizerView;
import com.lorledor.HDVideoPlayer.visualizer.renderer.WaveRenderer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

public class MusicPlayerActivity extends AppCompatActivity {


    MediaPlayer mediaPlayer;
    InterstitialAd interstitialAd;

    /**
     * Static, so it outlives a single activity instance. releaseVisualizer must run before a new
     * one is created for the player's session.
     */
    public static Visualizer visualizer = null;
    VisualizerView visualizerView;
    LinearLayout controlsLayout;
    /**
     * Milliseconds, read from getCurrentPosition and fed to the seek bar and time text.
     */
    public double playbackPosition = 0;

    AudioItem currentItem;

    SeekBar seekBar;
    TextView currentTimeText;
    TextView durationText;
    ImageView forwardButton, rewindButton;
    ImageView playButton;
    ImageView pauseButton;

    /**
     * Index in items of the loaded track. Forward and rewind wrap it around both ends of the list.
     */
    int currentIndex;
    MarqueeToolbar toolbar;

    private Handler handler = new Handler();
    ArrayList<AudioItem> items = new ArrayList<>();

    private boolean setupVisualizer() {
        boolean state = false;
        // Without permission, checkRecordPermission asks for it and no visualizer is built.
        // Granting later recreates the activity, so this setup runs again.
        if (checkRecordPermission()) {

            visualizerView = findViewById(R.id.mVisualizerView);
            state = true;
            // The visualizer is tied to the player's audio session and starts disabled; the play
            // button's handler enables it.
            visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            visualizer.setEnabled(false);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    visualizerView.setWaveform(bytes);
                }

                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
        }
        return state;
    }


    private void attachRenderer() {
        Paint linePaint = new Paint();
        // A 3-pixel anti-aliased stroke in one fixed opaque colour is used for the waveform line.
        linePaint.setStrokeWidth(3f);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.argb(255, 222, 92, 143));

        WaveRenderer waveformRenderer = new WaveRenderer(linePaint, true);
        visualizerView.setRenderer(waveformRenderer);
    }

    private Runnable progressUpdater = new Runnable() {
        @SuppressLint("NewApi")
        public void run() {
            try {
                playbackPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress((int) playbackPosition);
                String currentTime;

                // Example: 3,725,000 ms gives hours 1, minute 125,000 / 60,000 = 2 and second
                // 5,000 / 1,000 = 5, so the text is "01:02:05". Below one hour only "mm:ss" is
                // shown.
                int hours = (int) (playbackPosition / 3600000);
                int minute = (int) ((playbackPosition % 3600000) / 60000);
                int second = (int) (((playbackPosition % 3600000) % 60000) / 1000);
                if (hours > 0)
                    currentTime = String.format("%02d:%02d:%02d", hours, minute, second);
                else
                    currentTime = String.format("%02d:%02d", minute, second);

                currentTimeText.setText(currentTime);
                // Once mediaPlayer is null or unusable, the calls above throw, the catch skips
                // this repost, and the loop ends.
                handler.postDelayed(this, 100); // run again after 100 ms
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Reloads the single InterstitialAd made in onCreate; the onCreate listener calls this again
     * after each close.
     */
    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    public void playTrack(int index) {
        currentItem = items.get(index);
        toolbar.setTitle(currentItem.getName());
        durationText.setText(UiHelper.formatTime(currentItem.getDuration()));
        try {
            // reset returns the player to idle so a new source can be set. prepare blocks until it
            // is ready, and playback then starts 100 ms into the track. Errors are only printed,
            // and the controls still switch to the new item.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentItem.getPath());
            mediaPlayer.prepare();
            mediaPlayer.seekTo(100);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        seekBar.setEnabled(true);
        // The stored duration becomes the seek bar's maximum, on the same scale as the player
        // positions given to setProgress.
        seekBar.setMax(currentItem.getDuration());
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);

        releaseVisualizer();
        if (setupVisualizer()) {
            visualizerView.setMediaPlayer(mediaPlayer);
            // After 1000 ms the renderer is attached and the play handler is run, which starts the
            // player and enables the visualizer. The null check covers an activity destroyed
            // during the wait.
            playButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped once onDestroy has released the player.
                    if (mediaPlayer == null)
                        return;
                    visualizerView.setEnabled(true);
                    attachRenderer();
                    playButton.performClick();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer player) {
                            // Only advances when the position is within 5 ms of the end; for
                            // example, with a duration of 200,000 it needs at least 199,995.
                            // Completions reported earlier do nothing.
                            if (mediaPlayer.getCurrentPosition() >= (mediaPlayer.getDuration() - 5)) {

                                // At the last item, playback stops with the play button shown;
                                // otherwise the forward handler loads the next item.
                                if (currentIndex + 1 == items.size()) {
                                    playButton.setVisibility(View.VISIBLE);
                                    pauseButton.setVisibility(View.INVISIBLE);
                                    if (visualizer != null)
                                        visualizer.setEnabled(false);
                                } else {
                                    forwardButton.performClick();
                                }
                            }
                        }
                    });
                }
            }, 1000);

        }

        playbackPosition = mediaPlayer.getCurrentPosition();
        seekBar.setProgress((int) playbackPosition);
        // Starts another updater chain from this track's current position.
        handler.postDelayed(progressUpdater, 100);

    }


    /**
     * The banner stays hidden until the listener's onAdLoaded() override shows it. The onAdClosed()
     * override requests a new ad.
     */
    public void setupBanner() {
        final AdView adView = findViewById(R.id.adView);


        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        });
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * Request code 100 must match the case in onRequestPermissionsResult, which recreates or
     * finishes the activity.
     */
    public boolean checkRecordPermission() {
        boolean state = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) {

                //If permission is not granted returning false
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                        100);
                state = false;
            }
        }
        return state;
    }


    /**
     * If interstitialAd.isLoaded() is true, show() is called and the cleanup is left to the listener
     * below. Setting that listener replaces the one from onCreate, so no further reload follows.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (visualizer != null)
                    visualizer.setEnabled(false);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        // Set whether or not the ad was shown, so closing a shown ad finishes the screen and stops
        // the player.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (visualizer != null)
                        visualizer.setEnabled(false);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);

        setupToolbar();

        // One interstitial is kept for the whole screen. This listener reloads it after each close
        // until onBackPressed replaces the listener.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstial_ad_unit_id));
        loadInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }


        });

        setupBanner();

        playButton = findViewById(R.id.playy);
        pauseButton = findViewById(R.id.pausee);

        currentTimeText = findViewById(R.id.starttime);
        durationText = findViewById(R.id.final_timing);
        seekBar = findViewById(R.id.music_seek);

        forwardButton = findViewById(R.id.forward_btn);
        rewindButton = findViewById(R.id.rewind_btn);
        controlsLayout = findViewById(R.id.linearLayoutPlayer);

        seekBar.setEnabled(false);
        pauseButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.seekTo(100);

        // The unchecked cast expects the FOLDER_ITEMS list sent by the list screen; ITEM_POSITION
        // defaults to 0 when absent.
        items = (ArrayList<AudioItem>) getIntent().getSerializableExtra("FOLDER_ITEMS");
        currentIndex = getIntent().getIntExtra("ITEM_POSITION", 0);
        currentItem = items.get(currentIndex);
        durationText.setText(UiHelper.formatTime(currentItem.getDuration()));
        // Also run from code through performClick after setup delays. Each run starts the player,
        // enables any visualizer and posts progressUpdater again.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBar.setEnabled(true);
                seekBar.setMax(currentItem.getDuration());
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                mediaPlayer.start();
                if (visualizer != null) {
                    visualizer.setEnabled(true);
                }

                playbackPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress((int) playbackPosition);
                handler.postDelayed(progressUpdater, 100);
            }
        });


        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (visualizer != null) {
                    visualizer.setEnabled(false);
                }
                pauseButton.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
                mediaPlayer.pause();
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps to the first item after the last; with 3 items, index 2 becomes 0. Rewind
                // does the reverse, so 0 becomes 2.
                if (currentIndex + 1 == items.size()) {
                    currentIndex = 0;
                } else {
                    currentIndex++;
                }
                playTrack(currentIndex);
            }
        });

        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex != 0) {
                    currentIndex--;
                } else {
                    currentIndex = items.size() - 1;
                }
                playTrack(currentIndex);

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player. setProgress calls from progressUpdater
                // have fromUser false, so they do not seek back into the player.
                if (mediaPlayer != null && fromUser) {
                    lastProgress = progress;
                    mediaPlayer.seekTo(lastProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The first load matches playTrack but skips reset, because the player is new.
        try {
            mediaPlayer.setDataSource(currentItem.getPath());
            mediaPlayer.prepare();
            mediaPlayer.seekTo(100);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Uses a 5 ms delay. This first completion listener has no end-of-track position check,
        // and playTrack replaces it when a later track loads.
        if (setupVisualizer()) {
            playButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    visualizerView.setMediaPlayer(mediaPlayer);
                    attachRenderer();
                    playButton.performClick();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer player) {
                            if (currentIndex + 1 == items.size()) {
                                playButton.setVisibility(View.VISIBLE);
                                pauseButton.setVisibility(View.INVISIBLE);
                                if (visualizer != null)
                                    visualizer.setEnabled(false);
                            } else {
                                forwardButton.performClick();
                            }
                        }
                    });
                }
            }, 5);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    public void releaseVisualizer() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On grant, recreate runs onCreate again so the visualizer can be built with permission;
        // on denial the screen closes.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The visualizer goes first, then the player. Setting mediaPlayer to null makes the
        // delayed playTrack task return early and ends the updater loop.
        releaseVisualizer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again each time the screen returns to the front.
        toolbar.setTitle(currentItem.getName());
    }
}
