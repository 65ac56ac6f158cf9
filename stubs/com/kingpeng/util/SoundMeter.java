/*
 * Stand-in for com.kingpeng.util.SoundMeter (not served by any registry): records the microphone
 * with MediaRecorder as AMR into <external storage>/JallaTix/hq_100/<name> (where ChatActivity
 * sends voice from) and reports the loudness since the last reading.
 */
package com.kingpeng.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class SoundMeter {

	private MediaRecorder mRecorder;

	/** Starts recording to the named file; does nothing while already recording. */
	public void start(String name) {
		if (mRecorder != null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "JallaTix/hq_100");
		dir.mkdirs();
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(new File(dir, name).getAbsolutePath());
			recorder.prepare();
			recorder.start();
			mRecorder = recorder;
		} catch (Exception e) {
			Log.w("SoundMeter", "cannot record " + name + ": " + e);
			recorder.release();
		}
	}

	/** Stops and closes the file; harmless when nothing records. */
	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// A recording stopped right after it started has no data.
			Log.w("SoundMeter", "stop: " + e);
		}
		mRecorder.release();
		mRecorder = null;
	}

	/** Peak amplitude since the last call scaled to 0..12 (32767 / 2700); 0 when not recording. */
	public double getAmplitude() {
		return mRecorder == null ? 0 : mRecorder.getMaxAmplitude() / 2700.0;
	}
}
