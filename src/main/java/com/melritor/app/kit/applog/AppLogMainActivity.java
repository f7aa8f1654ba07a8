/*
 * Screen for capturing, compressing and uploading app log files, driven by a bound AppLogService
 * and EventBus events. onCreate registers for events, builds the views and list, then binds the
 * service. On connection it restores the watching state from preferences and loads the service's
 * log files into the adapter. Start and end buttons switch watching through a stored flag and a
 * LogWatchEvent, and compression progress and finished files come back as events on the main
 * thread. Selected files are copied to an UploadThread that gzips each file not ending in ".gzip",
 * passes it in chunks to handleUploadChunk and deletes it on success, reporting to the UI through
 * messageHandler messages and posted runnables.
 */
package com.melritor.app.kit.applog;

import app.util.DateTimeUtils;
import app.util.DebugLog;
import app.util.FileSizeFormatter;
import app.util.PreferenceHelper;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.core.MainHandler;

import logevent.CompressProgressEvent;
import logevent.FileFinishEvent;
import logevent.FileLog;
import logevent.LogWatchEvent;
import logevent.WatchingFileSizeEvent;

import com.melritor.app.kit.R;
import com.melritor.app.kit.ui.activity.QADKActionbarActivity;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract base: subclasses supply the actual transfer by overriding isUploadEnabled and
 * handleUploadChunk. With the defaults, an upload run still compresses files but never uploads or
 * deletes them.
 */
public abstract class AppLogMainActivity extends QADKActionbarActivity implements View.OnClickListener {

    private static final String TAG = "AppLogMainActivity";

    protected ProgressBar catchProgressBar;
    protected SwitchCompat enableSwitch;
    protected TextView logFilePathText;
    protected TextView catchProgressText;
    protected Handler messageHandler;
    // 保持被选中的日志
    protected List<File> selectedFiles = new ArrayList<>(100);

    protected ProgressBar uploadProgressBar;
    protected TextView uploadProgressText;
    protected TextView uploadFilePathText;

    protected Button startButton;
    protected Button endButton;

    protected RecyclerBaseAdapter<File> logFileAdapter;
    protected QADKRecyclerView recyclerView;

    protected AppLogService logService;
    private UploadThread uploadThread;

    protected View uploadLayout;

    protected View enabledLayout;
    protected Button uploadButton;

    private SharedPreferences preferences;

    private ProgressDialog progressDialog;

    /**
     * 是否允许上传，默认不允许
     */
    protected boolean isUploadEnabled() {
        // Checked once per file on the upload thread. Returning false keeps every file, after any
        // gzip step, and shows the connection-failure toast for each file.
        return false;
    }

