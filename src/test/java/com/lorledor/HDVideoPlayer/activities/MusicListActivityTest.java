package com.lorledor.HDVideoPlayer.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lorledor.HDVideoPlayer.R;
import com.lorledor.HDVideoPlayer.models.AudioItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

    static ArrayList<AudioItem> folder(String dir, String... names) {
        ArrayList<AudioItem> items = new ArrayList<>();
        for (String name : names) {
            items.add(new AudioItem(name, dir + "/" + name, dir, dir.substring(dir.lastIndexOf('/') + 1), 65000, 3_100_000));
        }
        return items;
    }

    private MusicListActivity start(ArrayList<AudioItem> items) {
        Intent intent = new Intent().putExtra("FOLDER_ITEMS", items);
        return Robolectric.buildActivity(MusicListActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheFolderNameAndARowPerItem() {
        MusicListActivity activity = start(folder("/music/Rock", "a.mp3", "b.mp3"));

        assertEquals("Rock", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
        ListView list = activity.findViewById(R.id.phone_music_list_1);
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("b.mp3", ((TextView) row.findViewById(R.id.music_name)).getText().toString());
        assertEquals("01:05", ((TextView) row.findViewById(R.id.music_duration)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }
}
