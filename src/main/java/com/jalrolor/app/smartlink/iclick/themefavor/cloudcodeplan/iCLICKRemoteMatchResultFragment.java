/*
 * Shows cloud-code match results in two tabs, AI recognition and the brand/model library. launch
 * stores a server response in the static pendingResult and opens this fragment in
 * FragmentHostActivity. onViewCreated then shows that response, or asks the server for matches
 * itself when none was passed. showMatchResult sets the tab badges and selects a tab, and the tab
 * listener builds each tab's child fragment once, caches it by position and swaps it into
 * child_content. The not-found button leads to adding the device another way, depending on the
 * StudyController state.
 */
package com.jalrolor.app.smartlink.iclick.themefavor.cloudcodeplan;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.command.GatewayRequestHelper;

import app.permission.ExpiringValue;

import app.device.edit.ICLICKAddDeviceHelper;

import app.address.DeviceBase;

import app.common.toast.SmartLinkApplication;

import account.AccountManager;

import account.AccountInfo;

import study.StudyController;

import iclick.remote.ICLickRemoteHelper;

import model.CloudCodeItem;
import cloudcode.CloudCodeDevice;
import model.ImageExtra;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalrolor.app.smartlink.iclick.AddIRACDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.FromModelLibFindCommonDeviceBrandModelListFragment;
import com.jalrolor.app.smartlink.iclick.themefavor.AppStudyRemoteNavigationFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

/**
 * iCLICK智能遥控器增加品牌型号：品牌型号另存为-搜索结果[QADKFragment]
 *
 */
public class iCLICKRemoteMatchResultFragment extends QADKFragment implements View.OnClickListener{
    private TabLayout tabLayout;
    /**
     * Child fragments keyed by tab position. Each is created on its first selection and reused
     * afterwards, and it keeps the list it was built with.
     */
    private HashMap<Integer, Fragment> fragmentCache = new HashMap<>(10);
    /**
     * Latest result given to showMatchResult. The tab listener reads its lists when it builds a
     * child fragment.
     */
    private MatchResult matchResult = null;
    
    /**
     * Holds both result lists parsed from the match reply. Either list may be null, for example
     * when only AI results come from an ExpiringValue.
     */
    public static class MatchResult {
        //从型号库找
        public List<CloudCodeDevice> modelResults;
        //AI识别
        public List<CloudCodeItem> aiResults;
        
        /**
         * Returns the size of aiResults, or 0 when it is null.
         */
        public int getModelResultCount() {
            return aiResults == null ? 0 : aiResults.size();
        }

        /**
         * Returns the size of modelResults, or 0 when it is null.
         */
        public int getAiResultCount() {
            return modelResults == null ? 0 : modelResults.size();
        }
        
        /**
         * True when either list has at least one item.
         */
        public boolean hasResults() {
            return getModelResultCount() > 0 ||
                    getAiResultCount() > 0;
        }
    }

    /**
     * Static hand-off to onViewCreated, set by launch and by a successful loadMatchResults. It is
     * shared by every instance.
     */
    public static ApiResponse pendingResult;

