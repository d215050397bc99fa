/*
 * Checks a source audio file against an expected hash, streams it through AudioTranscoder into
 * outputPath and, unless the parsed source is already 16000 Hz mono, rewrites that output through
 * AudioResample at 16000. run does the hash check, convert drives transcoding and calls resample,
 * and resample calls wrapWithWavHeader on each single-channel file before resampling. The shared
 * cancelled flag silences every listener callback once it is set. Errors reach the listener as -3
 * for a hash mismatch or unparseable source, -2 for lack of space and -1 for anything else.
 */
package com.welretix.texttospeech.ui.tts;

import android.os.Environment;
import android.os.Handler;

import com.welretix.codec.AudioInfo;
import com.welretix.codec.AudioInfoParser;
import com.welretix.codec.AudioResample;
import com.welretix.codec.AudioTranscoder;
import com.welretix.codec.WavHeader;
import com.welretix.common.FileHashUtil;
import com.welretix.common.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 音频转码，压缩操作。
 */
public class AudioConvertTask implements Runnable {
    private String sourcePath;
    private String outputPath;
    private ProgressListener listener;

    private AudioTranscoder encoder;

    private boolean notifyEnabled = false;
    private Handler handler = null;

    /**
     * Set in convert before anything else uses it; resample and wrapWithWavHeader read its channel
     * count and sample rate.
     */
    private AudioInfo wavInfo;
    /**
     * Once true, no listener callback fires and the copy loops stop; in this class only
     * wrapWithWavHeader sets it, after reporting -2.
     */
    private boolean cancelled = false;

    private String expectedHash;

    private int taskId;

