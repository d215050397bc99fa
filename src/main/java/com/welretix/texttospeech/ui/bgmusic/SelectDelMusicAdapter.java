/*
 * ListView adapter for picking music to delete. It shows three sections one after another:
 * built-in tasks (unlocked), store tasks (purchasable), then local tasks. The cached section
 * counts turn a list position into a section and an index. Selection is kept in selectedMusic and
 * matched by object identity. ToggleSelectListener and toggleSelectAll change it, and
 * deleteSelected hands it to DeleteMusicTask on a new thread, which signals RefreshHandler to
 * reload.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretix.texttospeech.MyApplication;
import com.welretix.texttospeech.base.ui.Dialogs;
import com.welretix.texttospeech.bl.bizinterface.CacheBiz;
import com.welretix.texttospeech.bl.bizinterface.MusicApi;
import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;
import com.welretix.texttospeech.bl.state.SyncStateStore;
import com.my.ldnpy.R;

import java.util.ArrayList;

public class SelectDelMusicAdapter extends BaseAdapter {

    Context context;

    /**
     * Assigned by DeleteMusicTask, not by this class.
     */
    MusicApi musicApi;

    /**
     * Read and replaced by DeleteMusicTask and changed in place by ToggleSelectListener.
     */
    ArrayList<DownloadTask> selectedMusic;

    private ArrayList<DownloadTask> unlockedMusic;
    private int unlockedCount;

    private ArrayList<DownloadTask> purchasableMusic;
    private int purchasableCount;

    private ArrayList<DownloadTask> localMusic;
    private int localCount;

    CacheBiz cacheBiz;

    public SelectDelMusicAdapter(Context context) {
        this.context = context;
        // getView needs selectedMusic to be non-null, so the first row must not be drawn before
        // the next line runs.
        refresh();
        selectedMusic = new ArrayList<>();
    }

    public void refresh() {
        loadMusic();

        // A section whose list is null counts as 0 rows.
        localCount = localMusic != null ? localMusic.size() : 0;
        purchasableCount = purchasableMusic != null ?
                purchasableMusic.size() :
                0;
        unlockedCount = unlockedMusic != null ? unlockedMusic.size() : 0;
    }

    private void loadMusic() {
        purchasableMusic = DownloadManager.getInstance(MyApplication.getAppContext()).getStoreTasks();
        localMusic = DownloadManager.getInstance(MyApplication.getAppContext()).getLocalTasks();

        // The call must not return null, because addAll below takes it directly.
        ArrayList<DownloadTask> tempUnlockedMusic = DownloadManager.getInstance(MyApplication.getAppContext()).getBuiltinTasks();
        // The unlocked list is cleared and refilled in place, while the other two lists are
        // replaced by whatever DownloadManager returns.
        if (unlockedMusic == null) {
            unlockedMusic = new ArrayList<>();
        } else {
            unlockedMusic.clear();
        }
        unlockedMusic.addAll(tempUnlockedMusic);
    }

    static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView selectIcon;

        private ViewHolder() {
        }
    }

    @Override
    public int getCount() {
        // Counts are recomputed on every call, so they follow the lists as they currently are. For
        // example, 2 unlocked, 3 purchasable and 4 local give 9 rows.
        localCount = localMusic != null ?
                localMusic.size() :
                0;
        purchasableCount = purchasableMusic != null ?
                purchasableMusic.size() :
                0;
        unlockedCount = unlockedMusic != null ? unlockedMusic.size() : 0;

        return localCount + purchasableCount + unlockedCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the task; getMusicAt is what maps a
        // position to a task.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void bindUnlockedItem(ViewHolder holder, int position, View convertView) {
        DownloadTask task = unlockedMusic.get(position);
        holder.titleView.setText(task.title);
        String syncTitle = SyncStateStore.getInstance(context).getCurrentMusic();
        task.title.equalsIgnoreCase(syncTitle);
        // The subtitle shows only the size in MB, with no coin price.
        String format = "已解锁  %sMB";
        String subText = String.format(format, task.sizeMb);
        holder.subtitleView.setText(subText);
        // getView replaces this listener with a ToggleSelectListener after binding.
        convertView.setOnClickListener(new UnlockedItemClickListener(this));
    }

    @SuppressLint("DefaultLocale")
    private void bindPurchasableItem(ViewHolder holder, int position, View convertView) {
        // With 2 unlocked rows, position 3 maps to purchasable index 1.
        int index = position - unlockedCount;
        DownloadTask task = purchasableMusic.get(index);
        holder.titleView.setText(task.title);
        String syncTitle = SyncStateStore.getInstance(context).getCurrentMusic();

        String format = "%d金币  %sMB";
        String subText = String.format(format, task.coins, task.sizeMb);

        // A coin cost of 0 swaps the priced subtitle for the unlocked form with size only.
        if (task.coins == 0) {
            format = "已解锁  %sMB";
            subText = String.format(format, task.sizeMb);
        }
        holder.subtitleView.setText(subText);

        task.title.equalsIgnoreCase(syncTitle);
        convertView.setOnClickListener(new PricedItemClickListener(this));
    }

    @SuppressLint("DefaultLocale")
    private void bindLocalItem(ViewHolder holder, int position, View convertView) {
        // With 2 unlocked and 3 purchasable rows, position 5 maps to local index 0.
        int index = position - unlockedCount - purchasableCount;

        // If the index is out of range, the recycled row keeps its earlier title and subtitle.
        if (index < localMusic.size()) {
            DownloadTask task = localMusic.get(index);
            holder.titleView.setText(task.title);
            String format = "%d金币  %sMB";
            String subText = String.format(format, task.coins, task.sizeMb);
            if (task.coins == 0) {
                format = "已解锁  %sMB";
                subText = String.format(format, task.sizeMb);
            }
            holder.subtitleView.setText(subText);
            convertView.setOnClickListener(null);
        }
    }

    /**
     * Set by deleteSelected before the worker starts, so RefreshHandler can dismiss it.
     */
    AlertDialog progressDialog;

    @SuppressLint("HandlerLeak")
    public void deleteSelected() {

        progressDialog = Dialogs.showProgress(context, "删除中，请稍候");
        // The Handler binds to the calling thread's Looper, so this must be called on a Looper
        // thread such as the UI thread for the refresh to run there.
        RefreshHandler handler = new RefreshHandler(this);

        new Thread(new DeleteMusicTask(this, handler)).start();
    }

    public void toggleSelectAll() {
        // getCount also resynchronises the cached section counts.
        int allCount = getCount();

        // If fewer tasks are selected than there are rows, all rows are selected in section order;
        // otherwise selection is cleared. With 9 rows, 8 selected becomes 9, and 9 becomes 0. All
        // three lists must be non-null here.
        if (selectedMusic.size() < allCount) {//全选
            selectedMusic= new ArrayList<>();
            selectedMusic.addAll(unlockedMusic);
            selectedMusic.addAll(purchasableMusic);
            selectedMusic.addAll(localMusic);
        } else {//全不选
            selectedMusic = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the counts cached at the last refresh or getCount. With 2 unlocked and 3 purchasable
     * rows, position 4 maps to purchasable index 2 and position 5 to local index 0.
     */
    final DownloadTask getMusicAt(int position) {
        if (position < unlockedCount) {
            return unlockedMusic.get(position);
        } else if (position >= unlockedCount && position < unlockedCount + purchasableCount) {
            return purchasableMusic.get(position - unlockedCount);
        } else {
            return localMusic.get(position - unlockedCount - purchasableCount);
        }
    }

    private void updateSelectIcon(int position, ViewHolder holder) {
        DownloadTask task = getMusicAt(position);
        boolean selected = false;
        for (int i = 0; i < selectedMusic.size(); i++) {
            // Uses reference equality, so only the exact same DownloadTask instance counts as
            // selected.
            if (selectedMusic.get(i) == task) {
                selected = true;
                break;
            }
        }
        if (selected) {
            holder.selectIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.music_selected));
        } else {
            holder.selectIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.music_not_selected));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New rows are inflated and their ViewHolder is stored as the tag; recycled rows reuse
        // that tag so views are not looked up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(MyApplication.getAppContext())
                    .inflate(R.layout.selectdelmusic_item, null);

            holder = new ViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.localmusic_title);

            holder.subtitleView = (TextView) convertView.findViewById(R.id.localmusic_subtitle);

            holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectmusic_img);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // Positions at or beyond the total of the three counts are not bound, but still go through
        // updateSelectIcon below.
        if (position < unlockedCount) {
            bindUnlockedItem(holder, position, convertView);
        } else if (position >= unlockedCount && position < unlockedCount + purchasableCount) {
            bindPurchasableItem(holder, position, convertView);
        } else if (position >= unlockedCount + purchasableCount &&
                position < unlockedCount + purchasableCount + localCount) {
            bindLocalItem(holder, position, convertView);
        }

        updateSelectIcon(position, holder);

        // Replaces any listener the bind methods attached, so a tap on any row toggles its
        // selection. A fresh listener on each bind keeps the captured position matched to the
        // recycled row.
        convertView.setOnClickListener(new ToggleSelectListener(this, position, holder));
        return convertView;
    }


}
