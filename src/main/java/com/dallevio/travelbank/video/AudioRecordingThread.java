/*
 * Records audio into fileName through the library thread, wrapping the caller's handler in the
 * library's handler type.
 */
package com.dallevio.travelbank.video;

/**
 * 录音线程: AndroidRecording 的 AudioRecordingThread, 不要频谱数据
 */
public class AudioRecordingThread extends com.skd.androidrecording.audio.AudioRecordingThread {

	public AudioRecordingThread(String fileName, final AudioRecordingHandler handler) {
		super(fileName, new com.skd.androidrecording.audio.AudioRecordingHandler() {
			// FFT data is dropped; the three outcome callbacks pass straight through to handler.
			@Override
			public void onFftDataCapture(byte[] bytes) {
			}

			@Override
			public void onRecordSuccess() {
				handler.onRecordSuccess();
			}

			@Override
			public void onRecordingError() {
				handler.onRecordingError();
			}

			@Override
			public void onRecordSaveError() {
				handler.onRecordSaveError();
			}
		});
	}
}
