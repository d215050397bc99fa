package com.welretix.texttospeech.bl.bizinterface;

import android.content.Context;

public class MusicApi extends BaseApi {
	public MusicApi(Context context) {
		this.context = context;
	}

	public void addUserMusic(String name, String url, String md5, String size, MusicCallback callback) {
		new Thread(new MusicTask(this, name, url, md5, size, callback)).start();
	}


	public interface MusicCallback {
		void onSuccess(String musicId);
		void onError(String descInfo);
	}
}
