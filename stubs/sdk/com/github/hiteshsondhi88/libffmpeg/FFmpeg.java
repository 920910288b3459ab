// Stand-in for FFmpegAndroid's FFmpeg: runs the command with the system's ffmpeg (/usr/bin/ffmpeg)
// on a worker thread, one command at a time; the handler hears onStart, then onSuccess or onFailure
// with ffmpeg's output (by its exit code), then onFinish, on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String BINARY = "/usr/bin/ffmpeg";
    private static FFmpeg sInstance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Process process;

    public static synchronized FFmpeg getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FFmpeg();
        }
        return sInstance;
    }

    /**
     * Only checks that the system binary can be executed and never throws, whereas the library
     * installs its bundled binary and throws FFmpegNotSupportedException on an unsupported CPU.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (new File(BINARY).canExecute()) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
            }
        });
    }

    public synchronized void execute(String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (process != null) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        List<String> command = new ArrayList<>(Arrays.asList(cmd));
        command.addAll(0, Arrays.asList(BINARY, "-nostdin"));
        final Process p;
        try {
            p = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (Exception e) {
            post(handler, false, e.toString());
            return;
        }
        process = p;
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Output is gathered whole and handed over only at the end; unlike the library,
                // onProgress is never called for each line.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                boolean ok = false;
                try {
                    InputStream in = p.getInputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    ok = p.waitFor() == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (FFmpeg.this) {
                    process = null;
                    FFmpeg.this.notifyAll();
                }
                post(handler, ok, out.toString());
            }
        }).start();
    }

    private void post(final ExecuteBinaryResponseHandler handler, final boolean ok, final String output) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    handler.onSuccess(output);
                } else {
                    handler.onFailure(output);
                }
                handler.onFinish();
            }
        });
    }

    /** Stops the running command (ffmpeg ends its output files on the signal) and waits for it. */
    public synchronized void killRunningProcesses() {
        if (process != null) {
            process.destroy();
            while (process != null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
