/*
 * Loads the brand list for one category from the gateway and shows it in a refreshable list with a
 * search box. Results are kept in a static map shared by every instance, keyed by category or by a
 * subclass suffix. onCreate reads the category from the arguments and checks whether the cached
 * snapshot is less than ten minutes old. If it is older, onStart triggers a refresh:
 * loadInBackground builds the list off the main thread and onLoadResult caches and displays it.
 * Typing in the search box runs FilterTask against the cached list, and clearing the query
 * restores the cached list. Subclasses can hide rows through isItemVisible and react to a pick
 * through onDeviceChosen.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.util.ApiResponse;
import app.util.BaseAsyncTask;
import app.util.DebugLog;
import app.util.TaskCanceller;

import handler.BackKeyHandler;

import app.device.command.BrandRecord;

import app.permission.CacheContainerList;
import app.command.GatewayRequestHelper;
import app.device2.DeviceListSnapshot;
import app.common.toast.SmartLinkApplication;
import dialog.DialogHelper;

import account.Account;
import account.AccountManager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class iCLICKChooseDevicePinpaiListFragment extends AbstractSimpleRecyclerViewRefreshFragment implements BackKeyHandler {
	protected RecyclerBaseAdapter<BrandRecord> listAdapter;
	/**
	 * What the adapter currently shows; it may hold a filtered list, unlike the cached snapshot.
	 */
	protected DeviceListSnapshot displayData = new DeviceListSnapshot();
	/**
	 * Checked by onStart. It is cleared in onCreate when the cache is fresh or the category is
	 * missing, and again after a successful load.
	 */
	protected boolean needRefresh = true;
	protected int fromSource = -1;

	protected BrandRecord categoryObject = null;

	/**
	 * The last search text with apostrophes removed; onLoadResult re-applies it to freshly loaded
	 * data.
	 */
	protected String filterText = "";
	/**
	 * When non-empty, this replaces the category's protocolType as the cache key.
	 */
	protected String cacheKeySuffix = "";

	/**
	 * Static, so snapshots outlive the fragment and are shared by all instances with the same
	 * cache key.
	 */
	protected static HashMap<String, DeviceListSnapshot> cacheMap;

	static {
		// Insertion-ordered LinkedHashMap that drops its oldest-inserted entry once it grows past
		// 20. For example, putting a 21st distinct key evicts the first key put. Re-putting an
		// existing key does not move it.
		CacheContainerList.addMapContainer("iCLICKChooseDevicePinpaiListFragment:pinpaiCacheHashMap", 2, null, cacheMap = new LinkedHashMap<String, DeviceListSnapshot>(20){

			@Override
			protected boolean removeEldestEntry(Map.Entry eldest) {
				if(size() > 20) {
					return true;
				}
				return super.removeEldestEntry(eldest);
			}
		});
	}

	protected Account account;

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		// Pull-to-refresh is available only when the subclass allows loading.
		swipeRefreshLayout.setEnabled(isLoadEnabled());

		setupViews(v);
	}

	@Override
	protected void onLoadResult(Object rawData) {
		if(rawData instanceof ApiResponse) {
			ApiResponse apiResponse = (ApiResponse) rawData;
			if(apiResponse.isSuccess()) {
				DeviceListSnapshot snapshot = (DeviceListSnapshot) apiResponse.result;
				// Restamps at delivery time, so onCreate's ten-minute freshness check counts from
				// here.
				snapshot.sequenceId = new Date().getTime();
				// The cache always gets the unfiltered list; FilterTask and getDevices read from
				// it.
				cacheMap.put(getCacheKey(), snapshot);
				displayData.copyFrom(snapshot);
				needRefresh = false;

				recyclerView.scheduleLayoutAnimation();
				listAdapter.replaceItems(displayData.devices);
				// Re-applies a query typed while the load was still running.
				if (!TextUtils.isEmpty(filterText)) {
					startFilter(filterText);
				}
			} else {
				// On failure the cache, displayData and needRefresh are left as they were.
				DialogHelper.showMessage(getActivity(), apiResponse.message);
			}
		}

	}

	@Override
	protected Object loadInBackground() {
		ApiResponse apiResponse = new ApiResponse();
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("uid", account.uid);
			jsonData.put("pwd", account.pwd);
			// category_id and protocol_type both carry the category's protocolType.
			jsonData.put("category_id", categoryObject.protocolType);
			jsonData.put("protocol_type", categoryObject.protocolType);
			jsonData.put("recordId", 0);

			// A blocking call; this method runs off the main thread.
			apiResponse = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.pinpai.get", jsonData));
			if (apiResponse.isSuccess()) {

				int size = apiResponse.dataArray.length();
				List<BrandRecord> list = new ArrayList<BrandRecord>(size);
				JSONObject json = null;
				// One JSONObject is reused for every row. Each pass rewrites all of its keys
				// before loadFromJson reads it.
				JSONObject categoryDeviceJson = new JSONObject();
				// 条目没有品牌字段时沿用上一条的品牌
				String pinpai = "";
				for (int i = 0; i < size; i++) {
					json = apiResponse.dataArray.getJSONObject(i);

					BrandRecord deviceGroup = new BrandRecord();
					categoryDeviceJson.put("protocol_type", json.optString("protocol_type", ""));
					categoryDeviceJson.put("protocol_index", json.optString("protocol_index", ""));
					String txt = json.optString("name", "");
					// Rows without a name take the category's device name.
					if(TextUtils.isEmpty(txt)) {
						txt = categoryObject.deviceName;
					}
					categoryDeviceJson.put("device_name", txt);
					categoryDeviceJson.put("device_setname", txt);

					if(json.has("brand")) {
						pinpai = json.optString("brand", "").trim();
					} else if(json.has("device_pinpai")) {
						pinpai = json.optString("device_pinpai", "").trim();
					}
					categoryDeviceJson.put("device_pinpai", pinpai);

					// A filter typed before the load completes is applied in onLoadResult by
					// FilterTask, once the full list is cached.

					txt = json.optString("device_icon", "");
					if(TextUtils.isEmpty(txt)) {
						txt = categoryObject.deviceIcon;
					}
					categoryDeviceJson.put("device_icon", txt);
					// recordId is copied into three keys.
					categoryDeviceJson.put("record_id", json.optString("recordId", ""));
					categoryDeviceJson.put("AviableDeviceId", json.optString("recordId", ""));
					categoryDeviceJson.put("pinpai_index", json.optString("recordId", ""));

					deviceGroup.loadFromJson(categoryDeviceJson);

					// Rows rejected here never reach the cache, so the filter and getDevices never
					// see them.
					if(!isItemVisible(deviceGroup)) {
						continue;
					}

					list.add(deviceGroup);
				}
				DeviceListSnapshot snapshot = new DeviceListSnapshot();
				snapshot.devices = list;
				snapshot.sequenceId = new Date().getTime();
				apiResponse.result = snapshot;

			}
		}catch(Exception e) {
			e.printStackTrace();
			apiResponse.code = -1;
			apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
		}

		return apiResponse;
	}

	@Override
	protected void setupRecyclerView(View v, QADKRecyclerView recyclerView) {
		// Item taps come back through onItemClick.
		setupItemTouchListener();
	}

	@Override
	protected void onItemClick(int position) {
		// The position indexes the adapter's current items, which may be the filtered list.
		BrandRecord group = (BrandRecord) listAdapter.getItem(position);
		onDeviceChosen(group);
	}

	/**
	 * 是否展示此条目, 子类具备选择权
	 */
	protected boolean isItemVisible(BrandRecord group) {
		return true;
	}

	/**
	 * Returns the cached unfiltered list. It returns an empty immutable list when nothing is
	 * cached or the devices are null.
	 */
	public List<BrandRecord> getDevices() {
		DeviceListSnapshot snapshot = getCachedData();
		if(snapshot != null) {
			List<BrandRecord> list = snapshot.devices;
			if(list != null) {
				return list;
			}
		}
		return Collections.emptyList();
	}
	protected DeviceListSnapshot getCachedData() {
		return cacheMap.get(getCacheKey());
	}
	protected String getCacheKey() {
		return TextUtils.isEmpty(cacheKeySuffix) ? categoryObject.protocolType : cacheKeySuffix;
	}

	protected void setupViews(View v) {
		// When no load is pending, the list is filled at once from displayData; otherwise
		// onLoadResult fills it.
		if(!needRefresh) {
			if(listAdapter != null && displayData != null) {
				listAdapter.replaceItems(displayData.devices);
			}
		}
	}

	protected void addSearchMenuItem(Menu menu, MenuInflater inflater) {

		MenuItem searchItem = menu.add(0, R.string.app_menu_search, 0, R.string.app_menu_search);
		SearchView s = (SearchView)LayoutInflater.from(getContext()).inflate(R.layout.layout_app_search, null);
		s.setIconifiedByDefault(true);
		s.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
		s.setQueryHint(getString(R.string.app_search_input_hint));
		try {
			// Reads SearchView's private text field by reflection to set a suggestion threshold of
			// one character. Lookup failures are only logged, and the search still works.
			Field searchField = SearchView.class.getDeclaredField("mSearchSrcTextView");
			searchField.setAccessible(true);
			SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete)searchField.get(s);
			textView.setThreshold(1);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		s.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {

				// Apostrophes are stripped, so "O'Neil" becomes "ONeil".
				filterText = newText.replaceAll("[']", "");
				DeviceListSnapshot snapshot = getCachedData();
				// Null devices mean no list has loaded yet, so typing changes nothing.
				if (snapshot.devices != null) {


					if(filterText.length() == 0) {

						// Cancels a pending filter so its late result cannot overwrite the
						// restored full list.
						TaskCanceller.cancelIfRunning(filterTask);
						displayData.copyFrom(snapshot);
						listAdapter.replaceItems(displayData.devices);

						swipeRefreshLayout.setEnabled(isLoadEnabled());

					} else {
						startFilter(filterText);
						// Pull-to-refresh stays off while a query is active.
						swipeRefreshLayout.setEnabled(false);
					}
				}
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String newText) {

				return true;
			}
		});
		searchItem.setActionView(s);
		searchItem.collapseActionView();
		searchItem.setIcon(R.drawable.action_search_icon);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	}
	@Override
	public boolean handleBackPressed() {

		// Returning false lets the back key pass through.
		return false;
	}

	@Override
	public boolean onBackKeyPressed() {

		return handleBackPressed();
	}

	protected void onDeviceChosen(BrandRecord group) {

	}

	protected boolean allowsSelection() {
		return true;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// The category arrives as JSON in the arguments. Without it the activity is finished and
		// the fragment returns early.
		String jsonString = getArguments().getString("iCLICKAddDeviceHelper:extra_dalei_json", "");
		if(!TextUtils.isEmpty(jsonString)) {
			categoryObject = new BrandRecord();
			categoryObject.loadFromJson(jsonString);
		}
		if(categoryObject == null) {
			// Keeps onStart from loading with a null category.
			needRefresh = false;
			DebugLog.logMessage("iCLICKChooseDevicePinpaiListFragment", "XiaoleiFragment DaleiFragment.categoryObject == null, getActivity().finish()");
			getActivity().finish();
			return;
		}

		fromSource = getArguments().getInt("iCLICKChoosePinnedXiaoleiListFragment:extra_from", -1);

		account = AccountManager.getInstance().getCurrentAccount();

		DeviceListSnapshot snapshot = getCachedData();
		// A placeholder is stored so later getCachedData calls for this key find a snapshot. Its
		// null devices mark it as not yet loaded.
		if(snapshot == null) {
			snapshot = new DeviceListSnapshot();
			cacheMap.put(getCacheKey(), snapshot);
		}
		// Loaded 4 minutes ago means 240000 ms is below 600000 ms, so nothing is reloaded.
		// Math.abs also treats a clock set backwards as fresh.
		if(snapshot.devices != null && Math.abs(new Date().getTime() - snapshot.sequenceId) < 10 * DateUtils.MINUTE_IN_MILLIS) {
			needRefresh = false;
		}
		displayData.copyFrom(snapshot);

	}
	/**
	 * 创建菜单
	 */
	@SuppressLint("RestrictedApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		addSearchMenuItem(menu, inflater);

	}

	/**
	 * 菜单项的点击监听
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int i = menuItem.getItemId();
		if (i == R.string.app_menu_search) {
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(recyclerView != null) {
			// Detaches the adapter from the recycler view.
			recyclerView.setAdapter(null);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if(needRefresh) {
			refresh();
		}
	}

	protected boolean isLoadEnabled() {
		return true;
	}

	private FilterTask filterTask;
	private void startFilter(String filter) {
		// Only one filter runs at a time, so results from an older query cannot land after a newer
		// one.
		TaskCanceller.cancelIfRunning(filterTask);
		filterTask = new FilterTask();
		filterTask.execute(filter);
	}

	private class FilterTask extends BaseAsyncTask<String, Void, List<BrandRecord>> {

		/**
		 * 在后台按品牌名过滤缓存的列表
		 */
		@Override
		protected List<BrandRecord> doInBackground(String... args) {
			String filter = args[0];
			DeviceListSnapshot snapshot = getCachedData();
			// Always filters the full cached list, not the previous result. Typing "so" and then
			// "son" searches the whole list both times.
			List<BrandRecord> list = new ArrayList<>(snapshot.devices.size());
			for (BrandRecord categoryDeviceObject:
					snapshot.devices) {
				// Case-insensitive substring match on brand: "sony" matches "Sony TV".
				if(categoryDeviceObject.brand.toLowerCase().contains(filter.toLowerCase())) {
					list.add(categoryDeviceObject);
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<BrandRecord> data) {
			super.onPostExecute(data);
			// Written on the main thread; displayData then holds the filtered list, so a
			// later empty query must copy from the cache to undo it.
			displayData.devices = data;
			listAdapter.replaceItems(data);
		}
	}
}
