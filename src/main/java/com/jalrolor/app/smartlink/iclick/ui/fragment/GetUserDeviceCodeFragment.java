/*
 * Shows, as a numbered list, the keys from the device config whose first key value carries the
 * user type and sub-type, and tests a key's study code when its row is tapped. loadKeysFromConfig
 * parses deviceConfig.ykMessage and refills the inherited allKeys list with the matching keys.
 * onCreate builds the adapter and fills it from allKeys. onViewCreated attaches that adapter to
 * the recycler view, and onFirstResume warns the user when the adapter holds no items.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import com.jalrolor.app.smartlink.R;
import app.util.DensityUtil;

import app.device.command.DeviceKey;

import app.common.toast.SmartLinkApplication;

import app.ui.holder.LabelViewHolder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 显示用户的所有可用设备对应的按键
 */
public class GetUserDeviceCodeFragment extends StudyCodeModePanelFragment implements View.OnClickListener{
    /**
     * Filled in onCreate from allKeys and shared with the recycler view in onViewCreated, so
     * onCreate must run first.
     */
    protected RecyclerBaseAdapter<DeviceKey> adapter;
    protected QADKRecyclerView recyclerView;

    /**
     * Always false, so this panel offers no search.
     */
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // An empty adapter here means allKeys held no key when onCreate handed it over, either
        // because none passed the filter below or because the config failed to parse, so a notice
        // replaces a blank list.
        if (adapter.getItemCount() == 0) {
            SmartLinkApplication.current().showNotice(getActivity(), getString(R.string.hint_yzk_get_user_device_code_none));
        }
    }

    @Override
    protected void loadKeysFromConfig() {
        try {
            // A parse failure leaves allKeys as it was before the call, because clear runs only
            // after the array parses.
            List<DeviceKey> keys = DeviceKey.fromJsonArray(new JSONArray(deviceConfig.ykMessage));
            allKeys.clear();
            for (DeviceKey key: keys) {
                // Only the first key value decides whether a key is kept; a key with an empty
                // keyValues list is skipped.
                if (key.values.size() == 0) {
                    continue;
                }
                DeviceKey.KeyValue keyValue = key.values.get(0);
                // Both type and subType of the first value must match; a key whose first value has
                // USER_TYPE but any other subType is dropped.
                if (keyValue.type == DeviceKey.USER_TYPE && keyValue.subType == DeviceKey.USER_SUB_TYPE) {
                    allKeys.add(key);
                }
            }

        } catch (JSONException e) {
            // The error is only printed, so callers get no signal that loading failed.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (adapter = new RecyclerBaseAdapter<DeviceKey>() {
            @Override
            public QADKRecyclerView.BaseViewHolder<DeviceKey> onCreateViewHolder(ViewGroup parent, int viewType) {
                return new LabelViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.holder_label, parent, false)) {

                    @Override
                    public void bindData(DeviceKey item, int position) {
                        super.bindData(item, position);
                        // Numbering is 1-based: the item at position 0 named TV shows as 1:TV.
                        label.setText(String.valueOf((position + 1)) + ":" + item.name);
                        // Each bound holder reports clicks to this fragment as its
                        // View.OnClickListener.
                        setClickListener(GetUserDeviceCodeFragment.this);
                    }
                };
            }
        }).setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(View v, int position) {
                DeviceKey deviceName = adapter.getItem(position);
                // Only keys with at least one value are passed to testStudyCode.
                if (deviceName.values.size() > 0) {
                    testStudyCode(deviceName);
                }
            }
        });

        // The adapter starts from whatever allKeys holds at creation time.
        adapter.replaceItems(allKeys);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_yzk_get_user_device_code1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (QADKRecyclerView) view.findViewById(R.id.recylerview);
        // 10 dp is converted to pixels for the screen density and used on all four sides.
        int padding = DensityUtil.dip2px(getActivity(), 10);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.initLinearLayout(1, -1, 8, -1);
        recyclerView.scheduleLayoutAnimation();
        recyclerView.setAdapter(adapter);

    }
}
