package com.welretix.texttospeech.bl.bizinterface.model;

import java.util.ArrayList;

/**
 * The music the user added to the backend.
 */
public class UserMusicItems {
	public ArrayList<BgMusicItem> items = new ArrayList<>();
}