    /**
     * expectedHash must match the source file's hash, ignoring case, before any work starts.
     */
    public AudioConvertTask(String sourcePath, String outputPath, ProgressListener listener, String expectedHash) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
        this.listener = listener;
        this.expectedHash = expectedHash;
    }

    /**
     * The total is always 100; in this class only 5 is reported, just before the transcoder is
     * built.
     */
    protected void reportProgress(int progress) {
        if (listener != null && !cancelled) {
            listener.onProgress(progress, 100, taskId);
        }
    }

    protected void reportError(int status) {
        if (listener != null && !cancelled) {
            listener.onError(status, taskId);
        }
    }

    /**
     * outputPath then holds the transcoded file, or the resampled one when resample ran.
     */
    protected void reportComplete() {
        if (cancelled) {
            return;
        }

        if (listener != null) {
            listener.onComplete(outputPath, taskId);
        }
    }

    @Override
    public void run() {
        // On a mismatch nothing is parsed or created, and the listener gets the same -3 as for an
        // unparseable file.
        if(!FileHashUtil.getFileHash(sourcePath).equalsIgnoreCase(expectedHash)){
            reportError(-3);
            return;
        }

        convert();
    }

    private void convert() {
        try {

            File file = new File(sourcePath);
            AudioInfoParser parser = new AudioInfoParser();
            wavInfo = parser.parse(file);
            if (wavInfo == null) {
                reportError(-3);
                return;
            }

            if (!cancelled) {
                reportProgress(5);

                encoder = new AudioTranscoder();
                FileOutputStream output = new FileOutputStream(outputPath);
                FileInputStream input = new FileInputStream(file);
                encoder.setInput(input);
                encoder.setOutput(output);

                int status = 0;
                // 延时1秒通知handler
                if (notifyEnabled) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }

                // Blocks until the transcoder finishes; 0 is success and any other status becomes
                // error -1.
                status = encoder.transcode();

                if (!cancelled) {
                    if (status == 0) {

                        // Resampling runs only after a successful transcode. Completion is
                        // reported only if resampling also returns 0; any other status is -1.
                        if (wavInfo.getSampleRate() != 16000 || wavInfo.getChannels() != 1) {
                            // Example: 16000 Hz mono skips resampling, while 16000 Hz stereo or
                            // 22050 Hz mono both go through it.
                            status = resample();
                        }
                        if (status == 0) {
                            reportComplete();
                        } else {
                            reportError(-1);
                        }
                    } else {
                        if (!cancelled) {
                            reportError(-1);
                        }
                    }

                    if (!cancelled) {
                        encoder.close();
                    }
                }
            }
        } catch (IOException e) {
            // Running out of space is recognised only by the exception message, compared ignoring
            // case.
            if ("No space left on device".equalsIgnoreCase(e.getMessage())) {
                reportError(-2);
            } else {
                reportError(-1);
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            reportError(-1);
        }
        // Reached after success and after any caught error; failures while stopping or closing the
        // encoder are swallowed.
        try {
            if (encoder != null) {
                encoder.stop();
                encoder.close();
                encoder = null;
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Turns the headerless file at path into a mono, 16-bit WAV at the source sample rate by
     * building path + ".wav" and then moving it over the original, so callers keep using path.
     */
    private void wrapWithWavHeader(String path) throws Exception {
        byte[] buffer = new byte[4096 * 10];
        String wavPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// 剩余空间需能容纳文件和44字节的wav文件头
		if (StorageUtil.getAvailableSize(wavPath) > new File(path).length() + 44) {
            FileInputStream input = new FileInputStream(path);
            RandomAccessFile output = new RandomAccessFile(path + ".wav", "rw");
            try {
                // The header, which gives the PCM file's length as the data length, is written
                // first. Each PCM chunk is then appended at the current end of the file.
                WavHeader.write(output, (int) new File(path).length(), 1, wavInfo.getSampleRate(), 16);
                int len = input.read(buffer);
                // Checked before and after each write, so cancelling stops the copy within one
                // 40960-byte chunk.
                while (len > 0 && !cancelled) {
                    output.seek(output.length());
                    output.write(buffer, 0, len);
                    if (cancelled) {
                        break;
                    }
                    len = input.read(buffer);
                }
            } finally {
                input.close();
                output.close();
            }

            File dest = new File(path + ".wav");
            File src = new File(path);

            // Deleting first frees the name for renameTo.
            src.delete();
            dest.renameTo(src);
        } else {
            // The error is reported before cancelled is set, since the flag would suppress it;
            // once the flag is set, resample skips the final rename and deletes outputPath and the
            // .resample file.
            reportError(-2);
            cancelled = true;
        }
    }

    /**
     * Returns 0 or the AudioResample status, or -1 when anything throws; on 0 without
     * cancellation, outputPath is replaced by the resampled file.
     */
    private int resample() {
        String resamplePath = outputPath + ".resample";
        int status = 0;
        FileInputStream input = null;
        FileOutputStream leftOutput = null;
        FileOutputStream rightOutput = null;
        try {
            // Mono output only needs a header; stereo output is first split into one file per
            // channel.
            if (wavInfo.getChannels() == 1) {
                wrapWithWavHeader(outputPath);
                status = AudioResample.resampleMono(outputPath, 16000, resamplePath);
            } else {
                String leftPath, rightPath;
                leftPath = outputPath + ".left";
                rightPath = outputPath + ".right";
                byte[] buffer = new byte[4096 * 10];
                byte[] bufferLeft = new byte[4096 * 5];
                byte[] bufferRight = new byte[4096 * 5];
                input = new FileInputStream(outputPath);
                leftOutput = new FileOutputStream(leftPath);
                rightOutput = new FileOutputStream(rightPath);
                int len = input.read(buffer);
                do {
                    // Frames are 4 bytes, a 16-bit left sample then a 16-bit right one. A full
                    // 40960-byte read gives 10240 frames and 20480 bytes per channel, exactly
                    // filling bufferLeft and bufferRight.
                    int count = len / 4;
                    int channelBytes = len / 2;
                    for (int i = 0; i < count; i++) {// 分离双声道还原成原音
                        bufferLeft[i * 2] = buffer[i * 4];
                        bufferLeft[i * 2 + 1] = buffer[i * 4 + 1];
                        bufferRight[i * 2] = buffer[i * 4 + 2];
                        bufferRight[i * 2 + 1] = buffer[i * 4 + 3];
                    }
                    leftOutput.write(bufferLeft, 0, channelBytes);
                    rightOutput.write(bufferRight, 0, channelBytes);
                    len = input.read(buffer);
                } while (len > 0 && !cancelled);

                // Each channel file gets its own mono header before both go to resampleStereo.
                wrapWithWavHeader(leftPath);
                wrapWithWavHeader(rightPath);

                if (!cancelled) {
                    status = AudioResample.resampleStereo(leftPath, rightPath, 16000, resamplePath);
                }

                leftOutput.close();
                rightOutput.close();
                input.close();
                // The split channel files are only intermediates and are removed here once
                // resampling is done or skipped.
                File file = new File(leftPath);
                if (file.exists()) {
                    file.delete();
                }
                file = new File(rightPath);
                if (file.exists()) {
                    file.delete();
                }
            }

            // The old output is deleted before the rename so the resampled file can take its name.
            if (status == 0 && !cancelled) {
                File dest = new File(outputPath);
                File src = new File(resamplePath);

                dest.delete();
                src.renameTo(dest);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            status = -1;
        } catch (IOException e) {
            e.printStackTrace();
            status = -1;
        } catch (Exception e) {
            e.printStackTrace();
            status = -1;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (leftOutput != null) {
                    leftOutput.close();
                }

                if (rightOutput != null) {
                    rightOutput.close();
                }

                if (cancelled) {
                    File file = new File(outputPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    file = new File(resamplePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Callbacks run synchronously on the thread that calls run; onError receives -1, -2 or -3 from
     * this class.
     */
    public interface ProgressListener {

        public void onProgress(int cur, int total, int taskId);

        public void onComplete(String outputPath, int taskId);

        public void onError(int error, int taskId);
    }

}
