package com.welretix.texttospeech.bl.callback;

/**
 * Told when the coins or the paid state behind a screen changed, so it can redraw.
 */
public interface CoinCallback {
	void onRefresh();
}
