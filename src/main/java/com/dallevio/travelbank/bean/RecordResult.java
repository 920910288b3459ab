/*
 * Read-only view over the Intent returned by the recording screen; each getter reads its extra
 * afresh on every call.
 */
package com.dallevio.travelbank.bean;

import android.content.Intent;

/**
 * 趣拍录制结果 (录制页返回的 Intent)
 */
public class RecordResult {

	private final Intent data;

	public RecordResult(Intent data) {
		this.data = data;
	}

	/** 视频文件 */
	public String getPath() {
		return data.getStringExtra("path");
	}

	/** 缩略图 */
	public String[] getThumbnail() {
		return data.getStringArrayExtra("thumbnail");
	}

	/** 时长(毫秒) */
	public long getDuration() {
		// Returns 0 when the duration extra is absent.
		return data.getLongExtra("duration", 0);
	}
}