    /**
     * 上传一段数据，成功返回 true
     */
    protected boolean handleUploadChunk(byte[] data) {
        // Called on the upload thread for each chunk of at most 4096 bytes, in file order. A false
        // result marks the file as not uploaded, but the remaining chunks are still read and
        // passed in.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppLogCompressProgressEvent(CompressProgressEvent event) {
        // A null or hidden dialog means no compression prompt is open, so progress events are
        // ignored.
        if (progressDialog != null && progressDialog.isShowing()) {
            // Progress 100 closes the dialog; other values show it, e.g. "正在压缩 app.log, 完成(40%)"
            // for file app.log at 40.
            if (event.progress == 100) {
                this.progressDialog.dismiss();
            } else {
                progressDialog.setMessage(String.format("正在压缩 %s, 完成(%s%%)", event.file.getName(), event.progress));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppLogFileFinishEvent(FileFinishEvent event) {
        // 关闭压缩提示框
        if (progressDialog != null && progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // An empty error string means compression produced event.file, which goes to the top of
        // the list.
        if (TextUtils.isEmpty(event.error)) {
            FileLog.log(TAG, "onAppLogFileFinishEvent " + event.file.getAbsolutePath());
            logFileAdapter.insertItem(0, event.file);
            // 气泡提示
            MainHandler.getInstance().showToast("发现新logFile " + event.file.getName());
        } else {
            MainHandler.getInstance().showToast("AppLogFileFinishEvent 捕获到错误，" + event.error);
        }
    }

    private File watchingFile;

    /**
     * Already delivered on the main thread, but the size text is still updated through
     * messageHandler so that this path and onServiceConnected share one formatting case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppLogWatchingFileSizeChangeEvent(WatchingFileSizeEvent event) {
        // Remembers the file most recently reported by a size event or by the service on connect.
        watchingFile = event.file;
        Message message = messageHandler.obtainMessage();
        message.what = MessageWatchingSizeChange;
        message.obj = event;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Start and end do nothing until the service connection has set logService.
        if (id == R.id.start) {
            // 开始按钮，show watching views
            if (logService == null) {
                return;
            }
            showWatchingViews();
            // The stored flag lets onServiceConnected restore the watching views after the screen
            // is recreated; commit writes it synchronously.
            preferences.edit().putBoolean("key_app_log_watch_enable", true).commit();
            logService.setProgressEnabled(true);
            LogWatchEvent event = new LogWatchEvent(true);
            EventBus.getDefault().post(event);
        } else if (id == R.id.end) {
            if (logService == null) {
                return;
            }
            resetViews();
            preferences.edit().putBoolean("key_app_log_watch_enable", false).commit();
            logService.setProgressEnabled(false);
            // 显示压缩提示框
            showCompressingDialog();
            LogWatchEvent event = new LogWatchEvent(false);
            EventBus.getDefault().post(event);
        } else if (id == R.id.upload) {
            // 上传
            synchronized (selectedFiles) {
                // The selection is copied under its lock, so the upload thread works on its own
                // list while checkboxes keep editing selectedFiles.
                List<File> files = new ArrayList<>(selectedFiles);
                if (files.size() > 0) {
                    startUpload(files);
                }
            }
        } else if (id == R.id.delete) {
            // 删除选中的日志
            synchronized (selectedFiles) {
                // Each selected file is deleted from disk and removed from the adapter's items by
                // equals. The list is redrawn once after the loop.
                if (selectedFiles.size() > 0) {
                    for (File file : selectedFiles) {
                        DebugLog.debugPrint(TAG, "onClick delete " + file.getAbsolutePath());
                        file.delete();
                        logFileAdapter.getItems().remove(file);
                    }
                    selectedFiles.clear();
                    logFileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Message codes for messageHandler. Codes 2 and 5 both drive the upload progress bar: 2 during
     * chunk upload, 5 while a file is read for gzip.
     */
    public static final int MessageWatchingSizeChange = 1000;
    public static final int MessageUploadProgress = 2; // 上传进度
    public static final int MessageUploadingFile = 3;
    public static final int MessageUploadEnd = 4;
    public static final int MessageUploadReadingData = 5;
    public static final int MessageUploadCompressingFile = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first, and onDestroy unregisters, so the @Subscribe methods run only
        // while the screen exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.logservice_activity_main);
        // initViews must run before binding, because it assigns preferences and the adapter that
        // onServiceConnected reads.
        initViews();

        // Created on the main thread in onCreate, so handleMessage runs there. This is how the
        // upload thread reaches the views.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MessageUploadProgress: {
                        // 上传进度
                        uploadProgressBar.setProgress(msg.arg1);
                        uploadProgressText.setText(String.format("%d %%", msg.arg1));
                        break;
                    }
                    // Byte count to text. 1,572,864 bytes is over 1,048,576, so it shows "1.50 M".
                    // Exactly 1,048,576 is not over, so it shows "1024.00 K"; 512,000 shows
                    // "500.00 K".
                    case MessageWatchingSizeChange: {
                        final WatchingFileSizeEvent event = (WatchingFileSizeEvent) msg.obj;
                        logFilePathText.setText(String.format("当前文件名称: %s", event.file.getAbsolutePath()));
                        if (event.size > 1024 * 1024) { // M
                            catchProgressText.setText(String.format("%.2f M", 1.0f * event.size / (1024 * 1024)));
                        } else { // K
                            catchProgressText.setText(String.format("%.2f K", 1.0f * event.size / (1024)));
                        }
                        break;
                    }
                    case MessageUploadingFile: {
                        uploadFilePathText.setText(String.format("上传文件: %s", msg.obj));
                        break;
                    }
                    case MessageUploadEnd: {
                        // Sent by the upload thread after the file was deleted. obj is either the
                        // original list entry or the gzip File that was added to the list.
                        final File file = (File) msg.obj;
                        // 移除已上传的选中日志
                        synchronized (selectedFiles) {
                            selectedFiles.remove(file);
                        }
                        MainHandler.getInstance().showToast("文件" + file.getAbsolutePath() + "上传完毕");
                        FileLog.log(TAG, "文件" + file.getAbsolutePath() + "上传完毕");
                        // The file is matched by reference, not equals, so only the same File
                        // object as the list entry is removed; if none matches, the list is left
                        // alone.
                        int position = -1;
                        for (int i = 0; i < logFileAdapter.getItems().size(); i++) {
                            File item = logFileAdapter.getItems().get(i);
                            if (item == file) {
                                position = i;
                                break;
                            }
                        }
                        if (position != -1) {
                            logFileAdapter.removeItem(position);
                        }
                        break;
                    }
                    case MessageUploadCompressingFile: {
                        uploadFilePathText.setText(String.format("压缩文件: %s", msg.obj));
                        break;
                    }
                    case MessageUploadReadingData: {
                        uploadProgressBar.setProgress(msg.arg1);
                        uploadProgressText.setText(String.format("%d %%", msg.arg1));
                        break;
                    }
                }
            }
        };
        // Connection callbacks arrive later on the main thread, after messageHandler has been
        // assigned above.
        bindLogService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Progress reporting is turned off before unbinding, while logService is still set.
        if (logService != null) {
            logService.setProgressEnabled(false);
        }
        if (serviceBound) {
            unbindLogService();
        }
        // cancel only sets a flag. The thread stops at its next check, before a file or a chunk.
        if (uploadThread != null) {
            uploadThread.cancel();
        }
    }

    /**
     * Set as soon as bindService is called, whatever it returns; cleared only by unbindLogService.
     */
    private boolean serviceBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.debugPrint(TAG, "onServiceConnected");
            // The cast assumes the service is in the same process and returns its LocalBinder.
            AppLogService.LocalBinder binder = (AppLogService.LocalBinder) service;
            logService = binder.getService();
            // Restores watching only if the end button was not pressed last. The current file's
            // size is sent at once, so the text is filled before the next size event.
            if (preferences.getBoolean("key_app_log_watch_enable", false)) {
                logService.setProgressEnabled(true);
                showWatchingViews();
                // 请求文件大小
                watchingFile = logService.getCurrentLogFile();
                if (watchingFile != null) {
                    WatchingFileSizeEvent watchingFileSizeEvent = new WatchingFileSizeEvent();
                    watchingFileSizeEvent.file = watchingFile;
                    watchingFileSizeEvent.size = watchingFile.length();
                    Message msg = messageHandler.obtainMessage();
                    msg.what = MessageWatchingSizeChange;
                    msg.obj = watchingFileSizeEvent;
                    messageHandler.sendMessage(msg);
                }
            }
            // Selection is cleared because the list is replaced with the service's files, and old
            // selections may not be among them.
            selectedFiles.clear();
            logFileAdapter.replaceItems(logService.getLogFiles());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugLog.debugPrint(TAG, "onServiceDisconnected");
            // Only drops the reference; the views keep showing their last state.
            logService = null;
        }
    };

    protected void bindLogService() {
        // 绑定Service
        Intent intent = new Intent(this, AppLogService.class);
        // With flags 0 the service is not created by binding, so the connection arrives only once
        // it is running. The switch listener calls startLogService before binding.
        this.bindService(intent, serviceConnection, 0);
        serviceBound = true;
    }

    /**
     * Hook run on the upload thread after each file's upload attempt, on success, chunk failure,
     * cancel or exception alike. It is called only when isUploadEnabled returned true.
     */
    protected void onUploadEnd() {
    }

    protected void initViews() {
        // Every later read of the enable and watch flags uses this shared default preferences
        // object.
        preferences = PreferenceHelper.getInstance().defaultPrefs;
        enableSwitch = (SwitchCompat) findViewById(R.id.appLogEnableSwitch);
        enabledLayout = findViewById(R.id.enabled_layout);
        logFilePathText = (TextView) findViewById(R.id.logFilePath);
        logFilePathText.setText("");
        // 是否允许捕获日志开关
        boolean appLogServiceEnabled = preferences.getBoolean("key_app_log_service_enable", false);
        // The listener is attached before setChecked below, so a stored true value runs it: the
        // layout is shown, the service is started and a bind is made during initViews.
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("key_app_log_service_enable", isChecked).commit();
                if (isChecked) {
                    enabledLayout.setVisibility(View.VISIBLE);
                    AppLogService.startLogService(AppLogMainActivity.this.getApplication());
                    bindLogService();
                } else {
                    enabledLayout.setVisibility(View.GONE);
                    unbindLogService();
                    DebugLog.debugPrint(TAG, "appLogEnableSwitch shutdown unbindAppLogService");
                    AppLogService.stopLogService(AppLogMainActivity.this.getApplication());
                }
            }
        });
        // When the stored value is false the switch is already unchecked, so the listener does not
        // run and enabledLayout keeps its layout visibility.
        enableSwitch.setChecked(appLogServiceEnabled);
        // 捕获日志进度
        catchProgressBar = (ProgressBar) findViewById(R.id.catchProgress);
        uploadProgressBar = (ProgressBar) findViewById(R.id.uploadProgress);
        catchProgressText = (TextView) findViewById(R.id.catchProgressText);
        uploadProgressText = (TextView) findViewById(R.id.uploadProgressText);
        uploadProgressText.setText("");
        uploadFilePathText = (TextView) findViewById(R.id.uploadFilePath);
        uploadFilePathText.setText("");

        startButton = (Button) findViewById(R.id.start);
        startButton.setOnClickListener(this);
        endButton = (Button) findViewById(R.id.end);
        endButton.setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);

        uploadLayout = findViewById(R.id.upload_layout);
        uploadButton = (Button) findViewById(R.id.upload);
        uploadButton.setOnClickListener(this);

        recyclerView = (QADKRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.initLinearLayout(1, -1, 1, -1);
        // Starts with no items; the list is filled with replaceItems when the service connects.
        logFileAdapter = new RecyclerBaseAdapter<File>(null) {
            @Override
            public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int pos) {
                super.onBindViewHolder(holder, pos);
                final LogFileViewHolder vh = (LogFileViewHolder) holder;
                // The old listener is removed first, so syncing the box to selectedFiles does not
                // fire it and add or remove entries.
                vh.checkBox.setOnCheckedChangeListener(null);
                if (selectedFiles.contains(vh.file)) {
                    vh.setFileChecked(true);
                } else {
                    vh.setFileChecked(false);
                }
                // 用户选中此按钮
                vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Locks on the same list as the click handlers and the upload-end message.
                        synchronized (selectedFiles) {
                            if (isChecked) {
                                selectedFiles.add(vh.file);
                            } else {
                                selectedFiles.remove(vh.file);
                            }
                        }
                    }
                });
            }

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup p, int pos) {
                LayoutInflater inflater = LayoutInflater.from(AppLogMainActivity.this);
                final View view = inflater.inflate(R.layout.logfile_item, p, false);
                return new LogFileViewHolder(view);
            }
        };
        recyclerView.setAdapter(logFileAdapter);

        // Leaves the screen in the not-watching state until the connection restores watching.
        resetViews();
    }

    /**
     * Also clears upload progress, so pressing end wipes any upload figures shown.
     */
    protected void resetViews() {
        startButton.setVisibility(View.VISIBLE);
        catchProgressBar.setVisibility(View.INVISIBLE);
        catchProgressText.setText("");
        logFilePathText.setText("当前文件名称:");
        endButton.setVisibility(View.INVISIBLE);

        uploadProgressBar.setProgress(0);
        uploadProgressText.setText("");
        uploadFilePathText.setText("上传文件:");
    }

    protected void showWatchingViews() {
        catchProgressBar.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        endButton.setVisibility(View.VISIBLE);
    }

    protected void showCompressingDialog() {
        // The dialog is built once and reused. Cancelling it by back press calls cancelCompress on
        // the service.
        if (progressDialog == null) {

            progressDialog = ProgressDialog.show(this, "提示", "请稍等，正在压缩日志文件", false, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    logService.cancelCompress();
                }
            });
        } else {
            progressDialog.show();
        }
    }

    /**
     * Runs one upload pass over a fixed list of files: optional gzip step, then chunked upload,
     * then delete on success.
     */
    private class UploadThread extends Thread {

        private List<File> files;
        private boolean running = false;
        /**
         * Set from the main thread by cancel. Checked before each file and before each upload
         * chunk, but not inside the gzip loop.
         */
        boolean cancelled = false;

        public UploadThread(List<File> files) {
            this.files = files;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            super.run();

            running = true;
            FileLog.log("AppLogMainActivity:UploadThread", "run()");
            // One 4096-byte buffer serves both the gzip read loop and the upload loop for every
            // file.
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            for (File f : files) {
                if (cancelled) {
                    FileLog.log("AppLogMainActivity:UploadThread", "上传线程被取消了");
                    return;
                }
                // 上传之前压缩为 gzip
                if (!f.getAbsolutePath().endsWith(".gzip")) {
                    DebugLog.debugPrint("AppLogMainActivity:UploadThread", "需要先压缩 logFile " + f.getName() + " size=" + f.length());
                    final Message message = Message.obtain();
                    message.what = MessageUploadCompressingFile;
                    message.obj = f.getAbsolutePath();
                    messageHandler.sendMessage(message);
                    GZIPOutputStream outputStream = null;
                    FileChannel inputChannel = null;
                    // Drops the last extension: "app_1.log" becomes "app_1.gzip" and "log.1.txt"
                    // becomes "log.1.gzip". ".hidden" has its dot at index 0, so it becomes
                    // ".hidden.gzip", and a name with no dot just gets ".gzip" appended.
                    String tmpName = f.getName();
                    int index = tmpName.lastIndexOf(".");
                    if (index > 0) {
                        tmpName = tmpName.substring(0, index);
                    }
                    // Written next to the source, and FileOutputStream with append false
                    // overwrites any earlier file of that name.
                    final File gzipFile = new File(f.getParentFile(), tmpName + ".gzip");
                    // Set only after the whole source was read. A failed close clears it, since
                    // closing the GZIPOutputStream writes the gzip trailer.
                    boolean compressed = false;
                    try {
                        outputStream = new GZIPOutputStream(new FileOutputStream(gzipFile, false));
                        inputChannel = new FileInputStream(f).getChannel();
                        long totalFileLength = inputChannel.size();
                        DebugLog.debugPrint("AppLogMainActivity:UploadThread", "gzip totalFileLength=" + totalFileLength);
                        int readCount = inputChannel.read(buffer);
                        long hasReads = 0;
                        int progress = 0;
                        while (readCount != -1) {
                            hasReads += readCount;
                            ((Buffer) buffer).flip();
                            outputStream.write(buffer.array(), 0, readCount);
                            // Percent of the source read. 8,192 of 10,000 bytes gives 81, and a
                            // message is sent only when the whole percent changes.
                            int newProgress = (int) (hasReads * 100f / totalFileLength);
                            if (progress != newProgress) {
                                progress = newProgress;
                                // 通知前台更新的进度条
                                Message message1 = Message.obtain();
                                message1.what = MessageUploadReadingData;
                                message1.arg1 = progress;
                                messageHandler.sendMessage(message1);
                            }
                            readCount = inputChannel.read(buffer);
                        }
                        // Ensures the bar ends at 100. For an empty file the first read returns
                        // -1, the loop is skipped and only this message is sent.
                        if (progress != 100) {
                            Message message1 = Message.obtain();
                            message1.what = MessageUploadReadingData;
                            message1.arg1 = 100;
                            messageHandler.sendMessage(message1);
                        }
                        compressed = true;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                compressed = false;
                                e.printStackTrace();
                            }
                        }
                        if (inputChannel != null) {
                            try {
                                inputChannel.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Compression finishing without an error and gzipFile existing is taken as
                    // success. The source file is deleted, and the rest of the loop works on the
                    // gzip file.
                    if (compressed && gzipFile.exists()) {
                        // 删除原始文件
                        final File sourceFile = f;
                        f.delete();
                        DebugLog.debugPrint("AppLogMainActivity:UploadThread", "gzip delete source logFile=" + f.getAbsolutePath() + ", gzipFile=" + gzipFile.getAbsolutePath() + ", size=" + gzipFile.length());
                        f = gzipFile;
                        // List and selection edits are posted to the main thread. The source entry
                        // is replaced by the gzip file at the top of the list, and in the
                        // selection, so the view matches the disk.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                selectedFiles.remove(sourceFile);
                                selectedFiles.add(gzipFile);
                                logFileAdapter.getItems().remove(sourceFile);
                                logFileAdapter.getItems().add(0, gzipFile);
                                logFileAdapter.notifyDataSetChanged();
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure f stays the original file, and the upload below goes ahead
                        // with the uncompressed file.
                        DebugLog.debugPrint("AppLogMainActivity:UploadThread", "压缩失败");
                    }
                }

                // Stays true unless upload is disabled, an exception is thrown, a chunk fails or
                // the run is cancelled mid-file. Only true leads to deleting the file and
                // removing it from the list.
                boolean uploaded = true;
                // Without upload support the file is kept and counted as not uploaded.
                if (isUploadEnabled()) {
                    // 上传日志
                    FileLog.log("AppLogMainActivity:UploadThread", "开始上传文件 " + f.getName());
                    final Message message = Message.obtain();
                    message.what = MessageUploadingFile;
                    message.obj = f.getAbsolutePath();
                    messageHandler.sendMessage(message);
                    FileChannel inputChannel = null;
                    int readCount;
                    try {
                        inputChannel = new FileInputStream(f).getChannel();
                        readCount = inputChannel.read(buffer);
                        long readTotalBytes = 0;
                        // Cancellation is checked before every chunk, so a cancelled run stops
                        // mid-file. The file is then not treated as uploaded.
                        while (!cancelled && readCount != -1) {
                            // The chunk is copied into an exact-size array. compact then empties
                            // the buffer so the next read fills from position 0.
                            byte[] data = new byte[readCount];
                            ((Buffer) buffer).flip();
                            buffer.get(data, 0, readCount);
                            buffer.compact();
                            boolean uploadSuccess = handleUploadChunk(data);
                            if (uploadSuccess) {
                                readTotalBytes += readCount;
                                final Message m = Message.obtain();
                                m.what = MessageUploadProgress;
                                // Percent of the current file sent, e.g. 8,192 of 10,240 bytes
                                // gives 80. Failed chunks are not added.
                                m.arg1 = (int) (readTotalBytes * 100f / f.length());
                                messageHandler.sendMessage(m);
                            } else {
                                uploaded = false;
                            }
                            readCount = inputChannel.read(buffer);
                        }
                        // readCount is not -1 only when cancellation ended the loop early.
                        if (readCount != -1) {
                            uploaded = false;
                        }
                        DebugLog.debugPrint("AppLogMainActivity", "UploadThread readTotalBytes=" + readTotalBytes + ", file size=" + f.length());
                    } catch (Exception exception) {
                        uploaded = false;
                        exception.printStackTrace();
                    } finally {
                        onUploadEnd();
                        if (inputChannel != null) {
                            try {
                                inputChannel.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    uploaded = false;
                    // Shown once per file in the run, from the upload thread through MainHandler.
                    MainHandler.getInstance().showToast("错误，服务器连接失败");
                }
                // Only a fully uploaded file is deleted. MessageUploadEnd then removes it from the
                // selection and the list on the main thread.
                if (uploaded) {
                    // 上传成功删除文件
                    boolean deleted = f.delete();
                    FileLog.log("AppLogMainActivity:UploadThread", "delete " + f.getName() + ", deleted " + deleted);
                    // 通知界面移除上传好的列表
                    final Message message = Message.obtain();
                    message.what = MessageUploadEnd;
                    message.obj = f;
                    messageHandler.sendMessage(message);
                }
            }

            running = false;
            FileLog.log("AppLogMainActivity:UploadThread", "end()");
        }
    }

    /**
     * The earlier thread is only flagged. It can keep working on its current file or chunk while
     * the new thread starts on the new list.
     */
    protected void startUpload(List<File> files) {
        if (uploadThread != null) {
            uploadThread.cancel();
        }
        uploadThread = new UploadThread(files);
        uploadThread.start();
    }

    /**
     * Row holder for one log file. The file is kept so the checkbox listener knows which File to
     * add to or remove from selectedFiles.
     */
    public static class LogFileViewHolder extends QADKRecyclerView.BaseViewHolder<File> {
        public File file;
        public CheckBox checkBox;
        public TextView nameText;
        public TextView sizeText;
        public TextView dateText;

        public LogFileViewHolder(final View v) {
            super(v);
            checkBox = (CheckBox) v.findViewById(R.id.checkBox);
            nameText = (TextView) v.findViewById(R.id.name);
            sizeText = (TextView) v.findViewById(R.id.size);
            dateText = (TextView) v.findViewById(R.id.date);
        }

        @Override
        public void bindData(File f) {
            // Shows name, last-modified time and formatted size, then stores the file that the
            // adapter's checkbox listener reads.
            super.bindData(f);
            nameText.setText(f.getName());
            dateText.setText(DateTimeUtils.slashDateTimeFormat.format(new Date(f.lastModified())));
            sizeText.setText(FileSizeFormatter.format(f.length()));
            this.file = f;
        }

        public void setFileChecked(boolean checked) {
            checkBox.setChecked(checked);
        }
    }

    /**
     * Clearing logService makes start and end return early until a new connection sets it again.
     */
    protected void unbindLogService() {
        unbindService(serviceConnection);
        serviceBound = false;
        logService = null;
    }
}
