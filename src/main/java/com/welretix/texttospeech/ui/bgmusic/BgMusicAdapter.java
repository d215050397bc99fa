/*
 * Backs the background-music list. It gathers built-in, store and local task lists from the
 * DownloadManager singleton and puts a fixed built-in track in front of the built-in ones. It also
 * turns the user's saved music items into tasks and registers them with that manager. getView maps
 * each position to the built-in, store or local section, or to a final add row, and binds a
 * recycled row for it. Separate package classes handle row and button clicks: they read the
 * adapter's context and callback fields and pass work to the download, coin and state singletons
 * or to the MusicActionCallback.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretix.texttospeech.MyApplication;
import com.welretix.texttospeech.bl.bizinterface.UserMusicRepository;
import com.welretix.texttospeech.bl.bizinterface.model.BgMusicItem;
import com.welretix.texttospeech.bl.bizinterface.model.UserMusicItems;
import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;
import com.welretix.texttospeech.bl.state.SyncStateStore;
import com.welretix.texttospeech.bl.storage.AppPaths;
import com.my.ldnpy.R;

import java.util.ArrayList;

/**
 * Positions run built-in first, then store, then local, then one add row. With 3 built-in, 4 store
 * and 2 local tasks, getCount is 10: position 5 is store index 2, position 8 is local index 1, and
 * position 9 is the add row.
 */
public class BgMusicAdapter extends BaseAdapter {

    /**
     * Package-visible so the listener classes can reach the singletons through it; also used to
     * load user music and the play and pause drawables.
     */
    Context context;

    /**
     * Section sizes set by refresh and recomputed in getCount; getView splits positions by them,
     * so they have to match the lists.
     */
    private int storeCount;
    private int localCount;
    private int builtinCount;
    /**
     * The position drawn with the pause icon; the start value -1 matches no row, so every row
     * shows play.
     */
    private int selectedIndex = -1;

    private Drawable pauseIcon;
    private Drawable playIcon;

    private ArrayList<DownloadTask> storeMusic;
    private ArrayList<DownloadTask> localMusic;
    private ArrayList<DownloadTask> builtinMusic;


    /**
     * Receives play, add and list-changed events; the listener classes read this field directly.
     */
    MusicActionCallback callback;
    public BgMusicAdapter( MusicActionCallback cb, Context context )
    {
        this.context = context;
        // context has to be set first because loading the lists reads it to fetch the user's music
        // items.
        refresh();
        callback = cb;

        // 创建Drawable对象
        playIcon = context.getResources().getDrawable(R.drawable.download_music_play);
        pauseIcon =  context.getResources().getDrawable(R.drawable.download_music_pause);

    }

    /**
     * storeMusic and localMusic take whatever lists the manager returns. builtinMusic is one list
     * kept across calls, cleared and refilled so the built-in section always starts with the fixed
     * track at index 0.
     */
    private void loadMusicLists() {
        storeMusic = DownloadManager.getInstance(MyApplication.getAppContext()).getStoreTasks();
        localMusic = DownloadManager.getInstance(MyApplication.getAppContext()).getLocalTasks();
        ArrayList<DownloadTask> builtin = DownloadManager.getInstance(MyApplication.getAppContext()).getBuiltinTasks();

        // 内建音乐列表，首项为钻石
        DownloadTask diamond = new DownloadTask();
        diamond.title = "钻石";
        diamond.coins = 0;
        diamond.sourceType = DownloadTask.SourceType.Raw;
        diamond.rawResId= R.raw.diamond; // 引用原始资源
        diamond.sizeMb=  "3.9";

        // Clearing the reused list stops a second refresh from adding the fixed track and the
        // built-in tasks twice.
        if( builtinMusic == null )
        {
            builtinMusic = new ArrayList<>();
        }
        else {
            builtinMusic.clear();
        }
        builtinMusic.add(0,diamond);
        builtinMusic.addAll(builtin);


        // 添加下载管理中的 本地音乐
        UserMusicRepository repo = new UserMusicRepository();
        // A null result leaves the manager untouched. Otherwise each item becomes a free Local
        // task whose path is the music directory plus the item name plus .mp3, so name rain gives
        // <musicDir>rain.mp3.
        UserMusicItems items = repo.fetchUserMusicItems(this.context);
        if( items != null )
        {
            for( int i=0; i<items.items.size(); i++ )
            {
                BgMusicItem item = items.items.get(i);
                DownloadTask task = new DownloadTask();
                task.id = item.id;
                task.coins = 0; // 本地列表,不收费
                task.localPath = AppPaths.getMusicDir() + item.name + ".mp3";
                task.url = item.url;
                task.title = item.name;
                task.sizeMb = item.size;
                task.md5 = item.md5;
                task.sourceType = DownloadTask.SourceType.Local;
                task.fileType = "mp3";
                DownloadManager.getInstance(this.context).addTask(task);


            }
        }



    }





