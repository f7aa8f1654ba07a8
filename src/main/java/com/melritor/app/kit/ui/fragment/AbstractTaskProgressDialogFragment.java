package com.melritor.app.kit.ui.fragment;

import app.util.ApiResponse;
import app.util.TaskRunner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.melritor.app.kit.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTaskProgressDialogFragment extends QADKSimpleProgressDialogFragment {

    private List<ProgressListener> progressListeners = new ArrayList<>();
    private ResultListener resultListener;
    private TaskRunner.TaskHandle task;

    protected void startTask() {
        task = TaskRunner.run(new TaskRunner.TaskCallback() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public Object runInBackground() {
                Object result = runTask();
                // Listeners are notified on the background thread, each receiving the task's
                // result cast to ApiResponse.
                synchronized (AbstractTaskProgressDialogFragment.this.progressListeners) {
                    for (ProgressListener listener : progressListeners) {
                        listener.onProgress((ApiResponse) result);
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onTaskFinished(Object result) {
                if (resultListener != null) {
                    resultListener.onResult((ApiResponse) result);
                }
                // The dialog dismisses itself after delivering the result, so the result listener
                // runs while it is still attached; the app may be in the background by then.
                AbstractTaskProgressDialogFragment.this.dismissAllowingStateLoss();
            }

            @Override
            public void onTaskCancelled() {
                // A cancel after the fragment is detached reports nothing; otherwise the caller
                // gets code -1 with a cancel message.
                if (!isAdded()) {
                    return;
                }
                ApiResponse re = new ApiResponse();
                re.code = -1;
                re.message = "Canceled by User";
                if (resultListener != null) {
                    resultListener.onResult(re);
                }
                AbstractTaskProgressDialogFragment.this.dismiss();
            }
        });
    }

    public interface ProgressListener {
        void onProgress(ApiResponse progress);
    }

    public interface ResultListener {
        void onResult(ApiResponse result);
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    protected abstract Object runTask();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task starts as soon as the activity is created, so the result listener should be set
        // before showing the dialog. A recreated activity keeps the retained dialog and its task.
        if (task == null) {
            startTask();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        //cancel the task
        if (task != null) {
            // User cancel interrupts the task and reports code -1 at once; the cancel callback may
            // report the same result again.
            task.cancel(true);
        }
        //return an ApiResponse to caller
        ApiResponse re = new ApiResponse();
        re.code = -1;
        re.message = "Canceled by User";
        if (resultListener != null) {
            resultListener.onResult(re);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable by default; the upload-image wait text is used only when no message was
        // set.
        setCancelable(false);
        setRetainInstance(true);
        if (TextUtils.isEmpty(message)) {
            setMessage3(getString(R.string.wait_upload_image));
        }
    }




}
