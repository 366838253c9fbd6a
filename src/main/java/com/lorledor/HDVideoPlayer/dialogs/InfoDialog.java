package com.lorledor.HDVideoPlayer.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.lorledor.HDVideoPlayer.models.FileInfo;

/**
 * Shows a file's name, path, duration, size and resolution, with one button that closes it.
 */
public class InfoDialog {

    public InfoDialog(Context context, FileInfo info) {
        new AlertDialog.Builder(context).setTitle("Info")
                .setMessage("Name: " + info.getName()
                        + "\nPath: " + info.getPath()
                        + "\nDuration: " + info.getDuration()
                        + "\nSize: " + info.getSize()
                        + "\nResolution: " + info.getResolution())
                .setPositiveButton("OK", null)
                .show();
    }
}
