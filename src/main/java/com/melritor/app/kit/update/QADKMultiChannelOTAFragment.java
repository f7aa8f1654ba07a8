/*
 * Lets the user choose which published build to install, from a release channel, a debug channel
 * and, when the checker has a cache file, a local file, and drives the inherited OTA download and
 * install flow with that choice. onViewCreated builds the VersionChecker and one VersionItem per
 * option, then starts checking. doChecking fetches and parses the version JSON in the background
 * and reports to the inherited success or failure handlers. In FIND_NEW_VERSION, updateViewState
 * fills the items from the checker and preselects one, and checkedListener makes the radio buttons
 * act as one exclusive group. onUpdateClick2 turns the checked item into apkFile, patchFile and
 * appInfo before the base class continues.
 */
package com.melritor.app.kit.update;

import com.melritor.app.kit.R;
import app.util.UpdateInfoBase;
import app.util.DebugLog;
import app.util.AssetReader;
import app.util.ApiResponse;
import app.util.TaskRunner;

import app.update.VersionChecker;
import app.update.VersionInfo;

import app.core.MainHandler;

import dialog.AlertDialogBuilder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QADKMultiChannelOTAFragment extends QADKOTAFragment {
    
    /**
     * Created in onViewCreated before the items, because the local item depends on its cacheFile;
     * it holds the releaseInfo, debugInfo and cache file that the items are bound to.
     */
    private VersionChecker checker;
    
    /**
     * Ties one selectable option's views to its parsed VersionInfo; info stays null for the local
     * file and for a channel the check did not find.
     */
    public static class VersionItem {
        public View noteView;
        public View container;
        public RadioButton checkBox;
        public VersionInfo info;
        // 0 = debug channel, 1 = release channel, 2 = local file
        public int versionType = 1;
    }
    
    private TaskRunner.TaskHandle checkTask;
    /**
     * Filled in release, debug, local order; refreshItems relies on the release item coming before
     * the debug one when it compares their URLs.
     */
    private List<VersionItem> items = new ArrayList<VersionItem>(10);
    /**
     * Set by preselection in refreshItems or by the user checking an option; while it is non-null,
     * refreshItems keeps the current choice.
     */
    private VersionItem selectedItem;
    
    /**
     * Makes the separate RadioButtons behave as one group. Checking one unchecks every other, with
     * each other button's listener detached around setChecked so the change does not call back
     * into this listener, and records the checked item as selectedItem. Uncheck events are
     * ignored.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                Iterator<VersionItem> iter = items.iterator();
                while (iter.hasNext()) {
                    VersionItem item = iter.next();
                    if (item.checkBox != buttonView) {
                        item.checkBox.setOnCheckedChangeListener(null);
                        item.checkBox.setChecked(false);
                        item.checkBox.setOnCheckedChangeListener(checkedListener);
                    }
                    else {
                        selectedItem = item;
                        // The local item has no VersionInfo, so only channel items log a version
                        // name.
                        if (item.versionType == 2) {
                            DebugLog.debugPrint("QADKMultiChannelOTAFragment", "onVersionViewCheckedChange local version");
                        }
                        else {
                            DebugLog.debugPrint("QADKMultiChannelOTAFragment", "onVersionViewCheckedChange " + item.info.versionCodeName);
                        }
                    }
                }
            }
        }
    };
    
    /**
     * Shared by every note view; each view's tag holds its VersionItem, which bindItem sets.
     */
    View.OnClickListener releaseNoteListener = (view) ->{
        showReleaseNote(view);
    };
    
    private void showReleaseNote(View view) {
        // Builds an alert titled with the release-note string, using the checker's description of
        // the tagged item's info; the local item never gets here because refreshItems removes its
        // note listener.
        VersionItem item = (VersionItem) view.getTag();
        new AlertDialogBuilder(getContext()).setTitle(R.string.title_app_releasenote)
                .setMessage(checker.describeVersion(item.info), null);
    }
    
    @Override
    public void onUpdateClick2() {
        // Outside FIND_NEW_VERSION the selection is ignored and the base click handling runs
        // unchanged.
        if (state == State.FIND_NEW_VERSION) {
            Iterator<VersionItem> iter = items.iterator();
            while (iter.hasNext()) {
                VersionItem item = iter.next();
                // Only the first checked item counts; checkedListener keeps at most one item
                // checked.
                if (item.checkBox.isChecked()) {
                    DebugLog.debugPrint("QADKMultiChannelOTAFragment", "onUpdateClick() selected " + item.info);
                    File file;
                    // The local option installs the checker's cache file. If that file is gone, a
                    // toast is shown and the method returns before the base handler is called.
                    if (item.versionType == 2) {
                        file = checker.cacheFile;
                        if (!file.exists()) {
                            MainHandler.getInstance().showToast("File " + checker.cacheFile.getName() + " not existed");
                            return;
                        }
                        this.apkFile = file;
                        // The patch file sits beside the APK with ".patch" appended, so
                        // /cache/app.apk gives /cache/app.apk.patch.
                        this.patchFile = new File(file.getAbsolutePath() + ".patch");
                    }
                    else {
                        // A channel item also replaces appInfo, so the base flow works with the
                        // chosen channel's info.
                        appInfo = item.info;
                        appInfo.filePath = item.info.filePath;
                        file = appInfo.getFile();
                        this.apkFile = file;
                        this.patchFile = new File(file.getAbsolutePath() + ".patch");
                    }
                    
                    break;
                }
            }
        }
        super.onUpdateClick2();
    }
    
    @Override
    protected void initCheckState() {
        startChecking();
    }

    @Override
    public void onInstallSuccess() {
        // Saves the checker's cached info, then shows the up-to-date layout through the
        // INSTALL_SUCCESS state.
        checker.saveCachedInfo();
        this.state = State.INSTALL_SUCCESS;
        updateViewState();
    }
    
    protected void bindItem(VersionItem item, VersionInfo info) {
        // A null info hides the whole option. Mode 1 gets the release-channel label and mode 0 the
        // debug-channel label; any other mode keeps the button's current text.
        item.container.setVisibility(info != null ? View.VISIBLE : View.GONE);
        if (info != null ){
            if (info.mode == 1) {
                item.checkBox.setText(getString(com.melritor.app.kit.R.string.format_ota_version_release_channel, info.versionCodeName));
            }
            else if (info.mode == 0) {
                item.checkBox.setText(getString(com.melritor.app.kit.R.string.format_ota_version_debug_channel, info.versionCodeName));
            }
        }
        // The tags let the shared listeners map a clicked view back to this item.
        item.checkBox.setTag(item);
        item.noteView.setTag(item);
        item.info = info;
    }
    
    protected UpdateInfoBase getSelectedInfo() {
        // Returns null when nothing is selected, and also when the local item is selected, since
        // it has no info.
        return selectedItem != null ? selectedItem.info : null;
    }
    
    /**
     * The create*Item methods can be overridden; onViewCreated skips any that return null, so a
     * subclass can leave out an option.
     */
    protected VersionItem createDebugItem(View root) {
        VersionItem item = new VersionItem();
        item.container = root.findViewById(R.id.debug_version_container);
        item.checkBox = (RadioButton) root.findViewById(R.id.debug_version_checkBox);
        item.noteView = root.findViewById(R.id.debug_version_note);
        item.versionType = 0;
        return item;
    }
    
    protected VersionItem createLocalItem(View root) {
        VersionItem item = new VersionItem();
        item.container = root.findViewById(R.id.local_version_container);
        item.checkBox = (RadioButton) root.findViewById(R.id.local_version_checkBox);
        item.noteView = root.findViewById(R.id.local_version_note);
        item.versionType = 2;
        return item;
    }

    protected VersionChecker createChecker() {
        return new VersionChecker(getContext());
    }

    protected VersionItem createReleaseItem(View root) {
        VersionItem item = new VersionItem();
        item.container = root.findViewById(R.id.release_version_container);
        item.checkBox = (RadioButton) root.findViewById(R.id.release_version_checkBox);
        item.versionType = 1;
        item.noteView = root.findViewById(R.id.release_version_note);
        return item;
    }
    
    protected void refreshItems() {
        // Binding and preselection happen only while nothing is selected, so later refreshes keep
        // the user's choice and only re-enable the buttons.
        if (selectedItem == null) {
            VersionItem releaseItem = null;
            VersionItem debugItem = null;
            
            Iterator<VersionItem> iter = items.iterator();
            while (iter.hasNext()) {
                VersionItem item = iter.next();
                // Listeners are attached before any setChecked below, so preselection also runs
                // checkedListener and unchecks the others.
                item.checkBox.setOnCheckedChangeListener(checkedListener);
                item.noteView.setOnClickListener(releaseNoteListener);
                item.checkBox.setEnabled(true);
                if (item.versionType == 1) {
                    bindItem(item, checker.releaseInfo);
                    // The first release item that has info is preselected.
                    if (releaseItem == null && checker.releaseInfo != null) {
                        
                        selectedItem = item;
                        item.checkBox.setChecked(true);
                        releaseItem = item;
                    }
                }
                else if (item.versionType == 0){
                    // When debug and release point to the same apkUrl, the debug option is hidden
                    // as a duplicate and never becomes the fallback; this needs the release item
                    // to have been handled earlier in the loop.
                    if (releaseItem != null && checker.debugInfo != null && releaseItem.info.apkUrl.equals(checker.debugInfo.apkUrl)) {
                        item.container.setVisibility(View.GONE);
                    }
                    else {
                        if (debugItem == null && checker.debugInfo != null) {
                            debugItem = item;
                        }
                        bindItem(item, checker.debugInfo);
                    }
                }
                else if (item.versionType == 2) {
                    // The local option has no release note, so its note view only shows the cache
                    // file's path.
                    item.noteView.setOnClickListener(null);
                    item.checkBox.setTag(item);
                    item.noteView.setTag(item);
                    if (item.noteView instanceof TextView) {
                        ((TextView)item.noteView).setText(checker.cacheFile.getAbsolutePath());
                    }
                }
            }
            // With no release build, the debug build is preselected if one exists; with neither,
            // nothing is selected.
            if (releaseItem == null) {
                if (debugItem != null) {
                    selectedItem = debugItem;
                    debugItem.checkBox.setChecked(true);
                }
            }
        }
        
        // Re-enables every option, undoing the disable applied while downloading or installing.
        for (VersionItem item : items) {
            item.checkBox.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_channel_ota_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Created first because creating the local item reads checker.cacheFile.
        checker = createChecker();
        progressLayout = view.findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        statusView = (TextView) view.findViewById(R.id.status_view);
        
        checkingLayout = view.findViewById(R.id.checking_layout);
        isLatestLayout = view.findViewById(R.id.is_latest_layout);
        findNewVersionLayout = view.findViewById(R.id.find_new_version_layout);
        otaCheckingStatus = (TextView) view.findViewById(R.id.ota_checking_status);
        
        currentVersionView = (TextView) view.findViewById(R.id.find_new_version_current_version);
        currentVersionView.setText(getString(R.string.format_ota_current_version, getCurrentVersion()));
        
        VersionItem item = createReleaseItem(view);
        if (item != null) {
            items.add(item);
        }
        
        item = createDebugItem(view);
        if (item != null) {
            items.add(item);
        }
        
        if (checker.cacheFile != null) {
            item = createLocalItem(view);
            if (item != null) {
                // The local container is shown as soon as it is created, and refreshItems never
                // hides it.
                item.container.setVisibility(View.VISIBLE);
                items.add(item);
            }
        }
        
        // Inside onViewCreated, getView() returns the view inflated by onCreateView, the same one
        // passed in.
        updateButton = (Button) getView().findViewById(R.id.button_update);
        updateButton.setOnClickListener(this);
        cancelInstallButton = (Button) getView().findViewById(R.id.button_cancel_install);
        cancelInstallButton.setOnClickListener(this);
        backButton = (Button) getView().findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        retryCheckButton = (Button) getView().findViewById(R.id.button_retry_check);
        retryCheckButton.setOnClickListener(this);
        // The retry and cancel-check buttons start hidden.
        retryCheckButton.setVisibility(View.GONE);
        
        cancelCheckButton = (Button) getView().findViewById(R.id.button_cancel_check);
        cancelCheckButton.setOnClickListener(this);
        cancelCheckButton.setVisibility(View.GONE);
        // Runs last, so checking starts only once every view and item has been set up.
        initCheckState();
    }
    
    @Override
    protected void updateViewState() {
        // FIND_NEW_VERSION and INSTALL_SUCCESS are drawn fully here and return without the base
        // handling. DOWNLOADING and INSTALLING disable the options and then go on to the base
        // handling, as every other state does.
        switch (state) {
            case FIND_NEW_VERSION: {
                checkingLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.INVISIBLE);
                // These two layouts are null-checked, unlike checkingLayout and progressLayout.
                if (isLatestLayout != null) {
                    isLatestLayout.setVisibility(View.GONE);
                }
                if (findNewVersionLayout != null) {
                    findNewVersionLayout.setVisibility(View.VISIBLE);
                }
                refreshItems();
                updateButton.setText(R.string.button_ota);
                return;
            }
            case INSTALL_SUCCESS: {
                checkingLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.INVISIBLE);
                
                if (this.findNewVersionLayout != null) {
                    findNewVersionLayout.setVisibility(View.GONE);
                }
                
                if (this.isLatestLayout != null) {
                    isLatestLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            case DOWNLOADING:
            case INSTALLING:
                for (VersionItem item : items) {
                    item.checkBox.setEnabled(false);
                }
                break;
            default: {
                break;
            }
        }
        super.updateViewState();
    }
    
    @Override
    protected void doChecking() {
        DebugLog.debugPrint("QADKMultiChannelOTAFragment", "doChecking()");
        checkTask = TaskRunner.execute(new TaskRunner.TaskCallback() {
            
            @Override
            public void onRequestStart() {
            }
            
            @Override
            public Object doInBackground() {
                // Starts as an empty response, and the code below sets it to 1, 0 or -1.
                ApiResponse result = new ApiResponse();
                try {
                    DebugLog.debugPrint("QADKMultiChannelOTAFragment", "doChecking doInBackground " + checker.getUrl());
                    // The check reads the version JSON from checker's URL; an empty body, or one
                    // naming no channel (nothing published for this app), gives code 0 with a
                    // not-found message, and any exception gives code -1.
                    String json = AssetReader.readText(AssetReader.open(checker.getUrl(), null));
                    if (!TextUtils.isEmpty(json)) {
                        checker.parseResponse(json);
                    }
                    // Success needs a non-empty body and at least one parsed channel; a body that
                    // yields only debugInfo still counts.
                    if (!TextUtils.isEmpty(json) && (checker.releaseInfo != null || checker.debugInfo != null)) {
                        result.code = 1;
                    }
                    else {
                        result.code = 0;
                        result.message = getString(R.string.ota_status_not_found);
                    }
                    
                }
                catch (Exception e) {
                    e.printStackTrace();
                    result.code = -1;
                    result.message = MainHandler.getInstance().getErrorMessage(e);
                }
                return result;
            }
            
            @Override
            public void onPreExecute() {
            }
            
            @Override
            public void onPostExecute(Object result) {
                // Results that arrive after the fragment is detached are dropped, so no view or
                // resource is touched then. Success or failure is judged by isSuccess, and on
                // failure the not-found or error message is passed on.
                if (isAdded() && result instanceof ApiResponse) {
                    ApiResponse opResult = (ApiResponse) result;
                    if (opResult.isSuccess()) {
                        onCheckSuccess();
                    }
                    else {
                        onCheckFailed(opResult.message);
                    }
                }
            }
        });
    }
}
