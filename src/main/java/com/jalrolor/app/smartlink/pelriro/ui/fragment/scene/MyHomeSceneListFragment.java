/*
 * Shows the current home's scenes that have no label, loading them from the gateway and caching
 * them in the local content store. onStart calls refresh when the list is empty or the
 * first-launch flag under cacheKey still reads true. loadInBackground fetches and saves the scenes
 * and then writes that flag false; onLoadResult filters them through updateSceneList and posts the
 * full list on EventBus. onDataChanged rebuilds the list from the local store instead of the
 * network. The options menu opens the scene editor or swaps in an all-rooms RoomSceneListFragment.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.scene;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.PreferenceHelper;
import app.device.command.SceneRecord;
import app.address.AddressInfo;
import app.address.ColumnNames;
import app.address.DeviceBase;
import app.common.toast.SmartLinkApplication;
import app.device.edit.GatewayRequestHelper;
import account.AccountInfo;
import account.AccountManager;
import event.DeviceChangeEvent;
import dialog.DialogHelper;
import org.greenrobot.eventbus.EventBus;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class MyHomeSceneListFragment extends AbstractPelriRoSceneListFragment {
    /**
     * Preference key for the first-launch flag. While it reads true (its default when never
     * written), onStart forces a refresh, and a successful load writes false.
     */
    protected String cacheKey = "MyHomeSceneListFragment_ihome";

    /**
     * A null args gets a fresh Bundle. The title is only defaulted when the caller gave none, but
     * the class name and theme are always overwritten, so the host activity always builds this
     * fragment with this theme.
     */
    public static void launch(Context context, Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        if (!args.containsKey("Intents:extra_title")) {
            args.putString("Intents:extra_title", context.getString(R.string.title_iclick_scene_list));
        }
        args.putString("extra_className", MyHomeSceneListFragment.class.getName());
        args.putInt("Intents:extra_theme", R.style.iCLICK_Home);
        FragmentHostActivity.start(context, args);
    }

    @Override
    protected void updateSceneList(List<SceneRecord> data) {
        List<SceneRecord> tmp = new ArrayList<SceneRecord>(data.size());
        for(SceneRecord sceneRecord : data) {
            if (TextUtils.isEmpty(sceneRecord.label)) {
                tmp.add(sceneRecord);
            }
        }
        super.updateSceneList(tmp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.iclick_scene_list;
    }
    

    @Override
    protected void onLoadResult(Object data) {
        // A result that is not an ApiResponse is ignored. A failure shows the response message,
        // including the one set in loadInBackground's catch block.
        if (data instanceof ApiResponse) {
            ApiResponse apiResponse = (ApiResponse) data;
            if (apiResponse.isSuccess()) {
                recyclerView.scheduleLayoutAnimation();
                List<SceneRecord> list = (List<SceneRecord>) apiResponse.result;
                updateSceneList(list);
                // The event carries the unfiltered list from the response, labelled scenes
                // included, not only what this view shows.
                DeviceChangeEvent event = new DeviceChangeEvent();
                event.eventId = R.id.model_refresh_iclick_ihome_scene_list;
                event.data = list;
                EventBus.getDefault().post(event);
            } else {
                DialogHelper.showMessage(getActivity(), apiResponse.message);
            }
        }
    }

    @Override
    protected Object loadInBackground() {
        ApiResponse apiResponse = new ApiResponse();
        try {
            AccountInfo account = AccountManager.getInstance().getCurrentAccount();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", account.uid);
            jsonObject.put("pwd", account.pwd);
            jsonObject.put("home_id", HomeManagerFragment.getCurrentHomeId());

            apiResponse = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.scene.getihome", jsonObject));
            if (apiResponse.isSuccess()) {
                ContentValues values = new ContentValues();
                List<SceneRecord> list = DeviceBase.parseList(SceneRecord.class, apiResponse.body);

                // The column at index 10 is set to the account uid for every saved row, tying the
                // cached scenes to this account.
                values.put(ColumnNames.columns[10], account.uid);
                DebugLog.debugPrint("MyHomeSceneListFragment", "refreshInBackground saveList " + DeviceBase.saveList(list, getContext().getContentResolver(), values));

                apiResponse.result = list;
                // Written only after parsing and saving succeed, so an exception in either leaves
                // the flag true and the next onStart retries.
                PreferenceHelper.getInstance().putFirstLaunchBoolean(cacheKey, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResponse.code = -1;
            apiResponse.message = SmartLinkApplication.current().getExceptionMessage(e);
        }
        return apiResponse;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.itemRoot) {
            // The tapped view is a row root, so its view holder yields the adapter position of the
            // scene. Any other view falls through to the base click handling.
            AbstractPelriRoSceneListFragment.SceneViewHolder sceneViewHolder = (AbstractPelriRoSceneListFragment.SceneViewHolder) recyclerView.getChildViewHolder(v);
            final SceneRecord sceneRecord = adapter.getItem(sceneViewHolder.getAdapterPosition());
            onSceneItemClick(sceneRecord);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AddressInfo.current != null) {
            // Nothing is fetched without a current address, even on first launch.
            if (adapter.getItemCount() == 0 || PreferenceHelper.getInstance().getFirstLaunchBoolean(cacheKey, true)) {
                refresh();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The add item only appears for a logged-in account. Its id is the string resource id,
        // which onOptionsItemSelected matches.
        if (AccountManager.getInstance().isLogin()) {
            MenuItem addm = menu.add(Menu.NONE, R.string.menu_add, 1, R.string.menu_add);
            addm.setIcon(R.drawable.ic_add_black_24dp);
            addm.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.menu_add) {
            // Copies this fragment's arguments, so keys added for the editor or the new fragment
            // do not change this fragment's own Bundle.
            Bundle args = new Bundle(getArguments());
            PelriRoSceneEditFragment.launch(getContext(), args);
            return true;
        } else if (item.getItemId() == R.string.menu_show_all_room_scenes) {
            Fragment fragment = new RoomSceneListFragment();
            Bundle args = new Bundle(getArguments());
            // Mode 2 makes RoomSceneListFragment list the labelled scenes of all rooms. The
            // back-stack entry lets the back button return to this list.
            args.putInt("RoomScene:extra_show_scene_mode", 2);
            fragment.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "show_home_all_rooms_scenes").addToBackStack("show_home_all_rooms_scenes").commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        DebugLog.debugPrint("MyHomeSceneListFragment", "refreshLocalList()");
        AccountInfo account = AccountManager.getInstance().getCurrentAccount();
        // Reads only the local store, passing null as the last filter, and relies on
        // updateSceneList to drop labelled scenes.
        List<SceneRecord> localData = SceneRecord.queryByDevice(getContext().getContentResolver(), account.uid,
                HomeManagerFragment.getCurrentHomeId(), null);
        updateSceneList(localData);
    }
}
