/*
 * Share panel shown as a full-width window at the bottom of the screen. start passes an ExportTask
 * as a Serializable extra under "key_tts_data". onCreate reads it and prepares the AudioExporter
 * singleton before building the views, because the help text depends on the task and on the
 * exporter's coinCost. The three share buttons call exportWithType with an ExportRefreshCallback,
 * which rewrites the help text. The exit button closes the panel, and the two help rows open
 * HelpActivity pages.
 */
package com.welretix.texttospeech.ui.exportshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welretix.texttospeech.bl.export.AudioExporter;
import com.welretix.texttospeech.bl.tts.ExportTask;
import com.welretix.texttospeech.ui.usercenter.HelpActivity;
import com.my.ldnpy.R;

public class ExportActivity extends Activity implements View.OnClickListener {
    private ExportTask ttsData;

    /**
     * 从外部开启分享面板
     *
     * @param context 上下文
     * @param data    分享的内容
     */
    public static void start(Activity context, ExportTask data) {
        // Any exception from building or launching the intent is printed and swallowed, so the
        // caller continues either way.
        try {
            Intent intent = new Intent(context, ExportActivity.class);
            intent.putExtra("key_tts_data", data);
            // Launched for a result with request code 1000; the open animation applies because
            // overridePendingTransition follows the launch.
            context.startActivityForResult(intent, 1000);
            context.overridePendingTransition(R.anim.exportopen, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        ttsData = (ExportTask) intent.getSerializableExtra("key_tts_data");
        // Must run before initViews, because getHelpText reads ttsData and the exporter's
        // coinCost.
        AudioExporter.getInstance(this).prepare(ttsData);
    }

    /**
     * Package-private so ExportRefreshCallback can call it again after an export. Paid tasks get
     * the paid text. Otherwise a duration of 10 or less gets the short-duration text, and anything
     * above it, such as 11, gets the text formatted with coinCost.
     */
    String getHelpText() {
        String helpText;

        if (ttsData.isPaid) {//已购买
            helpText = getString(R.string.ExportHelpPayedRemind);
        } else if (ttsData.duration <= 10) {//时长不超过10
            helpText = getString(R.string.ExportHelpDown10Remind);
        } else {//时长超过10
            helpText = String.format(
                    getString(R.string.ExportHelpRemind),
                    AudioExporter.getInstance(this).coinCost);
        }

        return helpText;
    }

    private void initViews() {
        setContentView(R.layout.activity_export);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Full display width with wrapped height, together with bottom gravity, places the panel
        // along the bottom edge.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = display.getWidth(); // 设置宽度

        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        TextView textview=(TextView)findViewById(R.id.payhelp_textview);
        textview.setText(getHelpText());

        findViewById(R.id.exitBtn).setOnClickListener(this);
        findViewById(R.id.export_upan_help_layout).setOnClickListener(this);
        findViewById(R.id.payhelp_layout).setOnClickListener(this);
        findViewById(R.id.sendfile_btn).setOnClickListener(this);
        findViewById(R.id.sendlink_btn).setOnClickListener(this);
        findViewById(R.id.sendcard_btn).setOnClickListener(this);
    }

    private void shareByType(AudioExporter.ExportType type) {
        AudioExporter.getInstance(this).exportWithType(type, new ExportRefreshCallback(this));
    }

    @Override
    public void onClick(View v) {//定义控件的监听事件

        switch (v.getId()) {
            case R.id.exitBtn://分享取消
                finish();
                // Called after finish so the close animation plays as the panel leaves.
                overridePendingTransition(R.anim.exportclose, 0);
                break;
            case R.id.export_upan_help_layout:
                HelpActivity.start(this, "http://biz.voiceapp.example/tts/app/exporthelp/index.html");
                break;
            case R.id.payhelp_layout:

                HelpActivity.start(this, "http://biz.voiceapp.example/tts/app/payhelp/index.html");
                break;
            case R.id.sendfile_btn://分享到文件
                shareByType(AudioExporter.ExportType.ExportFileType);
                break;
            case R.id.sendlink_btn://分享到合成链接
                shareByType(AudioExporter.ExportType.ExportLinkType);
                break;
            case R.id.sendcard_btn://分享到创作卡
                shareByType(AudioExporter.ExportType.ExportCardType);
                break;
            default:
                break;
        }

    }

}
