package com.welretix.codec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

public class AudioInfoParser {
	/**
	 * Reads the first MP3 frame header of file; null when there is none.
	 */
	public AudioInfo parse(File file) {
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			Header header = new Bitstream(in).readFrame();
			if (header == null)
				return null;
			return new AudioInfo(header.frequency(), header.mode() == Header.SINGLE_CHANNEL ? 1 : 2);
		} catch (Exception e) {
			return null;
		}
	}
}
