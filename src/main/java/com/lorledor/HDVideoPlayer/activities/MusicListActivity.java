/*
 * Shows the audio items that the launching intent passes as a serializable list, and lets the user
 * open, inspect, rename or delete them. A tap starts MusicPlayerActivity with the tapped position
 * and the whole list. A long press opens a popup menu: its first three entries show info, rename
 * and delete, and rename and delete first need write-storage permission. Rename and delete change
 * the shared items list and save scrollPosition, so the rebuilt or refreshed list can return to
 * the same rows. When the list becomes empty, setupList reports RESULT_OK and leaves. An
 * interstitial is requested in onCreate, onActivityResult and onBackPressed, and a banner appears
 * once it has loaded.
 */
package com.lorledor.HDVideoPlayer.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Toast;

import com.lorledor.HDVideoPlayer.R;
import com.lorledor.HDVideoPlayer.dialogs.InfoDialog;
import com.lorledor.HDVideoPlayer.models.AudioItem;
import com.lorledor.HDVideoPlayer.models.FileInfo;
import com.lorledor.HDVideoPlayer.utils.UiHelper;
import com.lorledor.HDVideoPlayer.view_controllers.AudioListAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class MusicListActivity extends AppCompatActivity {

    ListView listView;
    Toolbar toolbar;
    Bundle extras;
    String folderName;
    /**
     * onCreate replaces this empty list with the one from the intent. Positions from the list view
     * are used directly as indexes here, so this list must match the rows on screen.
     */
    ArrayList<AudioItem> items = new ArrayList<>();

    private PublisherInterstitialAd interstitialAd;
    AudioListAdapter adapter;

    /**
     * First visible row, saved before a rename or delete. setupList restores it only when it is
     * above 0 and below the list size; for example, a saved 7 is ignored once deletes leave 5
     * items.
     */
    int scrollPosition = 0;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            Intent intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
            intent.putExtra("ITEM_POSITION", position);
            // The list is sent as a Serializable extra, so every AudioItem in it must be
            // serializable too. The player uses the list to step forward and back from
            // ITEM_POSITION.
            intent.putExtra("FOLDER_ITEMS", items);

            startActivity(intent);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, View v, final int position, long id) {
            showItemMenu(v, position);
            // Returning true consumes the long press, so the list view does not also fire the
            // click listener and open the player.
            return true;
        }
    };

    private void showItemMenu(final View anchor, final int position) {

        final ListPopupWindow popupMenu = new UiHelper().createPopupMenu(this, anchor);
        // The item is read now, while position still matches the pressed row; position is kept as
        // well so the list entry can be updated later.
        final AudioItem item = items.get(position);

        //handle user clicks on menu options
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {

                // index is the row picked in the popup, so 0, 1 and 2 follow the order of entries
                // in that menu; any other index does nothing except close the menu.
                switch (index) {
                    case 0:
                        //show file information
                        showFileInfo(anchor, item, position);

                        break;
                    case 1:
                        //show rename window
                        if (checkStoragePermission()) {
                            showRenameDialog(item, position);
                        }
                        break;
                    case 2:
                        //ask to delete the file
                        if (checkStoragePermission()) {
                            createDeleteDialog(item, position).show();
                        }
                        break;
                    default:
                        break;

                }
                // dismiss menu
                popupMenu.dismiss();
            }
        });
        popupMenu.show();
    }

    private void showRenameDialog(final AudioItem item, final int position) {
        final EditText editText = new EditText(this);
        // The name without its last extension, e.g. "song.mp3" gives "song"; a name with no '.' is
        // kept whole.
        final int dot = item.getName().lastIndexOf('.');
        final String originalName = dot < 0 ? item.getName() : item.getName().substring(0, dot);
        final AlertDialog dialog = new UiHelper().createRenameDialog(this, originalName, editText);

        //move cursor to the end of the text
        editText.setSelection(editText.getText().length());
        dialog.show();

        // The positive button gets its handler only after show(), because getButton has no button
        // before the dialog is shown. Setting the handler here also stops the dialog from closing
        // by itself, so errors can appear on the field and the dialog closes only when closeDialog
        // is true.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean closeDialog = false;
                String newName = editText.getText().toString().trim();

                //current file
                File current_file = new File(item.getFolderPath(), item.getName());
                current_file.setWritable(true);
                //renamed file
                File renamed_file = new File(item.getFolderPath(), newName + item.getName().substring(originalName.length()));


                // Checks run in this order: empty input, unchanged name (the dialog closes and the
                // file is not touched), a target that already exists, then the rename itself. Only
                // the final branch changes the item.
                if (newName.isEmpty()) {
                    //show error if input is empty
                    editText.setError("Invalid input");
                } else if (newName.equals(originalName)) {
                    closeDialog = true;
                } else if (renamed_file.exists()) {
                    //show error if file already exists
                    editText.setError("File name already exists");
                } else if (!current_file.renameTo(renamed_file)) {
                    //show error if the file could not be renamed
                    editText.setError("Invalid format");
                } else {
                    closeDialog = true;
                    items.get(position).setName(renamed_file.getName());
                    items.get(position).setPath(renamed_file.getPath());

                    scrollPosition = listView.getFirstVisiblePosition();
                    //refresh media store
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(current_file)));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(renamed_file)));
                    adapter.notifyDataSetChanged();
                    Toast.makeText(MusicListActivity.this, "Renamed file to: " + newName, Toast.LENGTH_SHORT).show();
                }
                if (closeDialog) {
                    dialog.dismiss();
                }
            }
        });
    }

    //show a confirmation dialog to delete media file
    private AlertDialog createDeleteDialog(final AudioItem item, final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Delete")
                .setMessage("Do you want to delete following video?\n " + item.getName())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scrollPosition = listView.getFirstVisiblePosition();
                        ContentResolver cr = getContentResolver();
                        // The media store row is matched by its DATA column equal to the item's
                        // path. Only a positive row count removes the entry from the list and
                        // rebuilds the view; otherwise the dialog just closes.
                        if (cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{item.getPath()}) > 0) {
                            items.remove(position);
                            // Rebuilding may finish the activity if this was the last item.
                            setupList();
                            Toast.makeText(MusicListActivity.this, "Deleted: " + item.getName(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        return dialog;
    }

    private void setupList() {
        System.gc();
        // When the list is empty there is nothing to show, so the caller gets RESULT_OK and
        // onBackPressed requests an interstitial and finishes.
        if (items.size() <= 0) {
            setResult(Activity.RESULT_OK);
            onBackPressed();
        } else {
            // A new adapter is built on each call, so the listeners are attached again and the
            // saved scroll row can be reselected.
            adapter = new AudioListAdapter(this, R.layout.music_list_item, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnItemLongClickListener(itemLongClickListener);
            if (scrollPosition > 0 && scrollPosition < items.size())
                listView.setSelection(scrollPosition);
        }
    }


    public void _onBackPressed(View view) {
        onBackPressed();
    }

    /**
     * Fills a FileInfo from the item, with a fixed resolution text, a formatted duration, and a
     * size made readable by Formatter, then hands it to InfoDialog.
     */
    public void showFileInfo(View anchor, AudioItem item, int position) {
        FileInfo info = new FileInfo();
        info.setResolution("Not available");
        info.setName(item.getName());
        info.setPath(item.getPath());
        info.setDuration(UiHelper.formatTime(item.getDuration()));
        info.setSize(Formatter.formatFileSize(this, item.getSize()));

        new InfoDialog(this, info);
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }


    /**
     * Before API 23 the permission is granted at install time, so this returns true. From API 23
     * it asks for the permission with request code 1 and returns false until it is granted.
     */
    public boolean checkStoragePermission() {
        boolean state = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                //If permission is not granted returning false
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                state = false;
            }
        }
        return state;
    }


    /**
     * The banner starts hidden, and only the listener's onAdLoaded() override makes it visible. The
     * onAdClosed() override requests a fresh ad on the same view.
     */
    public void loadBannerAd() {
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

    /**
     * Each call makes a new interstitial that replaces the field, and its listener shows the ad as
     * soon as it loads, so every call can show an ad on its own.
     */
    public void loadInterstitialAd() {

        interstitialAd = new PublisherInterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstial_ad_unit_id));

        //request an interstitial ad
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);


        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        // The ad is requested before finishing; its listener can still show it after this screen
        // closes.
        loadInterstitialAd();

        finish();
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);

        setupToolbar();

        loadInterstitialAd();

        extras = getIntent().getExtras();
        // The unchecked cast expects an ArrayList of AudioItem under FOLDER_ITEMS. get(0) needs at
        // least one item, and the toolbar title comes from that first item's folder.
        items = (ArrayList<AudioItem>) getIntent().getSerializableExtra("FOLDER_ITEMS");
        folderName = items.get(0).getFolderName();
        toolbar.setTitle(folderName);

        loadBannerAd();

        listView = findViewById(R.id.phone_music_list_1);
        listView.setVisibility(View.VISIBLE);
        setupList();
    }

    /**
     * The toolbar's home arrow goes through onBackPressed, so it also requests an interstitial and
     * finishes.
     */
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granting does nothing here; the user repeats the menu choice that asked for the
        // permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {}
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again each time the screen returns to the front.
        toolbar.setTitle(folderName);
    }
}
