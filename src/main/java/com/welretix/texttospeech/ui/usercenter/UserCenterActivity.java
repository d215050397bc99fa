/*
 * Sends the user's input to the register, gift card, recommend code and two payment APIs, one
 * button each, with this activity as every callback. Each answer, success or error, goes to show,
 * which writes the message into the result text and rereads the coin count on the UI thread. Only
 * a gift card success changes coins here: it adds its value through CoinManager before the message
 * is shown.
 */
package com.welretix.texttospeech.ui.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.welretix.texttospeech.bl.bizinterface.AliPayApi;
import com.welretix.texttospeech.bl.bizinterface.GiftCardApi;
import com.welretix.texttospeech.bl.bizinterface.RecommendApi;
import com.welretix.texttospeech.bl.bizinterface.RegisterApi;
import com.welretix.texttospeech.bl.bizinterface.WxPayApi;
import com.welretix.texttospeech.bl.coin.CoinManager;

/**
 * Account, gift card, recommend code and payment orders. Each backend answer arrives on a worker
 * thread and is shown on the UI thread.
 */
public class UserCenterActivity extends Activity implements View.OnClickListener, RegisterApi.RegisterCallback,
		GiftCardApi.GiftCardCallback, RecommendApi.RecommendCallback, WxPayApi.WxPayCallback, AliPayApi.AliPayCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		// All five buttons share onClick, which tells them apart by id.
		for (int id : new int[]{R.id.register_btn, R.id.giftcard_btn, R.id.recommend_btn, R.id.wxpay_btn, R.id.alipay_btn}) {
			findViewById(id).setOnClickListener(this);
		}
		showCoins();
	}

	/**
	 * Returns the trimmed text of the EditText with this id; the view must be an EditText.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	/**
	 * Empty or unparseable fee text becomes 0, so "abc" sends a request for 0 instead of throwing;
	 * " 12.5 " is trimmed and sends 12.5.
	 */
	private double fee() {
		try {
			return Double.parseDouble(text(R.id.fee_edit));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_btn:
				new RegisterApi(this).registerUser(this, "name", text(R.id.name_edit), text(R.id.password_edit));
				break;
			case R.id.giftcard_btn:
				new GiftCardApi(this).activateGiftCard(this, text(R.id.giftcard_edit));
				break;
			case R.id.recommend_btn:
				new RecommendApi(this).activateRecommendCode(this, text(R.id.recommend_edit));
				break;
			case R.id.wxpay_btn:
				new WxPayApi(this).requestWxPay(this, fee());
				break;
			case R.id.alipay_btn:
				new AliPayApi(this).requestAliPayOrder(this, fee());
				break;
			default:
				break;
		}
	}

	private void showCoins() {
		((TextView) findViewById(R.id.coins_text)).setText(String.format("金币：%d", CoinManager.getInstance(this).getCoins()));
	}

	private void show(final String message) {
		// Callbacks can arrive on a worker thread, so view updates are posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.result_text)).setText(message);
				showCoins();
			}
		});
	}

	@Override
	public void onSuccess(String descInfo) {
		show(descInfo);
	}

	@Override
	public void onSuccess(int value) {
		// Coins are added before the message is posted, so the refreshed count includes them.
		CoinManager.getInstance(this).addCoins(value);
		show(String.format("礼品卡已兑换，获得%d金币", value));
	}

	@Override
	public void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String sign) {
		// Only the prepay id is shown; this activity does not use the other order fields.
		show("微信支付订单已创建：" + prepayId);
	}

	@Override
	public void onSuccess(String partnerId, String sellerAccount, String tradeNo, String notifyUrl, String privateKey) {
		show("支付宝订单已创建：" + tradeNo);
	}

	@Override
	public void onError(String descInfo) {
		show(descInfo);
	}
}
