/*
 * Drives MusicListActivity under Robolectric from an intent that holds a folder's items. The tests
 * cover the toolbar title and the rows, a tap that opens the player, the long-press menu's Info,
 * Rename and Delete with their dialogs, files on disk and the fake media store, and leaving the
 * screen by up or back.
 */
package com.lorledor.HDVideoPlayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.Toolbar;

import com.lorledor.HDVideoPlayer.R;
import com.lorledor.HDVideoPlayer.models.AudioItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Builds items with the given names inside dir, each 65,000 ms and 3,100,000 bytes, so their
     * rows read "01:05"; the folder name is the last part of dir.
     */
    static ArrayList<AudioItem> folder(String dir, String... names) {
        ArrayList<AudioItem> items = new ArrayList<>();
        for (String name : names) {
            items.add(new AudioItem(name, dir + "/" + name, dir, new File(dir).getName(), 65000, 3_100_000));
        }
        return items;
    }

    private MusicListActivity start(ArrayList<AudioItem> items) {
        Intent intent = new Intent().putExtra("FOLDER_ITEMS", items);
        // setup runs create, start and resume, so the screen is ready when it is returned.
        return Robolectric.buildActivity(MusicListActivity.class, intent).setup().get();
    }

    private ListView list(MusicListActivity activity) {
        ListView list = activity.findViewById(R.id.phone_music_list_1);
        // Robolectric does not lay out the list by itself; populateItems builds its child rows so
        // that getChildAt finds them.
        shadowOf(list).populateItems();
        return list;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.music_name)).getText().toString();
    }

    /** Long-presses the row and picks the menu entry; answers the dialog that it opens, if any. */
    private AlertDialog menu(MusicListActivity activity, int position, int entry) {
        ListView list = list(activity);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        // Checks that the chosen entry sits where the menu lists it before clicking it; the popup
        // must close once an entry is picked.
        assertEquals(new String[]{"Info", "Rename", "Delete"}[entry], popup.getListView().getAdapter().getItem(entry));
        popup.getListView().performItemClick(null, entry, entry);
        assertFalse(popup.isShowing());
        // The last dialog shown in the test, or null if none has been shown yet, as happens when
        // the permission is missing.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so that any work the button's handler posts runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantStorage() {
        // Rename needs write access; without it the screen asks for the permission instead of
        // opening the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void showsTheFolderNameAndARowPerItem() {
        MusicListActivity activity = start(folder("/music/Rock", "a.mp3", "b.mp3"));

        assertEquals("Rock", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
        ListView list = list(activity);
        assertEquals(2, list.getChildCount());
        // Row 1 shows b.mp3 and its 65,000 ms formatted as "01:05"; the ad view is expected to be
        // gone.
        assertEquals("b.mp3", name(list.getChildAt(1)));
        assertEquals("01:05", ((TextView) list.getChildAt(1).findViewById(R.id.music_duration)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void aTapOpensThePlayerOnThatItemWithTheWholeList() {
        MusicListActivity activity = start(folder("/music/Rock", "a.mp3", "b.mp3"));
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The player gets the tapped position together with the whole list.
        assertEquals(1, intent.getIntExtra("ITEM_POSITION", -1));
        assertEquals(2, ((ArrayList<?>) intent.getSerializableExtra("FOLDER_ITEMS")).size());
    }

    @Test
    public void infoShowsTheFileDetails() {
        MusicListActivity activity = start(folder("/music/Rock", "a.mp3", "b.mp3"));
        AlertDialog dialog = menu(activity, 1, 0);
        // Row 1 is b.mp3; the size of 3,100,000 bytes is shown in megabytes with two decimals, and
        // the resolution as "Not available".
        assertEquals("Name: b.mp3\nPath: /music/Rock/b.mp3\nDuration: 01:05\nSize: 3.10 MB\nResolution: Not available",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void renameRenamesTheFileAndTheRow() throws Exception {
        grantStorage();
        // The folder's name is also in the file's name and extension; the second file has none.
        File dir = temp.newFolder("3");
        File song = new File(dir, "3.mp3");
        assertTrue(song.createNewFile());
        assertTrue(new File(dir, "track").createNewFile());
        MusicListActivity activity = start(folder(dir.getPath(), "3.mp3", "track"));
        AlertDialog dialog = menu(activity, 0, 1);
        EditText editText = (EditText) shadowOf(dialog).getView();
        // The edit box offers the name without its extension, so "3.mp3" shows as "3".
        assertEquals("3", editText.getText().toString());

        editText.setText("4");
        // The asserts follow the click without idling the looper, so the rename, the list update
        // and the dialog's closing all happen during the click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(song.exists());
        // The typed "4" keeps the old ".mp3" extension, and both the row and the item's stored
        // path follow the new file.
        assertTrue(new File(dir, "4.mp3").exists());
        assertEquals("4.mp3", name(list(activity).getChildAt(0)));
        assertEquals(new File(dir, "4.mp3").getPath(), activity.items.get(0).getPath());

        dialog = menu(activity, 1, 1);
        ((EditText) shadowOf(dialog).getView()).setText("tune");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A name with no extension is renamed exactly as typed, with none added.
        assertTrue(new File(dir, "tune").exists());
    }

    @Test
    public void renameShowsErrorsKeepsUnchangedNamesAndAsksForPermission() throws Exception {
        temp.newFile("a.mp3");
        temp.newFile("b.mp3");
        MusicListActivity activity = start(folder(temp.getRoot().getPath(), "a.mp3", "b.mp3", "gone.mp3"));
        // Without write permission no dialog opens and the permission is requested.
        assertNull(menu(activity, 0, 1));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        grantStorage();
        // Each case gives a row, the text to type and the error expected: a blank name, a name
        // that another file already has once the extension is added, and a row whose file is not
        // on disk.
        String[][] cases = {{"0", " ", "Invalid input"}, {"0", "b", "File name already exists"}, {"2", "new", "Invalid format"}};
        for (String[] c : cases) {
            AlertDialog dialog = menu(activity, Integer.parseInt(c[0]), 1);
            EditText editText = (EditText) shadowOf(dialog).getView();
            editText.setText(c[1]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // On an error the dialog stays open with the message on the edit box; dismiss closes
            // it before the next case.
            assertTrue(dialog.isShowing());
            assertEquals(c[2], editText.getError().toString());
            dialog.dismiss();
        }

        AlertDialog dialog = menu(activity, 0, 1);
        // Confirming the unchanged name closes the dialog and leaves both the file and its row as
        // they were.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new File(temp.getRoot(), "a.mp3").exists());
        assertEquals("a.mp3", name(list(activity).getChildAt(0)));
    }

    @Test
    public void deleteRemovesTheRowFromTheStoreAndTheList() {
        grantStorage();
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        store.add("/music/Rock/a.mp3", 65000, 3_100_000);
        store.add("/music/Rock/b.mp3", 65000, 3_100_000);
        // The store holds a.mp3 and b.mp3, but the list has a third item, c.mp3.
        MusicListActivity activity = start(folder("/music/Rock", "a.mp3", "b.mp3", "c.mp3"));

        click(menu(activity, 0, 2), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, store.rows.size());
        assertEquals(3, list(activity).getChildCount());

        click(menu(activity, 0, 2), AlertDialog.BUTTON_POSITIVE);
        // Confirming on row 0 removes a.mp3 from the store and from the list, so b.mp3 moves up to
        // row 0.
        assertEquals(1, store.rows.size());
        assertEquals(2, list(activity).getChildCount());
        assertEquals("b.mp3", name(list(activity).getChildAt(0)));

        // c.mp3 is not in the store, so nothing is deleted and the row stays.
        click(menu(activity, 1, 2), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, list(activity).getChildCount());
    }

    @Test
    public void upAndBackLeaveTheList() {
        MusicListActivity activity = start(folder("/music/Rock", "a.mp3"));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        activity = start(folder("/music/Rock", "a.mp3"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
