/*
 * Runs MainActivity under Robolectric against MediaStoreProvider, which is registered for the
 * "media" authority so that the activity's media store query reads the rows added here. With the
 * read permission granted, the tests check the folder rows, the tap's intent and the reload on
 * resume; without it, they check the request and the load that follows the grant.
 */
package com.lorledor.HDVideoPlayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListAdapter;

import com.lorledor.HDVideoPlayer.models.AudioItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private MediaStoreProvider store;

    @Before
    public void fillTheStore() {
        // Three files in two folders: Rock holds a.mp3 and c.mp3, Jazz holds b.mp3, and the store
        // keeps them in this order.
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        store.add("/music/Rock/a.mp3", 65000, 1000);
        store.add("/music/Jazz/b.mp3", 3000, 2000);
        store.add("/music/Rock/c.mp3", 4000, 3000);
    }

    @Test
    public void listsTheMusicFoldersAndATapOpensOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListAdapter rows = activity.listView.getAdapter();
        // The TreeMap orders folders by path, and "/music/Jazz" sorts before "/music/Rock", so
        // Jazz is row 0 although its file was added second.
        assertEquals(2, rows.getCount());
        assertEquals("Jazz", rows.getItem(0));
        assertEquals("Rock", rows.getItem(1));

        activity.listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicListActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<AudioItem> items = (ArrayList<AudioItem>) intent.getSerializableExtra("FOLDER_ITEMS");
        // Rock's items keep the store's order, a.mp3 then c.mp3, so index 1 carries c.mp3's name,
        // folder path and 4000 ms.
        assertEquals(2, items.size());
        assertEquals("c.mp3", items.get(1).getName());
        assertEquals("/music/Rock", items.get(1).getFolderPath());
        assertEquals(4000, items.get(1).getDuration());

        // Index 1 is b.mp3, Jazz's only file; pausing and resuming runs onResume's reload, which
        // now finds one folder.
        store.rows.remove(1);
        controller.pause().resume();
        assertEquals(1, activity.listView.getAdapter().getCount());
    }

    @Test
    public void withoutPermissionItIsRequestedAndNothingListed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(READ, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // With no grant, onResume skipped the load, so no adapter was ever set.
        assertNull(activity.listView.getAdapter());

        // The permission dialog pauses the screen; the grant's result comes before it resumes.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        activity.onRequestPermissionsResult(1, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        assertEquals(2, activity.listView.getAdapter().getCount());
    }
}
