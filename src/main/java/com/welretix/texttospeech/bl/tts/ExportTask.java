package com.welretix.texttospeech.bl.tts;

import java.io.Serializable;

/**
 * A saved work handed to the export panel.
 */
public class ExportTask implements Serializable {
	public boolean isPaid;
	/** seconds */
	public int duration;
	public String pcmPath;
	public String text;
}