    /**
     * When logged in, StudyController's name always replaces any title that was given. Otherwise a
     * caller's title is kept, and the default title is used only when none was given. A null
     * bundle is replaced by a new one.
     */
    public static void launch(Context context, Bundle bundle, ApiResponse apiResponse) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        pendingResult = apiResponse;
        if (StudyController.getInstance().isLoggedIn()) {
            bundle.putString("Intents:extra_title", StudyController.getInstance().getName());
        } else {
            if (!bundle.containsKey("Intents:extra_title")) {
                bundle.putString("Intents:extra_title", context.getString(R.string.title_cloud_code_remote_image_match_result));
            }
        }
        bundle.putString("extra_className", iCLICKRemoteMatchResultFragment.class.getName());
        FragmentHostActivity.startFragment(context, bundle);
    }

    private View addDeviceButton;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Logged in with a config: typeCode "1" opens the AC quick guide, and any other type goes
        // to code testing with the study data. Otherwise the study-remote navigation screen opens.
        if (id == R.id.not_found) {
            if (StudyController.getInstance().isLoggedIn() && StudyController.getInstance().hasConfig()) {
                if (StudyController.getInstance().typeCode.equals(String.valueOf(1))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Intents:extra_title", StudyController.getInstance().title);
                    bundle.putString("extra_className", AddIRACDeviceQuickGuildFragment.class.getName());
                    FragmentHostActivity.startFragment(getActivity(), bundle);
                } else {
                    ICLICKAddDeviceHelper.goToTestCode(getActivity(), R.id.studyDevice_iCLICK, StudyController.getInstance().studyData);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("Intents:extra_title", getString(R.string.app_name));
                bundle.putString("extra_className", AppStudyRemoteNavigationFragment.class.getName());
                FragmentHostActivity.startFragment(getActivity(), bundle);
            }
        }
    }

    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            //selected
            int position = tab.getPosition();
            DebugLog.debugPrint("iCLICKRemoteMatchResultFragment","onTabSelected " + position);
            // The fragment for a position is built only once. Its extras copy this fragment's
            // arguments and are set before caching. Position 0 gets the AI list and position 1 the
            // model list, both taken from matchResult, so showMatchResult must have run before a
            // tab is selected.
            Fragment fragment = fragmentCache.get(position);
            Bundle extras = new Bundle(getArguments());
            if (fragment == null) {
                if (position == 0) {
                    iCLICKRemoteAIMatchResultFragment aiResultFragment = new iCLICKRemoteAIMatchResultFragment();
                    fragment = aiResultFragment;
                    aiResultFragment.setItems(matchResult.aiResults);
                } else if (position == 1) {
                    FromModelLibFindCommonDeviceBrandModelListFragment modelListFragment = new FromModelLibFindCommonDeviceBrandModelListFragment();
                    fragment = modelListFragment;
                    modelListFragment.setModels(matchResult.modelResults);
                }
                fragment.setArguments(extras);
                fragmentCache.put(position, fragment);
            }
            // replace is used rather than add, so only the selected tab's fragment sits in
            // child_content. The cached instance is reused on later selections.
            getChildFragmentManager().beginTransaction().replace(R.id.child_content, fragment).commit();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.themefavor_remote_image_scan_match_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addDeviceButton = view.findViewById(R.id.not_found);
        addDeviceButton.setOnClickListener(this);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        // A passed-in response is used as it is; without one, the fragment queries the server. A
        // failed response, or a result of any other type, shows nothing.
        if (pendingResult == null) {
            loadMatchResults();
        } else {
            if (pendingResult.isSuccess()) {
                if (pendingResult.result instanceof MatchResult) {
                    showMatchResult((MatchResult) pendingResult.result);
                } else if (pendingResult.result instanceof ExpiringValue) {
                    ExpiringValue expiringValue = (ExpiringValue) pendingResult.result;
                    List<CloudCodeItem> resultList = expiringValue.getList();
                    MatchResult result = new MatchResult();
                    result.aiResults = resultList;
                    showMatchResult(result);
                }
            }
        }
    }

    /**
     * Sends the same request as the image upload but without image_data: the account, the study
     * selection and, if a remote is current, its mac, template and model. The progress dialog
     * shows until onComplete runs.
     */
    protected void loadMatchResults() {
        try {
            showProgress("");
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", accountInfo.uid);
            jsonObject.put("pwd", accountInfo.pwd);

            ImageExtra imageExtra = new ImageExtra();
            imageExtra.typeCode = StudyController.getInstance().typeCode;
            imageExtra.brandId = StudyController.getInstance().brandId;
            imageExtra.modelId = StudyController.getInstance().modelId;
            jsonObject.put("image_extra", imageExtra.toJsonString());
            if (ICLickRemoteHelper.currentRemote != null) {
                jsonObject.put("iclick_mac", ICLickRemoteHelper.currentRemote.mac);
                jsonObject.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
                jsonObject.put("iCLICK_Type", ICLickRemoteHelper.parseRemoteInfo(ICLickRemoteHelper.currentRemote).model);
            }
            GatewayRequestHelper.requestAsync(false,
                    app.permission.GatewayRequestHelper.buildRequestChecked("app.cloudcode.capture.query_v7", jsonObject, false),
                    new RequestHelper.RequestCallback() {
                        @Override
                        public void onComplete(ApiResponse apiResponse) {
                            dismissProgressDialog();
                            if (apiResponse.isSuccess()) {
                                // A successful response is stored as pendingResult before its
                                // result is checked.
                                iCLICKRemoteMatchResultFragment.pendingResult = apiResponse;
                                try {
                                    MatchResult matchResult = (MatchResult) apiResponse.result;
                                    // Non-empty results are shown with no toast. Empty results, or
                                    // a failed cast, fall through to the toast with the no-match
                                    // or exception message.
                                    if (matchResult.hasResults()) {
                                        showMatchResult(matchResult);
                                        return;
                                    } else {
                                        apiResponse.message = "没有找到匹配";
                                    }
                                } catch (Exception e) {
                                    apiResponse.code = -1;
                                    apiResponse.message = SmartLinkApplication.current().getExceptionMessage(e);
                                    e.printStackTrace();
                                }
                            }
                            SmartLinkApplication.current().showToast(apiResponse.message);
                        }

                        @Override
                        public void onResult(ApiResponse apiResponse) {
                            if (apiResponse.isSuccess()) {
                                try {
                                    MatchResult matchResult = new MatchResult();
                                    // A missing ai_result.CloudCodeDevice or model_result throws,
                                    // and the catch marks the response as failed with code -1.
                                    matchResult.aiResults = DeviceBase.parseList(CloudCodeItem.class, apiResponse.data.getJSONObject("ai_result").getJSONArray("CloudCodeDevice"));
                                    matchResult.modelResults = DeviceBase.parseList(CloudCodeDevice.class, apiResponse.data.getJSONArray("model_result"));
                                    DebugLog.debugPrint("iCLICKRemoteMatchResultFragment","doInBackground resultModelList size " + matchResult.modelResults.size());
                                    apiResponse.result = matchResult;
                                } catch (Exception e) {
                                    apiResponse.code = -1;
                                    apiResponse.message = SmartLinkApplication.current().getExceptionMessage(e);
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the result for the tab listener, then sets the badges and selects a tab.
     */
    protected void showMatchResult(MatchResult matchResult) {
        this.matchResult = matchResult;
        int tabCount = tabLayout.getTabCount();
        // Tab 0's badge gets getModelResultCount, which is the size of the AI list. Tab 1's badge
        // gets getAiResultCount, which is the size of the model list. Two AI items and five models
        // give badges of 2 and 5.
        for (int i =0; i<tabCount; i++) {
            if (i == 0) {//AI识别
                tabLayout.getTabAt(i).getOrCreateBadge().setNumber(matchResult.getModelResultCount());
            } else if (i == 1) {//品牌型号库
                tabLayout.getTabAt(i).getOrCreateBadge().setNumber(matchResult.getAiResultCount());
            }
        }
        // Clearing the selection first makes the following selectTab fire onTabSelected even if
        // that tab was already selected, since reselecting a tab only calls the empty
        // onTabReselected.
        tabLayout.selectTab(null);
        // Tab 1 is chosen when modelResults is non-empty; otherwise tab 0 is chosen. With the
        // badges 2 and 5 above, tab 1 opens.
        if (matchResult.getAiResultCount() > 0) {
            tabLayout.selectTab(tabLayout.getTabAt(1));
        } else if (matchResult.getModelResultCount() > 0) {
            tabLayout.selectTab(tabLayout.getTabAt(0));
        } else {
            tabLayout.selectTab(tabLayout.getTabAt(0));
        }
    }
}
