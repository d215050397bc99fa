/*
 * Backs an expandable list of online background music. Each group is a BgMusicItems category shown
 * by its typename, and each child is a BgMusicItem row with a title, a price and size line, a play
 * or pause icon and an action button. The action button's label and click handler come from the
 * item's DownloadManager task state. When there is no task, they depend on whether PurchaseManager
 * reports the item bought. The selected group and child, set from outside, mark the row that shows
 * the pause icon, and ItemPlayClickListener reads them back to report whether that row is playing.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretix.util.DisplayUtil;
import com.welretix.texttospeech.MyApplication;
import com.welretix.texttospeech.bl.bizinterface.model.BgMusicItem;
import com.welretix.texttospeech.bl.bizinterface.model.BgMusicItems;
import com.welretix.texttospeech.bl.account.PurchaseManager;
import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;
import com.my.ldnpy.R;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class MusicExpandableAdapter extends BaseExpandableListAdapter {
	ArrayList<BgMusicItems> items;
	OnPlayClickListener listener;
	private int separatorHeight;
	Context context;

	/**
	 * Both -1 means no row is selected; a row matches only when both its group and its child index
	 * are equal to these.
	 */
	int selectedGroup = -1, selectedChild = -1;

	public MusicExpandableAdapter(ArrayList<BgMusicItems> items,
			OnPlayClickListener listener, Context context) {
		super();
		this.context = context;
		this.items = items;
		this.listener = listener;

		int screenWidth = DisplayUtil.getScreenWidth(MyApplication
				.getInstance());

		// A screen width above 960 gets a separator height of 2, any smaller width gets 1;
		// getChildView applies this to every child's separator.
		if (screenWidth > 960) {
			separatorHeight = 2;
		} else {
			separatorHeight = 1;
		}
	}

	/**
	 * Only stores the indices; the list is not redrawn until notifyDataSetChanged is called.
	 */
	public void setSelectedPosition(int group, int child) {
		selectedGroup = group;
		selectedChild = child;
	}

	public int getGroupCount() {

		return items.size();
	}

	public int getChildrenCount(int groupPosition) {

		// A null category reports zero children.
		return items.get(groupPosition) != null ? items.get(groupPosition).item
				.size() : 0;
	}

	public Object getGroup(int groupPosition) {

		return groupPosition;
	}

	public Object getChild(int groupPosition, int childPosition) {

		return childPosition;
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		// Ids are just positions, so they are not stable when the data changes.
		return false;
	}

	// 获得组视图
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(MyApplication.getInstance())
					.inflate(R.layout.online_bgm_gruop_item, null);
			holder = new GroupViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.bgm_col_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		BgMusicItems bgmusic = items.get(groupPosition);
		// A null category sets no title, so a recycled view keeps the title it showed before.
		if (bgmusic != null) {
			holder.titleView.setText(bgmusic.typename);
		}
		return convertView;
	}

	// 获得子view
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(MyApplication.getInstance())
					.inflate(R.layout.onlinechild_item, null);
			holder = new ChildViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.music_title);
			holder.subtitleView = (TextView) convertView
					.findViewById(R.id.music_subtitle);
			holder.separatorView = convertView.findViewById(R.id.sep_line);
			holder.actionView = (TextView) convertView
					.findViewById(R.id.storemusic_rightbtn_title);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.storemusic_img);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		// The pause icon goes only on the row whose group and child both match the stored
		// selection.
		if (groupPosition == selectedGroup && childPosition == selectedChild) {
			holder.iconView.setImageResource(R.drawable.download_music_pause);
		} else {
			holder.iconView.setImageResource(R.drawable.download_music_play);
		}
		holder.separatorView.setVisibility(View.VISIBLE);
		// Changes the height in place on the view's existing LayoutParams.
		holder.separatorView.getLayoutParams().height = separatorHeight;
		BgMusicItems bgmusic = items.get(groupPosition);
		// The size check guards against an empty category; childPosition must be in range for that
		// list.
		if (bgmusic != null && bgmusic.item.size() > 0) {
			final BgMusicItem item = bgmusic.item.get(childPosition);

			if (item != null) {
				holder.titleView.setText(item.name);
				bindDownloadState(holder, item);
				// A score of 0 picks the free label with only the size. Any other score is shown
				// as a coin price, so score "5" and size "3.2" show 5 with the coin label and
				// 3.2MB. A non-numeric score makes parseInt throw NumberFormatException.
				if (Integer.parseInt(item.score) == 0) {
					 holder.subtitleView.setText(String.format("免费  %sMB",
					 item.size));
				} else {
					 holder.subtitleView.setText(String.format("%s金币  %sMB",
					 item.score, item.size));
				}
			}
			// This listener is bound even when item is null, and the play callback then receives
			// null.
			holder.iconView.setOnClickListener(new ItemPlayClickListener(this, item,
					groupPosition, childPosition));
		}
		return convertView;
	}

	private void bindDownloadState(ChildViewHolder holder,
			final BgMusicItem item) {
		// Tasks are looked up by URL, so two items with the same URL show the same task state.
		DownloadTask task = DownloadManager.getInstance(context).getTask(item.url);
		if (task == null) {
			// A bought item with a score above 0 gets PaidDownloadClickListener, which queues the
			// task with 0 coins. Free items and paid items not yet bought get
			// DownloadClickListener, which sets coins to the parsed score.
			if (PurchaseManager.getInstance(context).isPurchased(item.id)
					&& Integer.parseInt(item.score) > 0) {
				holder.actionView.setText("已付费");
				holder.actionView.setOnClickListener(new PaidDownloadClickListener(this, item));
			} else {
				holder.actionView.setText("下载");
				holder.actionView.setOnClickListener(new DownloadClickListener(this, item));
			}
		} else {
			// Each status picks a label and a click handler; a status outside these five cases
			// leaves the label and listener from the row this view showed before.
			switch (task.status) {
			case Waiting:
				holder.actionView.setText("等待下载");
				holder.actionView.setOnClickListener(new CancelTaskClickListener(this, task));
				break;
			case Downloading:
				// Progress is shown as a whole percent, so 2,500,000 of 10,000,000 bytes shows
				// 25%.
				holder.actionView.setText(String.format("%.0f%%",
						100.0F * task.downloadedBytes / task.totalBytes));
				holder.actionView.setOnClickListener(new StartTaskClickListener(this, task));
				break;
			case Finished:
				holder.actionView.setText("已下载");
				holder.actionView.setOnClickListener(new FinishedClickListener(this));
				break;
			case Paused:
				holder.actionView.setText("暂停中");
				holder.actionView.setOnClickListener(new PauseTaskClickListener(this, task));
				break;
			case Failed:
				holder.actionView.setText("下载失败");
				holder.actionView.setOnClickListener(new RetryTaskClickListener(this, task));
				break;
			}
		}
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Children are not selectable, so taps are handled only by the icon and action-button
		// listeners.
		return false;
	}

	private static class GroupViewHolder {
		public TextView titleView;
	}

	private static class ChildViewHolder {
		TextView titleView;
		TextView subtitleView;
		public TextView actionView;
		public View separatorView;
		public ImageView iconView;
	}
	
	/**
	 * isPlaying tells the receiver whether the tapped row is the selected one.
	 */
	public interface OnPlayClickListener {
		void onPlayClick(BgMusicItem item, boolean isPlaying, int groupPosition, int childPosition);
	}

}
