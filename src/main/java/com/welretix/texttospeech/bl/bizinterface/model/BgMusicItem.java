package com.welretix.texttospeech.bl.bizinterface.model;

/**
 * One track as the backend lists it; score is its price in coins.
 */
public class BgMusicItem {
	public String id;
	public String name;
	public String url;
	public String size;
	public String md5;
	public String score;
}
