package com.welretix.texttospeech.bl.coin;

/**
 * Told when CoinManager has spent the coins asked for.
 */
public interface CoinCallback {
	void onCoinsConsumed();
}
