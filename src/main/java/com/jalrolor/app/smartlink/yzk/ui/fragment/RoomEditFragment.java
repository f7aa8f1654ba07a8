/*
 * Lets the user create or edit a room: a name, a floor and an icon picked from a grid of sample
 * icons, or from a photo the user uploads. The icon grid comes from a one-hour cache in
 * preferences or from a gateway request, and always ends with an "add" cell that opens the photo
 * picker. Tapping a sample animates a floating copy of its thumbnail into the preview, and
 * selection is tracked by the shared selectedIndex field. On confirm, the fields are sent to the
 * gateway. A successful reply updates the controller's room and device lists and posts a
 * DeviceChangeEvent.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import account.Account;
import account.AccountManager;
import app.common.toast.SmartLinkApplication;
import app.command.ControllerManager;
import app.command.GatewayRequestHelper;
import dialog.DialogHelper;
import app.address.AddressInfo;
import app.address.DeviceBase;
import event.DeviceChangeEvent;
import app.ui.holder.PhotoViewHolder;
import app.device.command.DeviceControllerObject;
import app.device.command.RoomObject;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.PreferenceHelper;
import app.util.RequestHelper;

import androidx.annotation.NonNull;
import androidx.transition.ChangeBounds;
import androidx.transition.ChangeImageTransform;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.AbstractTaskProgressDialogFragment;
import com.melritor.app.kit.ui.fragment.PhotoTaskProgressDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKSupportCapturePhotoBDLocationFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomEditFragment extends QADKSupportCapturePhotoBDLocationFragment implements View.OnClickListener{
    /**
     * Parent of flyingIcon; TransitionManager animates layout changes inside it during the icon
     * flight.
     */
    private ViewGroup transitionContainer;
    private CachedAspectRatioImageView iconPreview, flyingIcon;
    private EditText nameInput, floorInput;
    private QADKRecyclerView sampleList;
    /**
     * Room being edited; stays a blank object when no JSON query was passed, and its recordId then
     * decides add versus change.
     */
    private RoomObject room = new RoomObject();
    Account account = null;

    /**
     * 添加项,需要最后追加到列表
     */
    private RoomObject addItem = new RoomObject();
    private SampleAdapter adapter = new SampleAdapter();
    /**
     * Adapter position of the chosen icon, read by the adapter when binding check marks and by
     * onClick to pick the icon that gets submitted.
     */
    private int selectedIndex = 0;

    /**
     * args must be non-null; the caller's title is kept if present, and the class name tells the
     * host activity which fragment to create.
     */
    public static void launch(Context context, Bundle args) {
        if (!args.containsKey("Intents:extra_title")) {
            args.putString("Intents:extra_title", context.getString(R.string.msg_add_room));
        }
        args.putString("extra_className", RoomEditFragment.class.getName());
        FragmentHostActivity.startFragment(context, args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = AccountManager.getInstance().getCurrentAccount();
        // An empty or missing query leaves room as a fresh object, which is the add case.
        String queryAsString = getArguments().getString("Intents:extra_json_query", "");
        if (!TextUtils.isEmpty(queryAsString)) {
            room.initFromJson(queryAsString);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iconPreview = (CachedAspectRatioImageView) view.findViewById(R.id.preview_icon);
        transitionContainer = (ViewGroup)view.findViewById(R.id.transition_container);
        flyingIcon = (CachedAspectRatioImageView)view.findViewById(R.id.icon);
        view.findViewById(R.id.ok).setOnClickListener(this);
        sampleList = (QADKRecyclerView)view.findViewById(R.id.sample_list);



        // Single taps either open the photo picker or change the selected sample; long presses are
        // ignored.
        sampleList.addOnItemTouchListener(new QADKRecyclerView.GestureItemTouchListener(sampleList){

            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                int postion = viewHolder.getAdapterPosition();
                // NO_POSITION is reported for a holder whose item is being removed or rebound, so
                // the tap is dropped.
                if (postion == RecyclerView.NO_POSITION) {
                    return;
                }

                //最后一项为添加图标
                if (postion == adapter.getItemCount() - 1) {
                    // Action mode 1 is checked again in onPhotoResult, so the uploaded icon is
                    // only inserted for taps that came from here.
                    choosePhoto(getContext(), 1);
                } else if(adapter.selectPosition(postion)) {
                    SampleViewHolder holder = (SampleViewHolder)viewHolder;
                    // selectPosition returns false for the item that is already selected, so
                    // tapping it again starts no animation.
                    startIconFlight(holder.thumbnail, iconPreview);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {

            }
        });
        sampleList.setupLayout(RecyclerView.VERTICAL, 3, R.anim.layout_animation_from_bottom, 5, 5, Color.WHITE);
        sampleList.setAdapter(adapter);

        nameInput = (EditText)view.findViewById(R.id.room_name);
        floorInput = (EditText)view.findViewById(R.id.room_floor);
        floorInput.setText(room.floor);
        nameInput.setText(room.name);
        // The preview shows the room's own icon first; loadSampleList replaces it with the
        // selected sample's icon.
        if (!TextUtils.isEmpty(room.icon)) {
            iconPreview.loadUrl(room.icon);
        }
        loadSampleList();
    }

    /**
     * Places flyingIcon over the tapped thumbnail, then, one posted step later, changes its layout
     * to the preview's size and position inside a delayed transition, so ChangeBounds and
     * ChangeImageTransform animate between the two. The cast on flyingIcon's layout params
     * requires its parent to be a FrameLayout.
     */
    private void startIconFlight(CachedAspectRatioImageView cachedAspectRatioImageView, final  View endView) {
        final TransitionSet set = new TransitionSet();
        set.addTransition(new ChangeBounds());
        set.addTransition(new ChangeImageTransform());
        final CachedAspectRatioImageView finalImageView = cachedAspectRatioImageView;
        set.addListener(new Transition.TransitionListener(){

            @Override
            public void onTransitionStart(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionCancel(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                // At the end the floating copy is hidden and the preview itself shows the chosen
                // URL, so the preview only changes once the flight lands.
                flyingIcon.setVisibility(View.GONE);
                iconPreview.loadUrl(finalImageView.url);

            }

            @Override
            public void onTransitionPause(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionResume(@NonNull Transition transition) {

            }
        });
        int[] location = new int[2];
        cachedAspectRatioImageView.getLocationOnScreen(location);
        int[] locationInActivity = new int[2];
        endView.getLocationOnScreen(locationInActivity);
        // The start state copies the thumbnail's size and on-screen x.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) flyingIcon.getLayoutParams();
        layoutParams.width = cachedAspectRatioImageView.getWidth();
        layoutParams.height = cachedAspectRatioImageView.getHeight();
        layoutParams.leftMargin = location[0];
        // The top margin is measured from the preview's top, not the screen. Example: a thumbnail
        // at screen y 900 and a preview at y 300 give a start margin of 600, and the end state
        // animates it to 0.
        layoutParams.topMargin = location[1] - locationInActivity[1];
        flyingIcon.loadUrl(cachedAspectRatioImageView.url);
        flyingIcon.setVisibility(View.VISIBLE);
        flyingIcon.setLayoutParams(layoutParams);

        // Posting lets the start layout be applied first; beginDelayedTransition then captures
        // that state, and the change made right after it becomes the animated end state.
        SmartLinkApplication.current().post(new Runnable(){

            @Override
            public void run() {
                TransitionManager.beginDelayedTransition(transitionContainer, set);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) flyingIcon.getLayoutParams();
                layoutParams.width = endView.getWidth();
                layoutParams.height = endView.getHeight();
                layoutParams.leftMargin = locationInActivity[0];
                // A top margin of 0 is the preview's row, because the start margin was taken
                // relative to the preview's top.
                layoutParams.topMargin = 0;
                flyingIcon.setLayoutParams(layoutParams);
            }

        });
    }

    /**
     * Called after the picker returns. The image is uploaded in a progress dialog, and on success
     * its URL becomes a new sample icon.
     */
    @Override
    protected void onPhotoResult(final int actionMode) {
        Bundle args = new Bundle();
        String takeOrPickupPhotoFrom = getPhotoSource();
        // An empty source means no image was taken or picked, so no upload dialog is shown.
        if (TextUtils.isEmpty(takeOrPickupPhotoFrom)) {
            //没有有效图片，不做任何处理
            return;
        }
        args.putString("extra_image_source", takeOrPickupPhotoFrom);
        // The image source and a 720 by 1280 size are handed to the upload dialog fragment through
        // its arguments.
        args.putInt("extra_image_width", 720);
        args.putInt("extra_image_height", 1280);
        PhotoTaskProgressDialogFragment dialog = PhotoTaskProgressDialogFragment.newInstance(args);
        dialog.setResultListener(new AbstractTaskProgressDialogFragment.ResultListener() {
            @Override
            public void onResult(ApiResponse response) {
                if(response.isSuccess() && !TextUtils.isEmpty(response.data.optString("url"))) {
                    //成功
                    if (1 == actionMode) {
                        RoomObject room = new RoomObject();
                        room.icon = response.data.optString("url");
                        // Inserting at getItemCount() minus 1 keeps the add cell last. Example:
                        // with 5 items, the new icon goes to index 4 and the add cell moves to 5.
                        // The selection does not move to the new icon.
                        adapter.insertItem(adapter.getItemCount()-1, room);
                    }
                    // finishPhotoTask runs only on success, so a failed upload only shows the
                    // error dialog.
                    finishPhotoTask();
                } else {
                    //失败
                    DialogHelper.showError(getActivity(), response.message);
                }
            }
        });
        dialog.setCancelable(true);
        dialog.setMessage3(getString(R.string.msg_uploading_icon_from_camera));
        dialog.show(getChildFragmentManager(), getClass().getName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // The add cell is never selected by a tap, so this reads a sample icon, or the room's
            // own icon when it was placed first. An empty icon makes the tap do nothing.
            final String currentIcon = ((RoomObject) adapter.getItem(selectedIndex)).icon;
            if (TextUtils.isEmpty(currentIcon)) {
                return;
            }

            final String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            final String floor = floorInput.getText().toString().trim();
            if (TextUtils.isEmpty(floor)) {
                return;
            }
            // A hyphen in the name or floor is rejected with an alert. Empty fields above return
            // silently.
            if (floor.contains("-") || name.contains("-")) {
                SmartLinkApplication.current().showAlert(getActivity(), getString(R.string.msg_invalid_name_keyword));
                return;
            }

            try {
                JSONObject queryObject = new JSONObject();
                queryObject.put("method", "xygj.room.add");
                JSONObject queryPara = new JSONObject();
                queryPara.put("uid", account.uid);
                queryPara.put("pwd", account.pwd);
                queryPara.put("home_id", AddressInfo.current.homeId);
                // record_id identifies the room being edited. A new room sends whatever id the
                // blank object holds, and the reply handler uses recordId greater than 0 to tell
                // an edit from an add.
                queryPara.put("record_id", room.recordId);
                queryPara.put("name",name);
                queryPara.put("floor",floor);
                queryPara.put("Icon",currentIcon);
                queryObject.put("para", queryPara);

                DebugLog.debugPrint("RoomEditFragment", "addOrUpdateRoomObject room queryObject "+queryObject.optString("method"));
                // Dialog id 10008 is shown here and dismissed in onComplete, so each request keeps
                // it up until the gateway answers.
                showDialog(10008);
                GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {
                    @Override
                    public void onComplete(ApiResponse apiResponse) {
                        dismissDialog(10008);
                        if (apiResponse.isSuccess()) {
                            // The screen closes only on success; on failure it stays open with the
                            // error, so the user can retry.
                            getActivity().finish();
                            SmartLinkApplication.current().showToast(apiResponse.message);
                        } else {
                            DialogHelper.showError(getActivity(), apiResponse.message);
                        }
                    }

                    @Override
                    public void onResult(ApiResponse apiResponse) {
                        if (apiResponse.isSuccess()) {

                            try {
                                RoomObject room = DeviceBase.fromJsonChecked(RoomObject.class, apiResponse.data.getJSONObject("room"));
                                ContentResolver cr = getContext().getContentResolver();

                                ControllerManager.getInstance().addOrUpdateRoomObject(room);
                                // Only an existing room whose full name changed goes through the
                                // device rebuild. A plain add, or an edit that keeps the same
                                // name, only updates the room object.
                                if (RoomEditFragment.this.room.recordId > 0 && !RoomEditFragment.this.room.getFullName().equals(room.getFullName())) {
                                    //表示是修改房间名称
                                    //清理旧的房间下的设备
                                    DebugLog.debugPrint("RoomEditFragment", "addOrUpdateRoomObject step 1, delete old room devices ");
                                    // Iterates over a copy, because
                                    // removeSmartDeviceControllerObject changes the controller's
                                    // own device list during the loop.
                                    List<DeviceControllerObject> deviceControllerObjects = ControllerManager.getInstance().getAllDevicesCopy();
                                    for( DeviceControllerObject device : deviceControllerObjects) {
                                        // Devices are matched by the old room's full name, still
                                        // held in the fragment's room field, because the reply
                                        // room already carries the new name.
                                        if (device.getBxkLabel().equals(RoomEditFragment.this.room.getFullName())) {
                                            DebugLog.debugPrint("RoomEditFragment", "commit room delete old room device " + device.getDisplayName());
                                            ControllerManager.getInstance().removeSmartDeviceControllerObject(device);
                                        }
                                    }
                                    //添加新的房间下的设备
                                    DebugLog.debugPrint("RoomEditFragment", "addOrUpdateRoomObject step 2, add new room devices ");
                                    // The reply's devices array is parsed into the content
                                    // resolver for the current account, and reInitDeviceObjects
                                    // then rebuilds the in-memory device list from it.
                                    LoginOrUpdateAccountDialog.parseDevices(cr, apiResponse.data.optJSONArray("devices"), account);
                                    //重新整理设备清单
                                    ControllerManager.getInstance().reInitDeviceObjects(account);
                                }
                                DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                                deviceChangeEvent.data = room;
                                // Listeners tell an edit from an add by event id. data always
                                // carries the room returned by the gateway.
                                if (RoomEditFragment.this.room.recordId > 0) {
                                    deviceChangeEvent.eventId = R.id.event_room_changed;

                                } else {
                                    deviceChangeEvent.eventId = R.id.event_room_add;
                                }
                                org.greenrobot.eventbus.EventBus.getDefault().post(deviceChangeEvent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the grid and picks selectedIndex. A cached reply younger than one hour is parsed right
     * away. Otherwise the gateway is asked: onResult filters and caches the reply and stores the
     * list in apiResponse.result, and onComplete reads it back, so onComplete depends on onResult
     * having run first.
     */
    private void loadSampleList() {
        SharedPreferences sp = PreferenceHelper.getInstance().firstLaunchPrefs;
        String responseData = sp.getString("room_sample_list_data_2", "");

        // A missing time reads as -1, so the difference to now is huge and the cache is skipped.
        long lastLoadTime = sp.getLong("room_sample_list_time_2", -1);
        long currentTime = new Date().getTime();
        List<RoomObject> sampleList;
        // Math.abs also accepts a stored time up to one hour in the future. Example: a cache saved
        // 30 minutes ago gives 1800000 ms, within 3600000, so it is reused if its data is
        // non-empty.
        if (Math.abs(currentTime-lastLoadTime) <= 3600000L && !TextUtils.isEmpty(responseData)) {
            //加载缓存
            ApiResponse response = ApiResponse.parse(responseData);
            // Icons are matched to room.icon while walking the parsed samples.
            sampleList = DeviceBase.parseList(RoomObject.class, response.dataArray);
            List<RoomObject> _requestList = new ArrayList<>(sampleList.size());
            int count = 0, currenSelectIndex = -1;
            for (RoomObject object : sampleList) {
                if (!TextUtils.isEmpty(object.icon)) {
                    _requestList.add(object);
                }
                if (room.icon.equals(object.icon)) {
                    currenSelectIndex = count;
                }
                count++;
            }
            // Selection defaults to 0. When the room has an icon that matches no sample, the room
            // is put first, so index 0 selects its own icon.
            selectedIndex = 0;
            if (currenSelectIndex != -1) {
                selectedIndex = currenSelectIndex;
            } else if (!TextUtils.isEmpty(room.icon)) {
                sampleList.add(0, room);
            }
            //添加一项
            sampleList.add(addItem);
            // The adapter gets the full sample list plus the add cell, and the preview shows
            // whichever item selectedIndex points at.
            adapter.replaceItems(sampleList);
            iconPreview.loadUrl(adapter.getItem(selectedIndex).icon);
        } else {
            try {
                JSONObject queryObject = new JSONObject();
                queryObject.put("method", "xygj.room.sample.list");
                JSONObject queryPara = new JSONObject();
                queryPara.put("uid", account.uid);
                queryPara.put("pwd", account.pwd);
                queryObject.put("para", queryPara);

                DebugLog.debugPrint("RoomEditFragment", "doInBackground queryObject "+queryObject.optString("method"));
                // Same dialog id as the save request, dismissed when the sample request completes.
                showDialog(10008);
                // The first argument is true here but false for the save request; its effect lies
                // in GatewayRequestHelper.
                GatewayRequestHelper.requestAsync(true, queryObject, new RequestHelper.RequestCallback(){
                    @Override
                    public void onComplete(ApiResponse apiResponse) {
                        dismissDialog(10008);
                        if (apiResponse.isSuccess()) {
                            // payload holds _requestList: only samples with an icon, the prepended
                            // room when its icon is not among them, plus the add cell.
                            List<RoomObject> sampleList = (List<RoomObject> )apiResponse.result;
                            adapter.replaceItems(sampleList);
                            iconPreview.loadUrl(adapter.getItem(selectedIndex).icon);
                        } else {
                            DialogHelper.showError(getActivity(), apiResponse.message);
                        }
                    }

                    @Override
                    public void onResult(ApiResponse apiResponse) {
                        // The cache is written only for a successful reply, storing the raw body
                        // together with the current time.
                        if (apiResponse.isSuccess()) {
                            //缓存数据
                            PreferenceHelper.getInstance().firstLaunchPrefs.edit().putLong("room_sample_list_time_2", new Date().getTime())
                                    .putString("room_sample_list_data_2", apiResponse.body)
                                    .commit();
                            List<RoomObject> sampleList = DeviceBase.parseList(RoomObject.class, apiResponse.dataArray);
                            List<RoomObject> _requestList = new ArrayList<>(sampleList.size());
                            int count = 0, currenSelectIndex = -1;
                            for (RoomObject object : sampleList) {
                                if (!TextUtils.isEmpty(object.icon)) {
                                    _requestList.add(object);
                                }
                                // Index taken within the filtered list. Example: samples A (icon
                                // a), B (no icon), C (icon c) and room.icon c give the list [A, C]
                                // and index 1.
                                if (!TextUtils.isEmpty(object.icon) && room.icon.equals(object.icon)) {
                                    currenSelectIndex = _requestList.size() - 1;
                                }
                                count++;
                            }
                            selectedIndex = 0;
                            if (currenSelectIndex != -1) {
                                selectedIndex = currenSelectIndex;
                            } else if (!TextUtils.isEmpty(room.icon)) {
                                _requestList.add(0, room);
                            }
                            //添加一项
                            _requestList.add(addItem);
                            // The built list is handed to onComplete through the response object
                            // rather than through a field.
                            apiResponse.result = _requestList;
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds RoomObject icons into the grid, and owns the selection change through selectPosition.
     */
    private class SampleAdapter extends RecyclerBaseAdapter<RoomObject> {

        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SampleViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_item_sample_thumbnail, parent, false));
        }

        @Override
        public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            SampleViewHolder sampleViewHolder = (SampleViewHolder)holder;
            // Every bind sets the check mark from selectedIndex, so a rebind is enough to move it.
            sampleViewHolder.setCheckVisible(selectedIndex == position);
        }

        /**
         * 点击的时候才可以选中
         */
        public boolean selectPosition(int position) {
            // Returns true only when the selection actually changed.
            if (selectedIndex != position){
                //选中项发生了变化
                int oldIndex = selectedIndex;
                selectedIndex = position;
                // Both the old and the new rows are notified, so the old check mark is cleared and
                // the new one drawn.
                if (oldIndex != RecyclerView.NO_POSITION) {
                    notifyItemChanged(oldIndex);
                }
                if (selectedIndex != RecyclerView.NO_POSITION) {
                    notifyItemChanged(selectedIndex);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * The thumbnail view used here comes from PhotoViewHolder.
     */
    private class SampleViewHolder extends PhotoViewHolder {
        private ImageView checkMark;
        private ImageView emptyIcon;
        public SampleViewHolder(View itemView) {
            super(itemView);
            checkMark = (ImageView)itemView.findViewById(R.id.check);
            emptyIcon = (ImageView)itemView.findViewById(R.id.thumb_default);
        }

        @Override
        public void bind(RoomObject data) {
            // An item with no icon shows the default image. INVISIBLE keeps the thumbnail's space
            // in the layout, so cell size does not change.
            if (TextUtils.isEmpty(data.icon)) {
                //大图标
                emptyIcon.setVisibility(View.VISIBLE);
                thumbnail.setVisibility(View.INVISIBLE);
            } else {
                emptyIcon.setVisibility(View.INVISIBLE);
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.loadUrl(data.icon);
            }
        }

        public void setCheckVisible(boolean visible) {
            // GONE removes the mark from layout entirely, unlike the INVISIBLE used for the
            // thumbnail.
            checkMark.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
