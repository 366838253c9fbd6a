package com.lorledor.HDVideoPlayer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

public class UiHelper {

    /**
     * The item menu on the anchor. Its entries, Info, Rename and Delete, are in the order that
     * MusicListActivity's click handler switches on.
     */
    public ListPopupWindow createPopupMenu(Context context, View anchor) {
        ListPopupWindow popupMenu = new ListPopupWindow(context);
        popupMenu.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new String[]{"Info", "Rename", "Delete"}));
        popupMenu.setAnchorView(anchor);
        popupMenu.setModal(true);
        return popupMenu;
    }

    /**
     * A dialog that asks for a new name in editText, which starts with the current name. The
     * positive button's handler is set by the caller once the dialog is shown.
     */
    public AlertDialog createRenameDialog(Context context, String name, EditText editText) {
        editText.setText(name);
        return new AlertDialog.Builder(context).setTitle("Rename")
                .setView(editText)
                .setPositiveButton("Rename", null)
                .setNegativeButton("Cancel", null)
                .create();
    }

    /**
     * Milliseconds as "mm:ss", or "hh:mm:ss" from an hour on: 65,000 gives "01:05", 3,725,000
     * gives "01:02:05".
     */
    public static String formatTime(int milliseconds) {
        int hours = milliseconds / 3600000;
        int minute = (milliseconds % 3600000) / 60000;
        int second = (milliseconds % 60000) / 1000;
        if (hours > 0)
            return String.format("%02d:%02d:%02d", hours, minute, second);
        return String.format("%02d:%02d", minute, second);
    }
}
