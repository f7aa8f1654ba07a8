/*
 * Runs an Android service that records the device's logcat output into timestamped .temp files
 * under the package's log folder on external storage, and gzips finished files. Start and stop
 * requests arrive as LogWatchEvent objects, either from EventBus or from a direct call. They are
 * queued to a single handler thread, which starts or cancels a LogCatchThread. That thread appends
 * decoded logcat text, rolls over to a new file past 100 MB and, on rollover or cancellation,
 * queues the file for a GzipCompressThread. Progress, completion and service status go out as
 * EventBus events, and the path of the file being written is kept in preferences so a leftover
 * .temp file can be renamed to .txt when the service next starts.
 */
package com.melritor.app.kit.applog;

import logevent.AppLogServiceStatusEvent;
import logevent.CompressProgressEvent;
import logevent.FileFinishEvent;
import logevent.FileLog;
import logevent.LogWatchEvent;
import logevent.WatchingFileSizeEvent;

import app.util.DebugLog;
import app.util.PreferenceHelper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppLogService extends Service {

    /**
     * The current capture thread; it is replaced on each start and read by getCurrentLogFile.
     */
    private LogCatchThread catchThread;
    /**
     * Set in onCreate; createLogFile, getLogFiles and the compress thread all use it, so they must
     * not run before onCreate.
     */
    private File logDir = null;
    // 是否进行日志文件读取进度监控
    private boolean progressEnabled = false;
    /**
     * Holds only the most recently started compression, so cancelCompress reaches that one alone.
     */
    private GzipCompressThread compressThread;
    private LocalBinder binder = new LocalBinder();
    /**
     * Handler on the service's own HandlerThread. Message 1 starts or stops capture and message 2
     * starts compression; both are handled one at a time, in the order sent.
     */
    private Handler handler;

    /**
     * Runs on the handler thread. Any previous capture is cancelled first. That thread stops after
     * its current read returns and then queues its own file for compression, while the new thread
     * writes to a fresh file.
     */
    private void startCatchLog() {
        FileLog.log("AppLogService", "executeCatchLog");
        if (catchThread != null) {
            catchThread.cancel();
        }
        catchThread = new LogCatchThread(createLogFile());
        catchThread.start();
    }

    /**
     * The action is the package name plus .LOG_APP_SERVICE, e.g. package a.b gives
     * a.b.LOG_APP_SERVICE; stopLogService builds the same intent so the two match.
     */
    public static final void startLogService(Context context) {
        try {
            Intent intent = new Intent(context, AppLogService.class);
            intent.setAction(context.getPackageName() + ".LOG_APP_SERVICE");
            context.startService(intent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static final void stopLogService(Context context) {
        try {
            Intent intent = new Intent(context, AppLogService.class);
            intent.setAction(context.getPackageName() + ".LOG_APP_SERVICE");
            context.stopService(intent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The name is the current time in milliseconds plus .temp, e.g. 123.temp. The directory is
     * recreated if it was removed after onCreate. The file itself is not created here; the capture
     * thread opens it in append mode.
     */
    public File createLogFile() {
        File logFile = new File(logDir, new Date().getTime() + ".temp");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logFile;
    }

    /**
     * Returns the file the capture thread is writing now, which changes on each 100 MB rollover,
     * or null before the first capture.
     */
    public synchronized File getCurrentLogFile() {
        if (catchThread != null) return catchThread.logFile;
        else return null;
    }

    /**
     * Can be called from any thread; the compression thread itself is started on the handler
     * thread when message 2 is handled.
     */
    public void requestCompressLogFile(File file) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.obj = file;
        handler.sendMessage(msg);
    }

    /**
     * Only .gzip and .txt files are returned, so .temp files still being captured are left out; a
     * missing or unreadable directory gives an empty list.
     */
    public ArrayList<File> getLogFiles() {
        FileLog.log("AppLogService", "requestLogFiles");
        File[] files = logDir.listFiles();
        if (files == null) return new ArrayList<>();
        ArrayList<File> fileList = new ArrayList<>(files.length);
        for (File file : files) {
            if (file.getName().endsWith(".gzip") || file.getName().endsWith(".txt")) {
                fileList.add(file);
            }
        }
        return fileList;
    }

    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }


    public void cancelCompress() {
        if (compressThread != null) compressThread.cancel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        FileLog.log("AppLogService", "onBind()");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        FileLog.log("AppLogService", "onCreate()");
        logDir = new File(Environment.getExternalStorageDirectory(), getPackageName() + "/log");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        HandlerThread handlerThread = new HandlerThread("LogAppService:HandlerThread", android.os.Process.THREAD_PRIORITY_FOREGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        LogWatchEvent event = (LogWatchEvent) msg.obj;
                        boolean watching = event.watching;
                        if (watching) {
                            FileLog.log("AppLogService", "handleMessage WHAT_CATCH_LOG executeCatchLog()");
                            startCatchLog();
                        } else {
                            FileLog.log("AppLogService", "handleMessage WHAT_CATCH_LOG logThread.cancel()");
                            if (catchThread != null) {
                                catchThread.cancel();
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Each request assigns a new compressThread, so an earlier compression
                        // keeps running and is no longer the one cancelCompress reaches.
                        File sourceFile = (File) msg.obj;
                        FileLog.log("AppLogService", "handleMessage WHAT_GZIP_LOG_FILES " + sourceFile.getAbsolutePath());
                        compressThread = new GzipCompressThread(sourceFile);
                        compressThread.start();
                        break;
                    }
                }
            }
        };
        // 刚启动服务时检查是否存在未完成转换的temp文件
        String lastLogfile = PreferenceHelper.getInstance().defaultPrefs.getString("key_app_last_log_watching_file", "");
        // A recorded .temp path that still exists means a capture did not finish. It is renamed to
        // .txt in logDir, e.g. 123.temp becomes 123.txt, and announced with FileFinishEvent. A
        // name whose only dot is at index 0 keeps its full name.
        if (!TextUtils.isEmpty(lastLogfile) && lastLogfile.endsWith(".temp")) {
            File file = new File(lastLogfile);
            if (file.exists()) {
                String filename = file.getName();
                int indexOf = filename.lastIndexOf(".");
                if (indexOf > 0) {
                    filename = filename.substring(0, indexOf);
                }
                File newFile = new File(logDir, filename + ".txt");
                if (file.renameTo(newFile)) {
                    FileLog.log("AppLogService", "存在一个上次未完成的文件，重命名文件为 " + newFile.getAbsoluteFile());
                    FileFinishEvent.post(newFile, null);
                }
            }
        }
        // Capture starts automatically only when both preference flags are true, and the request
        // goes through the handler like any other.
        boolean logServiceEnable = PreferenceHelper.getInstance().defaultPrefs.getBoolean("key_app_log_service_enable", false);
        boolean logEnable = PreferenceHelper.getInstance().defaultPrefs.getBoolean("key_app_log_watch_enable", false);
        if (logServiceEnable && logEnable) {
            FileLog.log("AppLogService", "onCreate logServiceEnable logEnable post RequestLogCatchEvent 事件");
            onRequestLogCatchEvent(new LogWatchEvent(true));
        }
        // Posts a status event with its default status; onStart posts status 2 and onDestroy posts
        // status 3.
        AppLogServiceStatusEvent event = new AppLogServiceStatusEvent();
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unregistering, EventBus delivers no further LogWatchEvents to this service.
        EventBus.getDefault().unregister(this);
        FileLog.log("AppLogService", "onDestroy()");
        AppLogServiceStatusEvent event = new AppLogServiceStatusEvent();
        event.status = 3;
        EventBus.getDefault().post(event);
        if (catchThread != null) {
            catchThread.cancel();
        }
    }

    /**
     * Called both by EventBus on a background thread and directly from onCreate. It only forwards
     * the event as message 1, so starts and stops are serialized on the handler thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRequestLogCatchEvent(LogWatchEvent requestLogCatchEvent) {
        FileLog.log("AppLogService", "onRequestLogCatchEvent watching=" + requestLogCatchEvent.watching);
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = requestLogCatchEvent;
        handler.sendMessage(msg);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        AppLogServiceStatusEvent event = new AppLogServiceStatusEvent();
        event.status = 2;
        EventBus.getDefault().post(event);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        FileLog.log("AppLogService", "onUnbind()");
        return super.onUnbind(intent);
    }

    /**
     * Lets a client bound in the same process call the service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public AppLogService getService() {
            return AppLogService.this;
        }
    }

    /**
     * Compresses one finished log into logDir as name.gzip and posts percent progress. On success
     * it deletes the source and posts FileFinishEvent with the new file. A missing source or a
     * failure posts FileFinishEvent with a null file and a message.
     */
    private class GzipCompressThread extends Thread {

        private File sourceFile;
        private boolean running = false;
        boolean cancelled = false;

        public GzipCompressThread(File sourceFile) {
            this.sourceFile = sourceFile;
        }

        /**
         * The flag is checked before each chunk, so cancellation takes effect after the current
         * chunk is written.
         */
        public void cancel() {
            cancelled = true;
            running = false;
        }

        @Override
        public void run() {
            super.run();
            running = true;
            if (sourceFile.exists()) {
                ByteBuffer buffer = ByteBuffer.allocate(4096);
                GZIPOutputStream gos = null;
                FileInputStream fis = null;
                FileChannel channel = null;
                String filename = sourceFile.getName();
                // Strips the last extension, so 123.temp becomes 123.gzip; a name without a dot,
                // or with its only dot at index 0, is kept whole.
                int indexOf = filename.lastIndexOf(".");
                if (indexOf > 0) {
                    filename = filename.substring(0, indexOf);
                }
                File file = new File(logDir, filename + ".gzip");
                boolean failed = false;
                try {
                    // Passing false truncates any existing .gzip of the same name.
                    gos = new GZIPOutputStream(new FileOutputStream(file, false));
                    fis = new FileInputStream(sourceFile);
                    channel = fis.getChannel();
                    long totalFileLength = channel.size();
                    DebugLog.debugPrint("AppLogService:CompressThread", "gzip totalFileLength=" + totalFileLength);
                    int readCount = channel.read(buffer);
                    long progress = 0;
                    int lastPercent = 0;
                    while (!cancelled && readCount != -1) {
                        progress += readCount;
                        buffer.flip();
                        gos.write(buffer.array(), 0, readCount);
                        // The float percentage is truncated to int, e.g. 4096 of 200000 bytes
                        // gives 2; a progress event is posted only when this integer changes.
                        int percent = (int) (progress * 100.0F / totalFileLength);
                        if (lastPercent != percent) {
                            CompressProgressEvent.post(file, percent);
                            lastPercent = percent;
                        }
                        readCount = channel.read(buffer);
                    }
                    // Ensures a final 100 event, also for an empty source, where the loop never
                    // runs and the division is never reached.
                    if (lastPercent != 100) {
                        CompressProgressEvent.post(file, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                } finally {
                    // Closing the gzip stream writes the gzip trailer, so the .gzip is complete
                    // only after this.
                    if (gos != null) {
                        try {
                            gos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (channel != null) {
                        try {
                            channel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The source log is deleted only when compression was not cancelled, did not fail
                // and the .gzip file exists. On cancellation both files stay on disk.
                if (!cancelled) {
                    if (!failed && file.exists()) {
                        sourceFile.delete();
                        DebugLog.debugPrint("AppLogService:CompressThread", "gzip delete temp logFile " + sourceFile.getAbsolutePath() + "\npost AppLogFileFinishEvent " + file.getAbsolutePath());
                        FileFinishEvent.post(file, "");
                    } else {
                        FileFinishEvent.post(null, "压缩失败");
                    }
                } else {
                    DebugLog.debugPrint("AppLogService:CompressThread", "压缩被用户取消了");
                }
            } else {
                FileFinishEvent.post(null, "日志文件不存在，压缩失败");
            }
            running = false;
        }


    }

    /**
     * Streams the output of logcat -v time into logFile until it is cancelled or the process
     * output ends.
     */
    private class LogCatchThread extends Thread {

        private boolean running = false;

        private File logFile;
        //可能在捕获日志时取消
        volatile boolean cancelled = false;

        public LogCatchThread(File logFile) {
            this.logFile = logFile;
        }

        private void captureLog() {
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            Charset utf = Charset.forName("utf-8");
            // REPLACE substitutes malformed or unmappable bytes instead of throwing, so bad output
            // cannot end the capture.
            CharsetDecoder decoder = utf.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
            CharBuffer charBuffer = CharBuffer.allocate(4096);
            // Counting starts from the existing file length, so appending to an existing file
            // counts toward the 100 MB limit.
            long readTotalBytes = 0;
            if (logFile.exists()) {
                readTotalBytes = logFile.length();
                FileLog.log("AppLogService:LogThread", "logFile has existed,  readTotalBytes = logFile.length() " + logFile.length() + " bytes");
            }
            FileChannel fileos = null;
            ReadableByteChannel cis = null;
            try {
                // Append mode keeps earlier content when the same file is reused.
                fileos = new FileOutputStream(logFile, true).getChannel();
                ArrayList<String> commands = new ArrayList<>();
                commands.add("logcat");
                commands.add("-v");
                commands.add("time");
                Process process = Runtime.getRuntime().exec(commands.toArray(new String[commands.size()]));
                cis = Channels.newChannel(process.getInputStream());
                int readCount = cis.read(buffer);
                while (!cancelled && readCount != -1) {
                    readTotalBytes += readCount;
                    buffer.flip();
                    charBuffer.clear();
                    // With endOfInput false, an incomplete trailing multibyte sequence stays in
                    // buffer; compact moves it to the front so the next read completes it. UTF-8
                    // never decodes to more chars than bytes, so 4096 chars always hold the output
                    // of one 4096-byte buffer.
                    decoder.decode(buffer, charBuffer, false);
                    charBuffer.flip();
                    buffer.compact();
                    // The text is re-encoded as UTF-8, so replaced input is written as the
                    // replacement character.
                    fileos.write(utf.encode(charBuffer));
                    if (progressEnabled)
                        WatchingFileSizeEvent.post(logFile, readTotalBytes);
                    // 100 MB
                    if (readTotalBytes > 104857600L) {
                        // Rollover: the full file is closed and queued for compression, and a new
                        // .temp file is created and recorded in preferences for recovery. The byte
                        // count then restarts at zero for the new file.
                        FileLog.log("AppLogService:LogThread", "logFile已经100M了，关闭文件 requestCompressLogFile" + logFile.getAbsoluteFile());
                        fileos.close();
                        File sourceLogFile = logFile;
                        requestCompressLogFile(sourceLogFile);
                        logFile = createLogFile();
                        PreferenceHelper.getInstance().defaultPrefs.edit().putString("key_app_last_log_watching_file", logFile.getAbsolutePath()).commit();
                        FileLog.log("AppLogService:LogThread", "重新生成一个文件 " + logFile.getAbsoluteFile() + ", readTotalBytes reset 0");
                        fileos = new FileOutputStream(logFile, true).getChannel();
                        readTotalBytes = 0;
                    }
                    readCount = cis.read(buffer);
                }
                process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileos != null) {
                    try {
                        fileos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (cis != null) {
                    try {
                        cis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Only sets the flags; the capture loop sees the cancel after its current blocking read
         * returns.
         */
        public void cancel() {
            this.cancelled = true;
            running = false;
        }

        @Override
        public void run() {
            super.run();
            // Recorded before capture starts, so if the process dies mid-capture, onCreate can
            // find this .temp file and rename it.
            PreferenceHelper.getInstance().defaultPrefs.edit().putString("key_app_last_log_watching_file", logFile.getAbsolutePath()).commit();
            running = true;
            FileLog.log("AppLogService:LogThread", "run() 开始新的日志捕获线程， logFile=" + logFile.getAbsoluteFile());
            captureLog();
            // A cancelled capture queues its file for compression. If the output ended without a
            // cancel, the file stays as .temp.
            if (cancelled) {
                if (logFile.exists()) {
                    FileLog.log("AppLogService:LogThread", "logFile.length=" + logFile.length() + " bytes");
                    FileLog.log("AppLogService:LogThread", "log线程取消了，requestCompressLogFile " + logFile.getAbsolutePath());
                    requestCompressLogFile(logFile);
                }
            }
            running = false;
            FileLog.log("AppLogService:LogThread", "end()");
        }
    }
}
