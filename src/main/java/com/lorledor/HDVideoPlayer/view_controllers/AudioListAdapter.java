/*
 * Turns each AudioItem into a row of the given layout, which must contain the music_name and
 * music_duration text views, filled with the item's name and its duration passed through
 * UiHelper.formatTime.
 */
package com.lorledor.HDVideoPlayer.view_controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorledor.HDVideoPlayer.R;
import com.lorledor.HDVideoPlayer.models.AudioItem;
import com.lorledor.HDVideoPlayer.utils.UiHelper;

import java.util.List;

/**
 * A row per item, with its name and duration, on the given list itself, so positions match it.
 */
public class AudioListAdapter extends ArrayAdapter<AudioItem> {

    private final int resource;

    public AudioListAdapter(Context context, int resource, List<AudioItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row from the list is reused, and the layout is inflated only when there is
        // none; attaching is left false so the ListView adds the row itself.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        AudioItem item = getItem(position);
        ((TextView) row.findViewById(R.id.music_name)).setText(item.getName());
        ((TextView) row.findViewById(R.id.music_duration)).setText(UiHelper.formatTime(item.getDuration()));
        return row;
    }
}
