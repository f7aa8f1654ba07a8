/*
 * Shows a list of labels in a recycler view, keeps one row checked and publishes the current
 * choice to a ChooseViewModel shared through the host activity. The scene-list live data fills the
 * adapter and picks either the remembered label or a default one. Taps go through onClick, which
 * moves the check to the tapped row. A ResetEvent on the device live data clears the choice and
 * replays a click on the row that was checked before the last tap. The chosen label sits in a
 * static field, while row positions belong to each instance, and the adapter built in onCreate is
 * attached in onViewCreated.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import app.device.command.LabelProvider;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.common.toast.SmartLinkApplication;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.List;

import app.command.StudyCodeCodec;

import scene.BaseItemViewHolder;
import scene.ChooseGroup;
import scene.ChooseViewModel;
import scene.ClearEvent;
import scene.DeviceChooseWrapper;
import scene.ResetEvent;

public class SceneAndDeviceChooseKeyChooseFragment extends QADKFragment implements View.OnClickListener {
    protected QADKRecyclerView recyclerView;
    protected RecyclerBaseAdapter<LabelProvider> adapter;
    /**
     * Static, so the choice is shared by every instance of this fragment and outlives any one of
     * them; the scene-list observer finds it again with equals.
     */
    private static LabelProvider selectedItem;//全局静态保存的选择项
    /**
     * Adapter position of the checked row, or -1 when none is checked.
     */
    private int selectedPosition = -1;
    /**
     * Row that was checked before the last tap changed the choice; the reset observer clicks it
     * once more and then sets this back to -1.
     */
    private int pendingPosition = -1;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                // Only rows whose itemView carries its holder as the tag, which
                // ChooseItemViewHolder.bind sets, are handled here.
                if (view.getTag() instanceof BaseItemViewHolder) {
                    BaseItemViewHolder baseItemViewHolder = (BaseItemViewHolder) view.getTag();
                    // Compares by identity, so tapping the row that is already checked changes
                    // nothing and publishes nothing.
                    if (selectedItem == null || selectedItem != baseItemViewHolder.item) {
                        selectedItem = baseItemViewHolder.item;
                        if (selectedPosition != -1) {
                            // Rebinding the old row runs bind, which unchecks it because it no
                            // longer equals selectedItem.
                            adapter.notifyItemChanged(selectedPosition);
                            // For example, moving from row 2 to row 5 leaves pendingPosition at 2
                            // and selectedPosition at 5.
                            pendingPosition = selectedPosition;
                        }
                        selectedPosition = baseItemViewHolder.getAdapterPosition();
                        baseItemViewHolder.setChecked(true);
                        viewModel.getSceneLiveData().setValue(selectedItem);//保存选择的项目
                    }
                }
                break;
        }
    }

    private ChooseViewModel viewModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; each new view gets this same adapter in
        // onViewCreated.
        adapter = new RecyclerBaseAdapter<LabelProvider>() {
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
                // The anonymous subclass syncs the checked state on every bind, on top of the icon
                // logic in ChooseItemViewHolder.
                QADKRecyclerView.BaseViewHolder<LabelProvider> baseViewHolder = new ChooseItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.iclick_device_row_tianniu, viewGroup, false)) {
                    @Override
                    public void bind(LabelProvider label) {
                        super.bind(label);
                        // Uses equals rather than identity, so an equal label from a fresh list
                        // still shows as checked.
                        if (label.equals(selectedItem)) {
                            setChecked(true);
                        } else {
                            setChecked(false);
                        }
                    }
                };
                baseViewHolder.setClickListener(SceneAndDeviceChooseKeyChooseFragment.this);
                return baseViewHolder;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.iclick_learning_device_fragment_key_choose, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (QADKRecyclerView) view.findViewById(R.id.learning_device_key_list_container);
        recyclerView.setAdapter(adapter);
        recyclerView.initLinearLayout(1, -1, 0, Color.parseColor("#404040"));
        recyclerView.scheduleLayoutAnimation();
        // Scoped to the activity, so other fragments of the same activity share this view model;
        // it must be set before the observers below run.
        viewModel = new ViewModelProvider(requireActivity()).get(ChooseViewModel.class);

        viewModel.getDeviceLiveData().observe(getViewLifecycleOwner(), new Observer<LabelProvider>() {
            @Override
            public void onChanged(LabelProvider resetEvent) {
                // Any other value on the device live data is ignored here.
                if (resetEvent instanceof ResetEvent) {
                    selectedItem = null;//复位
                    adapter.notifyItemChanged(selectedPosition);//刷新选择的界面
                    selectedPosition = -1;//复位选择位置

                    // If a tap happened before the reset, the earlier row is clicked again through
                    // performClick, so onClick runs again and republishes that row.
                    if (pendingPosition != -1) {//重新选择
                        // Returns a holder only for a row that is laid out; when the row is off
                        // screen nothing is clicked, but pendingPosition is still cleared.
                        RecyclerView.ViewHolder pendingViewHolder = recyclerView.findViewHolderForAdapterPosition(pendingPosition);
                        //重新模拟点击事件
                        if (pendingViewHolder instanceof BaseItemViewHolder) {
                            ((BaseItemViewHolder) pendingViewHolder).itemView.performClick();
                        }
                        pendingPosition = -1;
                    }
                }
            }
        });

        viewModel.getSceneListLiveData().observe(getViewLifecycleOwner(), new Observer<List<LabelProvider>>() {
            @Override
            public void onChanged(List<LabelProvider> dataList) {
                if (dataList.size() > 0) {
                    // Cleared before the search so an index from the old list is never reused.
                    selectedPosition = -1;
                    if (selectedItem != null) {//如果已经选择了,尝试找到这个选择的
                        LabelProvider label;
                        for (int i = 0; i < dataList.size(); i++) {
                            label = dataList.get(i);
                            if (label.equals(selectedItem)) {
                                selectedPosition = i;
                                // Takes the instance from the new list so the identity check in
                                // onClick matches the adapter's items.
                                selectedItem = label;
                                break;
                            }
                        }
                    }
                    if (selectedPosition == -1) {//使用默认选择的
                        // For the list [group, a, b] this picks index 1, which is a, skipping the
                        // leading ChooseGroup; a one-element list picks index 0 even if that
                        // element is a group.
                        selectedPosition = dataList.size() > 1 && dataList.get(0) instanceof ChooseGroup ? 1 : 0;
                        selectedItem = dataList.get(selectedPosition);
                    } else {
                        //已经选择过,延迟200ms后滚动到选择的位置
                        SmartLinkApplication.current().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {//检查fragment是否还在
                                    recyclerView.scrollToPosition(selectedPosition);//滚动到选择的位置
                                }
                            }
                        }, 200l);
                    }
                    viewModel.getSceneLiveData().setValue(selectedItem);//在初始化数值的时候选择出来
                } else {
                    selectedItem = null;
                    selectedPosition = -1;
                    // An empty list publishes the ClearEvent placeholder instead of a label, so
                    // observers can tell that there is nothing to choose.
                    viewModel.getSceneLiveData().setValue(placeholderItem);//特殊对象,表示没有可选项
                }
                // Runs last so selectedItem is already settled when bind compares each label
                // against it.
                adapter.replaceItems(dataList);
            }
        });
    }

    /**
     * One instance is reused for every empty list.
     */
    private ClearEvent placeholderItem = new ClearEvent();

    /**
     * Row holder that picks an icon from the kind of label and mirrors the checked state onto that
     * icon.
     */
    private class ChooseItemViewHolder extends BaseItemViewHolder {

        public CachedAspectRatioImageView iconView;

        public ChooseItemViewHolder(View itemView) {
            super(itemView);
            iconView = (CachedAspectRatioImageView) itemView.findViewById(R.id.icon_picker);
        }

        @Override
        public void bind(LabelProvider label) {
            super.bind(label);
            // onClick reads this tag to recover the holder. The click goes to itemView because
            // the name (checkedTextView) is made non-clickable and cannot swallow it.
            itemView.setTag(this);
            itemView.setOnClickListener(ChooseItemViewHolder.this);
            checkedTextView.setOnClickListener(null);
            checkedTextView.setClickable(false);
            if (iconView != null) {
                // Hidden first so a recycled row never keeps the previous label's icon; each
                // matching branch below shows it again.
                iconView.setVisibility(View.INVISIBLE);
                if (label instanceof DeviceChooseWrapper) {
                    DeviceChooseWrapper deviceChooseWrapper = (DeviceChooseWrapper) label;
                    // The protocol type of the wrapped source picks the icon; the infrared check
                    // runs only when neither code branch matched.
                    int protocolType = StudyCodeCodec.getProtocolType(deviceChooseWrapper.source);
                    if (protocolType == 21) {
                        iconView.loadIcon(deviceChooseWrapper.source.deviceIcon);
                        iconView.setVisibility(View.VISIBLE);
                    } else if (protocolType == 4010 || protocolType == 4011) {
                        iconView.setImageResource(R.drawable.qianyin_on);
                        iconView.setVisibility(View.VISIBLE);
                    } else if (deviceChooseWrapper.source != null && deviceChooseWrapper.source.isInfraredRange()) {//红外
                        iconView.setImageResource(R.drawable.hongwai_on);
                        iconView.setVisibility(View.VISIBLE);
                    }
                } else if (label instanceof ChooseGroup) {
                    iconView.setImageResource(R.drawable.hongwai_tv);
                    iconView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void setChecked(boolean selectedState) {
            super.setChecked(selectedState);
            if (iconView != null) {
                // The selected state lets the icon's drawable reflect whether the row is checked.
                iconView.setSelected(selectedState);
            }
        }
    }
}
