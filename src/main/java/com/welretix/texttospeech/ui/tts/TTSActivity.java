/*
 * Main screen that turns typed text into speech through SynthesizerManage, either to play it or to
 * save it for export. Play and save both go through synthesize, which resets the earlier run's UI,
 * shows the loading icon or a cancellable dialog, and passes the text with the chosen voice's
 * pitch. The engine's events arrive on other threads and are posted back to the UI through small
 * runnables and a handler. Tapping play while the engine is busy cancels it. The voice list marks
 * paid voices, offers a trial for them and stores the chosen voice name in SyncStateStore.
 */
package com.welretix.texttospeech.ui.tts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.ldnpy.R;
import com.welretix.common.audio.AudioUtil;
import com.welretix.texttospeech.base.ui.ConfirmDialog;
import com.welretix.texttospeech.base.ui.Dialogs;
import com.welretix.texttospeech.bl.state.SyncStateStore;
import com.welretix.texttospeech.bl.tts.ExportTask;
import com.welretix.texttospeech.bl.tts.SynthesizerManage;
import com.welretix.texttospeech.bl.tts.VoicePersionManage;
import com.welretix.texttospeech.ui.exportshare.ExportActivity;
import com.welretix.texttospeech.ui.usercenter.UserCenterActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The main screen: text, play, voices, save.
 */
public class TTSActivity extends Activity implements View.OnClickListener, SynthesizerManage.SynthesizeListener {
    // The host engine has one voice; each voice of the list speaks it at its own pitch.
    private static final String[] VOICE_NAMES = {"标准女声", "标准男声", "童声", "浑厚男声"};
    /**
     * VOICE_NAMES[i] speaks at VOICE_PITCHES[i], so both arrays must keep the same length and
     * order.
     */
    private static final float[] VOICE_PITCHES = {1.0f, 0.8f, 1.5f, 0.6f};
    /**
     * The first two voices are always free; later ones are free only once bought.
     */
    private static final int FREE_VOICES = 2;

