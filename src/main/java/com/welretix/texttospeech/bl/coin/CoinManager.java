/*
 * Keeps the coin balance as one integer in a private "coins" preferences file, shared through a
 * singleton tied to the application context. Reads go straight to preferences, and adding or
 * spending writes back with apply.
 */
package com.welretix.texttospeech.bl.coin;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * The user's coin balance, kept in SharedPreferences.
 */
public class CoinManager {
	private static CoinManager instance;

	private final Context context;
	private final SharedPreferences prefs;

	private CoinManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("coins", Context.MODE_PRIVATE);
	}

	public static synchronized CoinManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context replaces the instance.
		if (instance == null || instance.context != app) {
			instance = new CoinManager(app);
		}
		return instance;
	}

	public int getCoins() {
		return prefs.getInt("balance", 0);
	}

	public void addCoins(int coins) {
		// A negative amount lowers the balance, with no floor at zero.
		prefs.edit().putInt("balance", getCoins() + coins).apply();
	}

	/**
	 * Spends coins and tells callback, or tells the user that the balance is short and spends
	 * nothing.
	 */
	public void consumeCoins(int coins, CoinCallback callback) {
		int balance = getCoins();
		if (balance < coins) {
			// For example, asking for 50 with 30 held shows this toast, and the callback never
			// runs.
			Toast.makeText(context, String.format("金币不足，需要%d金币，当前%d金币", coins, balance), Toast.LENGTH_SHORT).show();
			return;
		}
		prefs.edit().putInt("balance", balance - coins).apply();
		callback.onCoinsConsumed();
	}
}
