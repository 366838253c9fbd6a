package com.lorledor.HDVideoPlayer.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorledor.HDVideoPlayer.models.AudioItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The launcher: once storage may be read, lists the device's music folders, a row per folder, and
 * a tap opens that folder's items in MusicListActivity. The folders load whenever the screen comes
 * back, so they show once the permission dialog closes, and a rename or delete shows.
 */
public class MainActivity extends Activity {

    ListView listView;
    ArrayList<ArrayList<AudioItem>> folders = new ArrayList<>();

    private AdapterView.OnItemClickListener folderClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            Intent intent = new Intent(getApplicationContext(), MusicListActivity.class);
            intent.putExtra("FOLDER_ITEMS", folders.get(position));

            startActivity(intent);
        }
    };

    /**
     * Below Android M, permissions are granted at install, so this returns true.
     */
    private boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Groups the media store's audio files by the folder that holds them, in the order of the
     * folders' paths.
     */
    private void loadFolders() {
        Map<String, ArrayList<AudioItem>> byFolder = new TreeMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File folder = new File(cursor.getString(0)).getParentFile();
                if (!byFolder.containsKey(folder.getPath())) {
                    byFolder.put(folder.getPath(), new ArrayList<AudioItem>());
                }
                byFolder.get(folder.getPath()).add(new AudioItem(cursor.getString(1), cursor.getString(0),
                        folder.getPath(), folder.getName(), cursor.getInt(2), cursor.getLong(3)));
            }
            cursor.close();
        }

        folders = new ArrayList<>(byFolder.values());
        ArrayList<String> folderNames = new ArrayList<>();
        for (ArrayList<AudioItem> items : folders) {
            folderNames.add(items.get(0).getFolderName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folderNames));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setOnItemClickListener(folderClickListener);
        setContentView(listView);

        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasStoragePermission()) {
            loadFolders();
        }
    }
}
