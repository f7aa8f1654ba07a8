/*
 * Shows the signed-in user's wallpaper gallery for the current home in a staggered grid, and lets
 * the user reload it, upload a photo to it or delete an item. The gallery is cached as a JSON
 * array string under "key_ScreenIdleGallery" in firstLaunchPrefs. The flag
 * "key_ScreenIdleGallery_synced" records that a non-empty list was once fetched, and onViewCreated
 * reads the cache when that flag is set and otherwise asks the server. The list, add and delete
 * requests share one pattern: onResult rewrites the cache and stores the new list in
 * response.result, and onComplete hides the progress dialog and passes that array to
 * showWallpapers. An upload starts with choosePhoto, continues in onPhotoResult, which compresses
 * the picture, and ends in uploadWallpaper.
 */
package com.jalrolor.app.smartlink.ui.fragment.wallpaper;

import app.util.ApiResponse;
import app.util.PreferenceHelper;
import app.util.RequestHelper;

import app.address.AddressInfo;

import dialog.DialogHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.AbstractTaskProgressDialogFragment;
import com.melritor.app.kit.ui.fragment.PhotoTaskProgressDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKSupportCapturePhotoBDLocationFragment;
import com.melritor.app.kit.widget.staggeredgrid.StaggeredAdapter;
import com.melritor.app.kit.widget.staggeredgrid.StaggeredRecyclerView;

import java.util.ArrayList;

import app.command.GatewayRequestHelper;
import app.command.JsonArrayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;
import grid.StaggeredItem;
import account.AccountInfo;

/**
 * Inherits the photo flow: choosePhoto, onPhotoResult and the capturedFromCamera,
 * pickedFromGallery, cameraPhotoFile and galleryPhotoUri members it uses are not declared here.
 */
