package com.welretix.texttospeech.bl.bizinterface.model;

import java.util.ArrayList;

/**
 * One group of the store catalog.
 */
public class BgMusicItems {
	public String typename;
	public ArrayList<BgMusicItem> item = new ArrayList<>();
}
