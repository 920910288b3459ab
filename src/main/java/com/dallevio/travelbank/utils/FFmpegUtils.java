/*
 * Holds FFmpeg command-line templates with %s slots. splitCommand fills the slots and splits the
 * result into the argument array the library expects. execFFmpegBinary runs that array on the
 * library's shared FFmpeg instance. When a command is already running, the call reports failure
 * and finish to the same handler, so callers handle a busy binary like a failed run.
 */
package com.dallevio.travelbank.utils;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

/**
 * FFmpeg 命令模板与执行
 */
public class FFmpegUtils {

	/** 图片合成视频: 图片序列(如 image%0004d.jpg), 输出视频 */
	public static final String CMD_COMPOSE_VIDEO = "-f image2 -r 1 -i %s -threads 5 -preset ultrafast -strict -2 -pix_fmt yuv420p %s";
	/** 去除音轨: 输入视频, 输出视频 */
	public static final String CMD_CLEAR_AUDIO = "-i %s -vcodec copy -an %s";
	/** 添加音轨: 输入音频, 输入视频, 输出视频 */
	public static final String CMD_ADD_AUDIO = "-i %s -i %s -threads 5 -preset ultrafast -strict -2 %s";
	/** 截取第一帧: 输入视频, 输出图片 */
	public static final String CMD_GET_IMAGE = "-i %s -ss 0 -t 0.001 %s";

	public static FFmpeg getInstance() {
		return FFmpeg.getInstance(UIUtils.getContext());
	}

	public static void killFFmpeg() {
		// Stops whatever the shared instance is running, for example to abandon a composition in
		// progress.
		getInstance().killRunningProcesses();
	}

	public static void execFFmpegBinary(String[] command, String desc, ExecuteBinaryResponseHandler handler) {
		try {
			getInstance().execute(command, handler);
		} catch (FFmpegCommandAlreadyRunningException e) {
			Logger.d("FFmpegUtils", "执行命令失败--------------" + desc);
			// Calling onFailure then onFinish lets a caller that cleans up in onFinish do so even
			// though the command never started.
			handler.onFailure(e.getMessage());
			handler.onFinish();
		}
	}

	public static String[] splitCommand(String cmd, String... args) {
		// The cast passes args as the varargs array, not as one element. For example,
		// CMD_CLEAR_AUDIO with "a.mp4" and "b.mp4" gives [-i, a.mp4, -vcodec, copy, -an, b.mp4].
		// Splitting on spaces turns a path that contains a space into two arguments.
		return String.format(cmd, (Object[]) args).split(" ");
	}
}