public class WallpaperMainFragment extends QADKSupportCapturePhotoBDLocationFragment {
	private TextView emptyView;
	/**
	 * Grid the wallpapers are drawn in; showWallpapers replaces its whole item list on every call.
	 */
	private StaggeredRecyclerView staggeredRecyclerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wallpaper_main_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called and the reload and upload actions appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        staggeredRecyclerView = (StaggeredRecyclerView) view.findViewById(R.id.cards_recycler_view);
        // Tapping any item asks for confirmation before deleteWallpaper runs; cancel does nothing.
        staggeredRecyclerView.setOnItemClickListener(new StaggeredAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final StaggeredItem item, int position) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.wallpaper_delete_confirm_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteWallpaper(item);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
        emptyView = (TextView)view.findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);
        
        // When not signed in, only a message is shown and the grid stays empty, since every
        // request is built from the account's uid and pwd.
        if (AccountManager.getInstance().isLoggedIn()) {
            // Only a successful fetch with at least one record sets the synced flag, so until then
            // each view creation fetches from the server again.
            if (!PreferenceHelper.getInstance().firstLaunchPrefs.getBoolean("key_ScreenIdleGallery_synced", false)) {
                loadWallpapers();
            } else {
                String jsonString = PreferenceHelper.getInstance().firstLaunchPrefs
                        .getString("key_ScreenIdleGallery", "");
                // An empty cached string leaves the grid empty; a string that is not a JSON array
                // is logged and also leaves it empty.
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONArray jsonArray = new JSONArray(jsonString);
                        showWallpapers(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            DialogHelper.showMessage(getContext(), getString(R.string.account_login_toast));
        }

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The string resource ids double as menu item ids, which onOptionsItemSelected compares
		// against; the order argument puts reload before upload.
		MenuItem menuItem = menu.add(0, R.string.reload, 0, R.string.reload);
		MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem menuItem2 = menu.add(0, R.string.upload_image, 1, R.string.upload_image);
		MenuItemCompat.setShowAsAction(menuItem2, MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.reload) {
			loadWallpapers();
			return true;
        } else if (item.getItemId() == R.string.upload_image) {
        	// The result comes back through onPhotoResult; 1000 is the request code passed along
        	// with it.
        	choosePhoto(getContext(), 1000);
        	return true;
        }
		return super.onOptionsItemSelected(item);
	}

    /**
     * Sends the picture data handed over by onPhotoResult to the gallery add call and, on success,
     * puts the returned entry at the head of the cached list. Example: a cache of [A, B] and
     * response.data N become [N, A, B], which is saved and shown. If the cache cannot be parsed,
     * it is replaced by a list that holds only N.
     */
    private void uploadWallpaper(String base64Image) {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("uid", accountInfo.uid);
            paramsJson.put("pwd", accountInfo.pwd);
            paramsJson.put("home_id", AddressInfo.current.homeId);
            paramsJson.put("data", base64Image);

            // The same id 10008 is passed to dismissDialog in onComplete, which closes the dialog
            // whether the call succeeded or not.
            showDialog(10008);
            GatewayRequestHelper
                    .requestAsync(false,
                            GatewayRequestHelper.buildRequest("app.user.gallery.wallpaper.add", paramsJson),
                            new RequestHelper.RequestCallback() {
                                @Override
                                public void onComplete(ApiResponse response) {
                                    dismissDialog(10008);
                                    if (response.isSuccess()) {
                                        // Redraws only when response.result is a JSONArray, as
                                        // onResult makes it on success; otherwise the grid keeps
                                        // its current items.
                                        if (response.result instanceof JSONArray) {
                                            showWallpapers((JSONArray) response.result);
                                        }
                                    } else {
                                        DialogHelper.showMessage(getContext(), response.message);
                                    }
                                }

                                @Override
                                public void onResult(ApiResponse response) {
                                    if (response.isSuccess()) {
                                        JSONArray newList = new JSONArray();
                                        String jsonString0 = PreferenceHelper.getInstance().firstLaunchPrefs
                                                .getString("key_ScreenIdleGallery", "");
                                        if (!TextUtils.isEmpty(jsonString0)) {
                                            try {
                                                newList = new JSONArray(jsonString0);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        newList = JsonArrayUtils.prepend(newList, response.data);
                                        // commit() writes the preference to storage synchronously,
                                        // so the saved list and response.result hold the same
                                        // array.
                                        PreferenceHelper.getInstance().firstLaunchPrefs.edit()
                                                .putString("key_ScreenIdleGallery", newList.toString())
                                                .commit();
                                        response.result = newList;
                                    }
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one wallpaper by its recordId, sent as a one-element record_ids array. On success,
     * the first cached entry whose record_id equals item.recordId is removed: removing id 7 from
     * [{5}, {7}, {9}] leaves [{5}, {9}].
     */
    private void deleteWallpaper(final StaggeredItem item) {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("uid", accountInfo.uid);
            paramsJson.put("pwd", accountInfo.pwd);
            paramsJson.put("home_id", AddressInfo.current.homeId);
            JSONArray recordIds = new JSONArray();
            recordIds.put(item.recordId);

            paramsJson.put("record_ids", recordIds);

            showDialog(10008);
            GatewayRequestHelper
                    .requestAsync(false,
                            GatewayRequestHelper.buildRequest("app.user.gallery.wallpaper.delete", paramsJson),
                            new RequestHelper.RequestCallback() {
                                @Override
                                public void onComplete(ApiResponse response) {
                                    dismissDialog(10008);
                                    if (response.isSuccess()) {
                                        if (response.result instanceof JSONArray) {
                                            showWallpapers((JSONArray) response.result);
                                        }
                                    } else {
                                        DialogHelper.showMessage(getContext(), response.message);
                                    }
                                }

                                @Override
                                public void onResult(ApiResponse response) {
                                    if (response.isSuccess()) {
                                        JSONArray newList = new JSONArray();
                                        String jsonString0 = PreferenceHelper.getInstance().firstLaunchPrefs
                                                .getString("key_ScreenIdleGallery", "");
                                        // If the cache is empty, cannot be parsed or has no
                                        // matching record_id, the cache is left untouched and
                                        // response.result is not set here.
                                        if (!TextUtils.isEmpty(jsonString0)) {
                                            try {
                                                JSONArray jsonArray0 = new JSONArray(jsonString0);
                                                int deleteItemIndex = -1;
                                                for (int i = 0, cnt = jsonArray0.length(); i < cnt; i++) {
                                                    // getLong throws JSONException for an entry without
                                                    // record_id, which ends the search and leaves the
                                                    // cache as it was.
                                                    if (jsonArray0.getJSONObject(i).getLong("record_id") == item.recordId) {
                                                        deleteItemIndex = i;
                                                        break;
                                                    }
                                                }
                                                if (deleteItemIndex != -1) {
                                                    newList = JsonArrayUtils.removeAt(jsonArray0, deleteItemIndex);
                                                    PreferenceHelper.getInstance().firstLaunchPrefs.edit()
                                                            .putString("key_ScreenIdleGallery", newList.toString())
                                                            .commit();
                                                    response.result = newList;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the full list from the server and replaces the cache with it; called when no synced
     * list is cached and by the reload action.
     */
    private void loadWallpapers() {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("uid", accountInfo.uid);
            paramsJson.put("pwd", accountInfo.pwd);
            paramsJson.put("home_id", AddressInfo.current.homeId);

            showDialog(10008);
            GatewayRequestHelper
                    .requestAsync(true,
                            GatewayRequestHelper.buildRequest("app.user.gallery.wallpaper.list", paramsJson),
                            new RequestHelper.RequestCallback() {
                                @Override
                                public void onComplete(ApiResponse response) {
                                    dismissDialog(10008);
                                    if (response.isSuccess()) {
                                        if (response.result instanceof JSONArray) {
                                            showWallpapers((JSONArray) response.result);
                                        }
                                    } else {
                                        DialogHelper.showMessage(getContext(), response.message);
                                    }
                                }

                                @Override
                                public void onResult(ApiResponse response) {
                                    if (response.isSuccess()) {
                                        // An empty list is neither cached nor marked as synced;
                                        // instead the code and message are rewritten to -1 and the
                                        // no-records text.
                                        if (response.dataArray.length() > 0) {
                                            PreferenceHelper.getInstance().firstLaunchPrefs.edit()
                                                    .putBoolean("key_ScreenIdleGallery_synced", true)
                                                    .putString("key_ScreenIdleGallery", response.dataArray.toString())
                                                    .commit();
                                            response.result = response.dataArray;
                                        } else {
                                            response.code = -1;
                                            response.message = getString(R.string.wallpaper_no_record_msg);
                                        }
                                    }
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts each JSON object into a StaggeredItem from its path, record_id and uid fields.
     * Entries without a path are skipped, a missing record_id becomes -1, and an element that is
     * not an object is logged and skipped. The grid then gets the whole new list, so an empty
     * array clears it.
     */
    private void showWallpapers(JSONArray jsonArray) {
        int cnt = jsonArray.length();
        ArrayList<StaggeredItem> items = new ArrayList<StaggeredItem>(cnt);
        for (int i = 0; i < cnt; i++) {
            try {
                StaggeredItem item = new StaggeredItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                item.imageUrl = jsonObject.optString("path", "");
                item.recordId = jsonObject.optLong("record_id", -1);
                item.uid = jsonObject.optString("uid", "");
                if (!TextUtils.isEmpty(item.imageUrl)) {
                    items.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        staggeredRecyclerView.setItems(items);
    }

    @Override
    protected void onPhotoResult(int requestCode) {
        Bundle bundle = new Bundle();
        if (capturedFromCamera) {
            bundle.putString("extra_image_source", cameraPhotoFile.getAbsolutePath());
            capturedFromCamera = false;
        } else if (pickedFromGallery) {
            bundle.putString("extra_image_source", galleryPhotoUri.toString());
            pickedFromGallery = false;
        }
        // The picked image is compressed to 400x400 before upload. On success the helper fragment
        // hands back the uploaded picture's address in body.
        bundle.putInt("extra_image_width", 400);
        bundle.putInt("extra_image_height", 400);

        PhotoTaskProgressDialogFragment fragment = PhotoTaskProgressDialogFragment.newInstance(bundle);

        // A successful compression passes response.body to uploadWallpaper; a failure only shows
        // its message.
        fragment.setResultListener(new AbstractTaskProgressDialogFragment.ResultListener() {
            @Override
            public void onResult(ApiResponse response) {
                if (response.isSuccess()) {
                    uploadWallpaper(response.body);
                } else {
                    DialogHelper.showMessage(getActivity(), response.message);
                }
            }
        });
        fragment.setCancelable(true);
        fragment.setMessage3(getString(R.string.wallpaper_compress_image_message));
        fragment.show(getChildFragmentManager(), getClass().getName());
    }
}
