package com.welretix.texttospeech.bl.localmusic;

/**
 * One music file on the device.
 */
public class LocalMusicItem {
	public String name;
	public long size;
	public String path;
}
