package com.welretix.texttospeech.bl.download;

/**
 * One music file: where it comes from, where it is saved, its price and its download state.
 */
public class DownloadTask {
	public enum SourceType { Raw, Store, Local }

	public enum Status { Waiting, Downloading, Paused, Finished, Failed }

	public String id;
	public String title;
	public String url;
	public String localPath;
	public String md5;
	public String sizeMb;
	public String fileType;
	public int coins;
	public int rawResId;
	public SourceType sourceType = SourceType.Store;
	public Status status = Status.Waiting;
	public long downloadedBytes;
	public long totalBytes;
}
