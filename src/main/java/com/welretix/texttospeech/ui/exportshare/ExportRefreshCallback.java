/*
 * CoinCallback given to AudioExporter.exportWithType. On each onRefresh it sets the panel's help
 * text again from getHelpText, so the text follows the current paid state and coinCost.
 */
package com.welretix.texttospeech.ui.exportshare;

import android.widget.TextView;

import com.welretix.texttospeech.bl.callback.CoinCallback;
import com.my.ldnpy.R;

class ExportRefreshCallback implements CoinCallback {
    final ExportActivity activity;

    ExportRefreshCallback(ExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void  onRefresh() {
        // Looks up the view on each call instead of caching it, so it must run while the
        // activity's layout is set.
        TextView textview=(TextView)activity.findViewById(R.id.payhelp_textview);
        textview.setText(activity.getHelpText());
    }
}
