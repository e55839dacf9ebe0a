/*
 * Backs the emoticon grid with an array of emoticons, one image cell each, and passes a tapped
 * cell's position to insertEmoticon.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.Emoticon;

/** The emoticon pad: a tap on a cell puts that emoticon's text into the input. */
final class EmoticonAdapter extends BaseAdapter implements View.OnClickListener {
    final SendMessageActivity activity;
    final Emoticon[] emoticons;

    EmoticonAdapter(SendMessageActivity activity, Emoticon[] emoticons) {
        this.activity = activity;
        this.emoticons = emoticons;
    }

    @Override
    public int getCount() {
        return emoticons.length;
    }

    @Override
    public Object getItem(int position) {
        return emoticons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, so convertView has to be an ImageView made by this
        // adapter.
        ImageView cell = convertView == null ? new ImageView(activity) : (ImageView) convertView;
        cell.setImageResource(emoticons[position].drawable);
        // The position lives on the cell because recycled cells get rebound to other positions;
        // the one shared listener reads it back on click.
        cell.setTag(position);
        cell.setOnClickListener(this);
        return cell;
    }

    @Override
    public void onClick(View cell) {
        activity.insertEmoticon((Integer) cell.getTag());
    }
}
