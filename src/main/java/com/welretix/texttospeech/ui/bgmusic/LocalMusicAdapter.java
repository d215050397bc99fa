/*
 * Backs a flat list of music files from LocalMusicManager, where each row shows a name, a size in
 * megabytes and a play or pause icon. The list is loaded once in the constructor.
 * selectedPosition, set from outside, decides which row gets the pause icon. Taps on the icon or
 * on the row go through small listener objects to the single OnLocalMusicActionListener.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretix.texttospeech.MyApplication;
import com.welretix.texttospeech.bl.localmusic.LocalMusicItem;
import com.welretix.texttospeech.bl.localmusic.LocalMusicManager;
import com.my.ldnpy.R;

import java.util.List;

public class LocalMusicAdapter extends BaseAdapter {
    /**
     * Loaded from LocalMusicManager in the constructor and not reloaded by this adapter.
     */
    List<LocalMusicItem> localItems;
    OnLocalMusicActionListener listener;
    private Drawable playIcon;
    private Drawable pauseIcon;
    /**
     * -1 means no row is selected, so every row shows the play icon.
     */
    private int selectedPosition = -1;

    public LocalMusicAdapter(Context context, OnLocalMusicActionListener listener) {
        localItems = LocalMusicManager.get(context);
        this.listener = listener;
    	playIcon = context.getResources().getDrawable(R.drawable.download_music_play);
        pauseIcon = context.getResources().getDrawable(R.drawable.download_music_pause);
    }
    
    /**
     * Only stores the index; callers must call notifyDataSetChanged for the icons to change.
     */
    public void setSelectedPosition(int position) {
    	this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return localItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the LocalMusicItem.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LocalMusicViewHolder holder;
        if (view == null) {
        	view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.localmusic_item, null);
            holder = new LocalMusicViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.localmusic_title);
            holder.iconView = (ImageView) view.findViewById(R.id.localmusic_img);
            holder.subtitleView = (TextView) view.findViewById(R.id.localmusic_subtitle);
            view.setTag(holder);
        } else {
            holder = (LocalMusicViewHolder) view.getTag();
        }
        final LocalMusicItem item = localItems.get(position);
        holder.titleView.setText(item.name);
        // Size is in bytes: 3,670,016 bytes divided by 1024 twice gives 3.5, shown as 3.5MB.
        holder.subtitleView.setText(String.format("%.1fMB", item.size / 1024.0 / 1024.0));
        if(position == selectedPosition) {
            holder.iconView.setImageDrawable(pauseIcon);
        } else {
            holder.iconView.setImageDrawable(playIcon);
        }
        // New listeners are made on every bind, so a recycled view carries the position and item
        // of the row it now shows.
        holder.iconView.setOnClickListener(new LocalPlayClickListener(this, position, item));
        view.setOnClickListener(new LocalItemClickListener(this, position, item));
        return view;
    }

    private static class LocalMusicViewHolder {
        TextView titleView;

        TextView subtitleView;
        
        ImageView iconView;
    }

    public interface OnLocalMusicActionListener {
        void onItemClick(int position, LocalMusicItem item);
        void onPlayButtonClick(int position, LocalMusicItem item);
    }
}
