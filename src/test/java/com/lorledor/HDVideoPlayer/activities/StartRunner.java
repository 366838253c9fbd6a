package com.lorledor.HDVideoPlayer.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Starts the app with Robolectric as its host: mvn -q test -Dtest=StartRunner -Dmusic.dir=FOLDER.
 * It does the device's part: each .wav file under the folder goes into the media store and the
 * media player, and the user allows storage to be read. Then it prints the rows that MainActivity
 * shows. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void start() throws Exception {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(Paths.get(System.getProperty("music.dir")).toAbsolutePath())) {
            files = walk.filter(path -> path.toString().endsWith(".wav")).sorted().collect(Collectors.toList());
        }
        for (Path path : files) {
            int duration;
            try (AudioInputStream audio = AudioSystem.getAudioInputStream(path.toFile())) {
                duration = (int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
            }
            store.add(path.toString(), duration, Files.size(path));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path.toString()),
                    new ShadowMediaPlayer.MediaInfo(duration, 0));
        }

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
        MainActivity activity = controller.get();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();

        ListAdapter rows = activity.listView.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println(rows.getItem(i));
        }
    }
}
