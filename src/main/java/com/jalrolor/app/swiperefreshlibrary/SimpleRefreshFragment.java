/*
 * Pull-to-refresh base fragment: onViewCreated stores the root view and runs initViews to wire the
 * SwipeRefreshLayout, and a pull or refresh() calls onRefresh, which runs loadInBackground through
 * TaskRunner and passes the outcome to onLoadResult or onLoadFailed. The loading flag and the
 * spinner are set at the start and cleared in both callbacks; the task handle is cancelled on each
 * new refresh and in onDestroy. Dialogs fall back to a private cache when no activity is attached.
 */
package com.jalrolor.app.swiperefreshlibrary;

import app.util.DebugLog;
import app.util.TaskCanceller;
import app.util.TaskRunner;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;

/**
 * 简单的刷新基类，提供刷新功能接口
 *
 */
public abstract class SimpleRefreshFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected boolean loading = false;
    /**
     * Incremented on every onResume, so it equals 1 only during the first one.
     */
    protected int resumeCount = 0;
    private HashMap<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    /**
     * Turns the spinner on before loading, so a refresh started from code looks like a pull
     * gesture; initViews must have run, since swipeRefreshLayout is used.
     */
    public void refresh() {
        setRefreshing(true);
        onRefresh();
    }

    protected abstract Object loadInBackground();

    protected abstract void onLoadResult(Object data);

    protected int getLayoutId() {
        return R.layout.fragment_simple_refresh;
    }

    /**
     * 确保在onCreateView被调用后才触发
     *
     * @param view
     */
    protected void initViews(View view) {
        // Any layout returned by getLayoutId must contain a view with id swipe_refresh_layout.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
    }

    protected boolean isFirstResume() {
        return resumeCount == 1;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskCanceller.cancelIfRunning(taskHandle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counter is bumped before the check, so onShown fires on the first resume only, not
        // on later returns to the screen.
        resumeCount++;
        if (isFirstResume()) {
            onShown();
        }
        DebugLog.debugPrint("SimpleRefreshFragment", "onResume() this="+this.getClass().getSimpleName());
    }

    /**
     * 在视图第一次加载的时候回调
     */
    protected void onShown() {
    }
    protected void onLoadFailed() {
    }
    public Dialog onCreateDialog(int id) {
        if (getActivity() == null) {
            DebugLog.logError(SimpleRefreshFragment.class.getSimpleName(), "onCreateDialog() id = " + id + ", getActivity()=" + getActivity());
            return null;
        }
        switch (id) {
            // Id 10008 gets a non-cancelable progress dialog with a wait message, also kept in
            // progressDialog; every other id yields null.
            case 10008:
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog
                        .setMessage(getString(com.alnorix.core.R.string.msg_progressdialog_wait));
                progressDialog.setCancelable(false);
                this.progressDialog = progressDialog;
                return progressDialog;
        }
        return null;
    }

    private ProgressDialog progressDialog;

    protected void removeDialog(int id) {
        Activity activity = getActivity();
        DebugLog.debugPrint("SimpleRefreshFragment", "removeDialog id="+id+", activity="+activity + ", this="+this);
        // Attached: the activity's managed dialog is removed. Detached: the cached dialog is
        // dismissed and dropped from the map, so a later showDialog builds it again.
        if (activity!=null) {
            activity.removeDialog(id);
        }else {
            Dialog dialog = dialogs.get(id);
            if (dialog != null) {
                dialog.dismiss();
                dialogs.remove(id);
            }
        }
    }
    protected void setRefreshing(boolean refreshEnable) {
        swipeRefreshLayout.setRefreshing(refreshEnable);
    }
    public void showDialog(int id) {
        Activity activity = getActivity();
        DebugLog.debugPrint("SimpleRefreshFragment", "showDialog id="+id+", activity="+activity + ", this="+this);
        // Attached fragments use the activity's managed dialogs; otherwise the dialog is made once
        // through onCreateDialog, cached by id, and shown if not null.
        if (activity!=null) {
            activity.showDialog(id);
        }else {
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                dialog = onCreateDialog(id);
                dialogs.put(id, dialog);
            }
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    private TaskRunner.TaskHandle taskHandle;

    @Override
    public void onRefresh() {
        loading = true;
        // Any earlier load still tracked by taskHandle is cancelled first, so two refreshes do not
        // run side by side.
        TaskCanceller.cancelIfRunning(taskHandle);
        taskHandle = TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public Object runInBackground() {
                return loadInBackground();
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onSuccess(Object data) {
                // The flag and the spinner are cleared before onLoadResult, so the subclass sees
                // loading as false and may start another refresh from there.
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                onLoadResult(data);
            }

            @Override
            public void onFailure() {
                // A failure clears the same state, then calls the onLoadFailed hook, which does
                // nothing by default.
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                onLoadFailed();
            }
        });
    }

    protected View rootView;
}