    EditText textInput;
    AnimationDrawable playAnimation;
    ImageView playIcon;
    TextView playStateText;
    View loadingView;
    View playButton;
    ConfirmDialog progressDialog;
    ArrayList<VoiceItem> itemList = new ArrayList<>();
    VoiceAdapter itemAdapter;
    /**
     * Index into VOICE_NAMES. It stays 0 when the stored voice name matches none, so the first
     * voice is the default.
     */
    private int selectedVoice;
    private final StopPlaybackHandler stopHandler = new StopPlaybackHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts);
        textInput = (EditText) findViewById(R.id.text_input);
        textInput.addTextChangedListener(new ClipboardTextWatcher(this));
        playIcon = (ImageView) findViewById(R.id.play_icon);
        playStateText = (TextView) findViewById(R.id.play_state_text);
        loadingView = findViewById(R.id.loading_view);
        playButton = findViewById(R.id.play_button);
        playAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.play_anim, getTheme());
        playButton.setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.settings_btn).setOnClickListener(this);
        findViewById(R.id.usercenter_btn).setOnClickListener(this);

        String voice = SyncStateStore.getInstance(this).getVoicePerson();
        for (int i = 0; i < VOICE_NAMES.length; i++) {
            VoiceItem item = new VoiceItem();
            item.name = VOICE_NAMES[i];
            // For the free voices the || stops at the first true, so no purchase lookup is made.
            item.mIsFree = i < FREE_VOICES || VoicePersionManage.instance(this).isPurchaseVoicePersion(item.name);
            itemList.add(item);
            if (item.name.equals(voice)) {
                selectedVoice = i;
            }
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.voice_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        ListDividerDecoration divider = new ListDividerDecoration(0);
        divider.setColor(0xffdddddd);
        divider.setSize(1);
        list.addItemDecoration(divider);
        itemAdapter = new VoiceAdapter();
        list.setAdapter(itemAdapter);
        // Binds the engine now, so that it is ready by the first click.
        SynthesizerManage.instance(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_button:
                // isBusy is true while a synthesis runs or its playback lasts, so the same button
                // also stops either one.
                if (SynthesizerManage.instance(this).isBusy()) {
                    SynthesizerManage.instance(this).cancel();
                    onSynthesizePause();
                } else {
                    synthesize(true);
                }
                break;
            case R.id.save_btn:
                // Save synthesizes without playing, under the cancellable progress dialog that
                // synthesize builds.
                synthesize(false);
                break;
            case R.id.settings_btn:
                startActivity(new Intent(this, TTsSettingsActivity.class));
                break;
            case R.id.usercenter_btn:
                startActivity(new Intent(this, UserCenterActivity.class));
                break;
            default:
                break;
        }
    }

    private void synthesize(boolean play) {
        String text = textInput.getText().toString().trim();
        // The text is trimmed first, so text that is only whitespace counts as empty and nothing
        // reaches the engine.
        if (text.length() == 0) {
            Toast.makeText(this, "请输入要合成的文字", Toast.LENGTH_SHORT).show();
            return;
        }
        // Resets the UI of any earlier run before the new one starts; the manager cancels the
        // earlier run itself.
        onSynthesizePause();
        if (play) {
            // Playing shows the loading view instead of a dialog. Clearing the field keeps
            // onSynthesizePause from dismissing an old dialog again.
            progressDialog = null;
            playIcon.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            progressDialog = new ConfirmDialog(this, "正在合成…", "取消", new CancelSynthesisListener(this));
        }
        SynthesizerManage.instance(this).synthesize(text, VOICE_PITCHES[selectedVoice], play, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any synthesis or playback when the screen goes away. The manager then drops late
        // events of that run, because their id no longer matches.
        SynthesizerManage.instance(this).cancel();
    }

    void onSynthesizePause() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        loadingView.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);
        new PausePlaybackRunnable(this).run();
    }

    void saveResult() {
        ExportTask task = new ExportTask();
        task.pcmPath = SynthesizerManage.instance(this).getPcmPath();
        // Passes the PCM size with 16 bits and 16000 Hz, the format the manager writes to
        // getPcmPath. The resulting seconds are what the export's coin price rests on.
        task.duration = AudioUtil.getDuration(new File(task.pcmPath).length(), 16, 16000);
        task.text = textInput.getText().toString().trim();
        ExportActivity.start(this, task);
    }

    private void onVoiceClick(int position) {
        VoiceItem item = itemList.get(position);
        if (!item.mIsFree) {
            // A paid voice that has not been bought is not selected here; ItemFreeCallback gets
            // the position to act on if the user takes the trial.
            Dialogs.showConfirm(this, item.name + "是付费发音人，导出超过10秒的作品需要金币，是否试用？", "试用",
                new ItemFreeCallback(this, position));
            return;
        }
        selectedVoice = position;
        // The name, not the index, is stored; onCreate matches it back against VOICE_NAMES.
        SyncStateStore.getInstance(this).setVoicePerson(item.name);
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProgress(int progress) {
        // UI changes are posted with runOnUiThread, because the manager calls these methods from
        // its own threads.
        runOnUiThread(new ProgressUpdateRunnable(this, progress));
    }

    @Override
    public void onResult(int code, String message) {
        runOnUiThread(new SynthesizeResultRunnable(this, code, message));
    }

    @Override
    public void onPlayStart() {
        runOnUiThread(new StartPlaybackRunnable(this));
    }

    @Override
    public void onPlayEnd() {
        // Also called when playback fails to start, after the manager has released the player.
        stopHandler.sendEmptyMessage(0);
    }

    static class VoiceItem {
        String name;
        /**
         * True for the free voices and for bought paid ones; false rows get the paid mark and open
         * the trial prompt.
         */
        boolean mIsFree;
    }

    class VoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.voice_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            VoiceItem item = itemList.get(position);
            ((TextView) holder.itemView).setText(item.name + (item.mIsFree ? "" : "（付费）")
                + (position == selectedVoice ? " ✓" : ""));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition reads the row's place at click time, not the position it
                    // was bound with.
                    onVoiceClick(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        void refreshItem(int position) {
            notifyItemChanged(position);
        }
    }
}
