/*
 * Submits a recommendation code on a background thread; both callback methods receive the server's
 * descinfo text or, on failure, an error message.
 */
package com.welretix.texttospeech.bl.bizinterface;

import android.content.Context;

public class RecommendApi extends BaseApi {
	public RecommendApi(Context context) {
		this.context = context;
	}

	public void activateRecommendCode(RecommendCallback callback, String recommendCode) {
		new Thread(new RecommendTask(this, recommendCode, callback)).start();
	}


	public interface RecommendCallback {
		void onSuccess(String descInfo);
		void onError(String descInfo);
	}


}
