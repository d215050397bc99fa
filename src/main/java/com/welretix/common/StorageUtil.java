package com.welretix.common;

import java.io.File;

public class StorageUtil {
	/**
	 * Bytes that can still be written to the volume holding path.
	 */
	public static long getAvailableSize(String path) {
		return new File(path).getUsableSpace();
	}
}