    /**
     * Reloads all sections and recomputes the counts; it does not notify the view, so a caller
     * still has to.
     */
    public  void refresh()
    {
        loadMusicLists();
        localCount = (localMusic!=null)?localMusic.size():0;
        storeCount = (storeMusic!=null)?storeMusic.size():0;
        builtinCount = (builtinMusic!=null)?builtinMusic.size():0;
    }

    /**
     * Takes a full adapter position, not a section index; the icon changes only when rows are next
     * bound.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }





    @Override
    public int getCount() {
        // Counts are recomputed from the current lists on each call; the extra one is the add row.
        localCount = (localMusic!=null)?localMusic.size():0;
        storeCount = (storeMusic!=null)?storeMusic.size():0;
        builtinCount = (builtinMusic!=null)?builtinMusic.size():0;
        // 添加一个添加项
        return localCount + storeCount + builtinCount+1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the task; callers that need data must map the position
        // through the sections themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Only the last position, getCount() - 1, shows the add row and its listener. Both branches
     * set both layouts because rows are recycled.
     */
    private void updateFooter(ViewHolder holder, int position) {
        if (position == getCount() - 1) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleLayout.setOnClickListener(new FooterClickListener(this));
            holder.infoLayout.setVisibility(View.GONE);
        } else {
            holder.titleLayout.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * position is the built-in index as it stands, since that section starts at 0. The check icon
     * shows when the title matches the stored current music, ignoring case. A row tap selects the
     * track and the play icon plays it.
     */
    private void bindBuiltinItem(ViewHolder holder, int position, View convertView) {
        DownloadTask task = builtinMusic.get(position);
        holder.titleText.setText(task.title);
        holder.selectIcon.setImageResource(R.drawable.download_music_play);
        String selectedMusic = SyncStateStore.getInstance(context).getCurrentMusic();
        if (task.title.equalsIgnoreCase(selectedMusic)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        }
        String text = String.format("已解锁  %sMB", task.sizeMb);
        holder.subtitleText.setText(text);

        convertView.setOnClickListener(new SelectMusicClickListener(this, task));
        holder.selectIcon.setOnClickListener(new PlayBuiltinClickListener(this, position, task));
    }


    @SuppressLint("DefaultLocale")
    private void bindStoreItem(ViewHolder holder, int position, View convertView)
    {
        holder.infoLayout.setVisibility(View.VISIBLE);
        holder.infoLayout.setVisibility(View.VISIBLE);
        // Subtracting the built-in section turns position 5 with 3 built-in tracks into store
        // index 2.
        int localPosition = position - builtinCount;
        final DownloadTask task =storeMusic.get(localPosition);
        holder.titleText.setText(task.title);
        // Priced tracks show the coin count and size; zero coins switch to the unlocked text.
        String text = String.format("%d金币  %sMB", task.coins, task.sizeMb);
        if( task.coins == 0 ) {
            text = String.format("已解锁  %sMB", task.sizeMb);
        }
        holder.subtitleText.setText(text);

        holder.selectIcon.setImageResource(R.drawable.download_music_play);
        String selectedMusic = SyncStateStore.getInstance(context).getCurrentMusic();
        if (task.title.equalsIgnoreCase(selectedMusic)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        }
        // A tap on a store row opens the unlock dialog instead of selecting the track directly.
        convertView.setOnClickListener(new UnlockClickListener(this, task));
        holder.selectIcon.setOnClickListener(new PlayStoreClickListener(this, position, task));

    }


    @SuppressLint("DefaultLocale")
    private void bindLocalItem(ViewHolder holder, int position, View convertView)
    {
        holder.infoLayout.setVisibility(View.VISIBLE);

        // Both earlier sections are subtracted, so position 8 with 3 built-in and 4 store tracks
        // is local index 1. The size check skips binding when the index is past the list's end.
        int localPosition = position - builtinCount - storeCount;
        if (localPosition < localMusic.size()) {
            final DownloadTask task =localMusic.get(localPosition);
            holder.titleText.setText(task.title);
            String text = String.format("%d金币  %sMB", task.coins, task.sizeMb);
            if( task.coins==0 )
            {
                text = String.format("已解锁  %sMB", task.sizeMb);
            }
            holder.subtitleText.setText(text);
            bindActionButton(holder, task);
            // Clears any select or unlock listener a recycled row carried, so tapping a local row
            // does nothing.
            convertView.setOnClickListener(null);
            holder.selectIcon.setOnClickListener(new PlayRemoteClickListener(this, position, task));
        }

    }




    // 根据下载状态设置右侧按钮的文字和点击事件
    private void bindActionButton(ViewHolder holder, DownloadTask task) {
        // Only local rows call this, and getView hides the label first, so other sections never
        // show a stale one. Each status gets its own label and listener.
        holder.actionText.setVisibility(View.VISIBLE);



        if (task == null) {
            holder.actionText.setText("下载");
            holder.actionText.setOnClickListener(new StartDownloadClickListener(this, task));
        } else {
            switch (task.status) {
                case Waiting:
                    holder.actionText.setText("等待下载");
                    holder.actionText.setOnClickListener(new CancelWaitingClickListener(this, task));
                    break;
                case Downloading:
                    // Progress as a whole percent: 2,500,000 of 10,000,000 bytes gives 100 * 0.25
                    // = 25%. Multiplying by the float first keeps the division from being integer
                    // division.
                    String percentage = String.format("%.0f%%", 100.0F * task.downloadedBytes / task.totalBytes);
                    holder.actionText.setText(percentage);
                    holder.actionText.setOnClickListener(new PauseDownloadClickListener(this, task));
                    break;
                case Paused:
                    holder.actionText.setText("下载");
                    holder.actionText.setOnClickListener(new ResumeDownloadClickListener(this, task));
                    break;
                case Finished:
                    holder.actionText.setText("已下载");
                    holder.actionText.setOnClickListener(new NoOpClickListener(this));
                    break;
                case Failed:
                    holder.actionText.setText("下载失败");
                    holder.actionText.setOnClickListener(new RetryDownloadClickListener(this, task));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs after the section bind, so its drawable replaces the play image those methods set.
     */
    void bindPlayIcon(ViewHolder holder, int position) {
        if (position == selectedIndex) {
            holder.selectIcon.setImageDrawable(pauseIcon);
        } else {
            holder.selectIcon.setImageDrawable(playIcon);
        }
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its views are cached in a ViewHolder tag. A recycled row
        // reuses that tag, so every bind must reset whatever an earlier position set.
        if (convertView == null) {
            convertView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.selectmusic_item, null);
            holder = new ViewHolder();

            holder.titleLayout = convertView.findViewById(R.id.part_title_layout);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectmusic_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.localmusic_title);
            holder.infoLayout = convertView.findViewById(R.id.bgm_info_layout);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.localmusic_subtitle);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.selectmusic_rightselect);
            holder.actionText = (TextView) convertView.findViewById(R.id.selectmusic_rightbtn_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These are reset because only some sections set them, so a recycled row never keeps a
        // stale check or action label.
        holder.checkIcon.setVisibility(View.GONE);
        holder.actionText.setVisibility(View.GONE);

        updateFooter(holder, position);
        // The add row falls in none of these ranges, so it gets no section binding and no
        // play-icon update.
        if (position < builtinCount) {
            bindBuiltinItem(holder, position,convertView);
            bindPlayIcon(holder, position);
        } else if (position >= builtinCount && position < builtinCount + storeCount) {
            bindStoreItem(holder, position,convertView);
            bindPlayIcon(holder, position);
        }else if (position >= builtinCount + storeCount && position < builtinCount + storeCount + localCount) {
            bindLocalItem(holder, position,convertView);
            bindPlayIcon(holder, position);
        }


        holder.selectIcon.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * Holds one row's looked-up child views so a rebind does not have to find them again.
     */
    private static class ViewHolder {
        View titleLayout, infoLayout;
        ImageView selectIcon;
        TextView titleText;
        TextView subtitleText;
        ImageView checkIcon;
        TextView actionText;
    }


    /**
     * 背景音乐列表的操作回调
     */
    public interface MusicActionCallback {
        /**
         * audioUrl is the task's localPath for built-in and store rows and its url for local rows;
         * position is the full adapter position.
         */
        void onItemPlay(int position, String audioUrl);
        /**
         * Fired by the add row.
         */
        void onAddRequested();
        /**
         * Fired after a track is selected or unlocked, once the current music has been stored.
         */
        void onListChanged();
    }



}
