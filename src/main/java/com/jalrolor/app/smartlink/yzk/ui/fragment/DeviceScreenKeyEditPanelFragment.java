/*
 * Edits screen keys spread over six pages of ten slots, keeping each page's keys in keysByPage and
 * binding one page at a time to the ten key views. loadKeysFromConfig splits the inherited
 * screenKeys into pages by key id. Page buttons save the visible page's view tags back into
 * keysByPage before showing another page. buildJsonArray saves the current page, then flattens
 * named keys that have values back into screenKeys before the parent serializes them. On first
 * bind, if no page 1 key has values but pageKeys holds keys that filterValid returns, a confirm
 * dialog offers to move them onto page 1 by digit name.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.device.command.DeviceKey;

import dialog.DialogHelper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.common.toast.SmartLinkApplication;

import event.DeviceScreenKeyChangeEvent;

import ir.prinorix.IrKey;

import com.alnorix.core.view.CheckedTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import com.jalrolor.app.smartlink.R;

/**
 * 屏幕按键编辑面板，共6页，每页10个按键
 */

public class DeviceScreenKeyEditPanelFragment extends DeviceKeyWithStudyEditModePanelFragment {
	/**
	 * Current page, 1-based; the buttons keep it within 1..6, since next is hidden on page 6 and
	 * prev on page 1 leaves the screen.
	 */
	private int pageIndex = 1;
	/**
	 * Page number (1-based) to that page's ten keys; list order is not relied on, because
	 * bindPageKeys places each key by its id.
	 */
	protected HashMap<Integer, List<DeviceKey>> keysByPage = new HashMap<Integer, List<DeviceKey>>(10);
	private ImageView nextButton, prevButton;

	/**
	 * Page 1 slots 1..10 get ids 40..49, page 2 gets 50..59, up to page 6 with 90..99; for example
	 * page 3, slot 4 gives 39 + 20 + 4 = 63.
	 */
	public static int computeKeyId(int page, int i) {
		int groupStartNum0 = 39; //第0组起始数字
		int groupStartNum = groupStartNum0 + (page - 1)*10;  //第(page - 1)组页面起始数字
		return groupStartNum + i;
	}

	@Override
	public JSONArray buildJsonArray(boolean addDeviceInfo, boolean generateKeyId, boolean longPressError) {
		// Saves the visible page first so edits not yet saved by a page change are included.
		savePageKeys();
		// Walks pages 1..size, so page keys are expected to run from 1 without gaps.
		int maxPage = keysByPage.size();
		screenKeys.clear();
		List<DeviceKey> temp = new ArrayList<DeviceKey>(39);
		for(int i = 1; i <= maxPage; i++) {
			List<DeviceKey> pageKeys = keysByPage.get(i);
			if (pageKeys != null) {
				temp.clear();
				for(DeviceKey deviceKey : pageKeys) {
					// Skips slots with no name and named slots with no values; keys outside the
					// pages are also dropped, since screenKeys was cleared above.
					if (!TextUtils.isEmpty(deviceKey.name)) {
						if (deviceKey.hasValues()) {
							temp.add(deviceKey);
						}
					}
				}
				screenKeys.addAll(temp);
			}
		}

		// addDeviceInfo is always passed as false here, whatever the caller gave.
		return super.buildJsonArray(false, generateKeyId, longPressError);
	}

	private void updatePageIndicator() {
		nextButton.setVisibility(pageIndex < 6 ? View.VISIBLE : View.INVISIBLE);
		// Prev stays visible on page 1 because there it acts as an exit.
		prevButton.setVisibility(View.VISIBLE);
		panelNameView.setText(getString(R.string.yzk_device_screen_key_edit_panel_text_042a, pageIndex, 6));
	}

	/**
	 * The page must already be in keysByPage, or bindPageKeys fails on a null list.
	 */
	protected void showPage(int pageToShow) {
		List<DeviceKey> keysToShow = keysByPage.get(pageToShow);
		bindPageKeys(keysToShow);
		updatePageIndicator();

		// Slots 1 and 2 exist only on page 1, matching loadKeysFromConfig blanking them on other
		// pages.
		if (pageToShow != 1) {
			key1View.setVisibility(View.INVISIBLE);
			key2View.setVisibility(View.INVISIBLE);
		} else {
			key1View.setVisibility(View.VISIBLE);
			key2View.setVisibility(View.VISIBLE);
		}
	}

	protected void bindPageKeys(List<DeviceKey> keysToShow) {
		for(DeviceKey deviceKey : keysToShow) {
			// Each key goes to its slot by id, and slot i is keyViews index i - 1.
			int i = positionOf(deviceKey.keyId);
			CheckedTextView keyTv = keyViews.get(i - 1);
			keyTv.setBackgroundResource(R.drawable.yzk_device_screen_key_edit_panel_image_0186);
			bindKey(keyTv, deviceKey);
			keyTv.setOnClickListener(this);
			keyTv.setOnLongClickListener(this);
		}
	}

	protected int keyIdAt(int pageIndex, int position) {
		return computeKeyId(pageIndex, position);
	}

	protected int positionOf(int keyId) {
		// Inverse of computeKeyId within a page: id 63 gives (63 - 39) % 10 = 4, and id 49 gives
		// 0, which maps to slot 10.
		int position = (keyId - 39)%10;
		if (position == 0) {
			position = 10;
		}
		return position;
	}

	/**
	 * Reads back whatever key object each view is tagged with; it must run before pageIndex
	 * changes, or the edits land on the wrong page.
	 */
	protected void savePageKeys() {
		List<DeviceKey> deviceKeyList = new ArrayList<DeviceKey>(39);
		for (CheckedTextView keyTv : keyViews) {
			DeviceKey deviceKey = (DeviceKey) keyTv.getTag();
			deviceKeyList.add(deviceKey);
		}
		keysByPage.put(pageIndex, deviceKeyList);
	}

	@Override
	protected void loadKeysFromConfig() {
		// The parent fills screenKeys; they are indexed here by keyId, and for a duplicate id the
		// later key wins.
		super.loadKeysFromConfig();
		keysByPage.clear();
		HashMap<Integer, DeviceKey> tempKeys = new HashMap<Integer, DeviceKey>(100);
		for(DeviceKey deviceKey : screenKeys) {
			tempKeys.put(deviceKey.keyId, deviceKey);
		}
		// All six pages are always built with ten slots each, whatever the config holds.
		int maxPage = 6;
		for(int page = 1; page <= maxPage; page++) {
			List<DeviceKey> deviceKeyList = new ArrayList<DeviceKey>(39);
			keysByPage.put(page, deviceKeyList);
			for(int i = 1; i <= 10; i++) {
				int keyId = keyIdAt(page, i);
				DeviceKey deviceKey = tempKeys.get(keyId);
				if (deviceKey == null) {
					//不存在则创建一个空的按键
					deviceKey = new DeviceKey(keyId, "");
					// An empty slot gets a blank key so every view has a tag; buildJsonArray
					// leaves it out while its name is empty.
					deviceKey.keyId = keyId;
				} else {
					// Mutates the loaded key itself, so slots 1 and 2 on pages 2 to 6 lose their
					// name and values.
					if (page != 1) {
						if (i == 1 || i == 2) {
							//非第一页的前两个按键直接置空
							deviceKey.name = "";
							deviceKey.values.clear();
						}
					}
				}
				deviceKeyList.add(deviceKey);
			}
		}
	}

	@Override
	protected void bindKeyViews(View rootView) {
		key1View = rootView.findViewById(R.id.key1);
		key2View = rootView.findViewById(R.id.key2);
		// In layoutMode 2, slots 3..6 bind to the key7..key10 views and slots 7..10 to key3..key6,
		// swapping the two groups of four.
		if (layoutMode == 2) {
			key3View = rootView.findViewById(R.id.key7);
			key4View = rootView.findViewById(R.id.key8);
			key5View = rootView.findViewById(R.id.key9);
			key6View = rootView.findViewById(R.id.key10);
			key7View = rootView.findViewById(R.id.key3);
			key8View = rootView.findViewById(R.id.key4);
			key9View = rootView.findViewById(R.id.key5);
			key10View = rootView.findViewById(R.id.key6);

		} else {
			key3View = rootView.findViewById(R.id.key3);
			key4View = rootView.findViewById(R.id.key4);
			key5View = rootView.findViewById(R.id.key5);
			key6View = rootView.findViewById(R.id.key6);
			key7View = rootView.findViewById(R.id.key7);
			key8View = rootView.findViewById(R.id.key8);
			key9View = rootView.findViewById(R.id.key9);
			key10View = rootView.findViewById(R.id.key10);
		}
		keyViews.add(key1View);
		keyViews.add(key2View);
		keyViews.add(key3View);
		keyViews.add(key4View);
		keyViews.add(key5View);
		keyViews.add(key6View);
		keyViews.add(key7View);
		keyViews.add(key8View);
		keyViews.add(key9View);
		keyViews.add(key10View);

		prevButton = (ImageView)rootView.findViewById(R.id.button_prev);
		prevButton.setOnClickListener(this);
		nextButton = (ImageView)rootView.findViewById(R.id.button_next);
		nextButton.setOnClickListener(this);
		
		// Needs keysByPage filled by loadKeysFromConfig first, since showPage binds page 1's list.
		pageIndex = 1;
		showPage(1);

		if (pageIndex == 1) {
			List<DeviceKey> keys = keysByPage.get(pageIndex);
			// Collects the page 1 keys that have values; the prompt below only runs when there are
			// none.
			List<DeviceKey> invalidKey = new ArrayList<DeviceKey>(keys.size());
			for(DeviceKey key : keys) {
				if (key.hasValues()) {
					invalidKey.add(key);
				}
			}
			// The prompt appears only when page 1 has no key with values and there are leftover
			// valid keys in pageKeys.
			if (invalidKey.size() == 0) {
				final List<DeviceKey> staleKeys = IrKey.KeyTypeUtil.filterValid(pageKeys);
				if (staleKeys.size() > 0) {
					//如果残留的键值，就提醒
					DialogHelper.showConfirmDialog(getActivity(), getString(R.string.yzk_device_screen_key_edit_panel_confirm_0269), new DialogHelper.DialogCallback() {
						@Override
						public void onConfirm(DialogInterface dialog) {
							super.onConfirm(dialog);
							// Each key is moved off pageKeys and given a page 1 id from its digit
							// name. Both tables put a digit on the same layout view: in layoutMode
							// 2, "1" goes to slot 7 (id 46), which is bound to the key3 view, and
							// in the other mode, to slot 3 (id 42), also the key3 view. Keys with
							// other names keep their ids.
							pageKeys.removeAll(staleKeys);
							onKeysChanged();

							//按名称重新分配按键ID
							for(DeviceKey deviceKey : staleKeys) {
								if (layoutMode == 2) {
									if (deviceKey.name.equals("0")) {
										deviceKey.keyId = keyIdAt(pageIndex, 1);

									} else if (deviceKey.name.equals("1")) {
										deviceKey.keyId = keyIdAt(pageIndex, 7);

									} else if (deviceKey.name.equals("2")) {
										deviceKey.keyId = keyIdAt(pageIndex, 8);

									} else if (deviceKey.name.equals("3")) {
										deviceKey.keyId = keyIdAt(pageIndex, 3);

									} else if (deviceKey.name.equals("4")) {
										deviceKey.keyId = keyIdAt(pageIndex, 4);

									} else if (deviceKey.name.equals("5")) {
										deviceKey.keyId = keyIdAt(pageIndex, 2);

									} else if (deviceKey.name.equals("6")) {
										deviceKey.keyId = keyIdAt(pageIndex, 9);

									} else if (deviceKey.name.equals("7")) {
										deviceKey.keyId = keyIdAt(pageIndex, 10);

									} else if (deviceKey.name.equals("8")) {
										deviceKey.keyId = keyIdAt(pageIndex, 5);

									} else if (deviceKey.name.equals("9")) {
										deviceKey.keyId = keyIdAt(pageIndex, 6);
									}
								} else {
									if (deviceKey.name.equals("0")) {
										deviceKey.keyId = keyIdAt(pageIndex, 1);

									} else if (deviceKey.name.equals("1")) {
										deviceKey.keyId = keyIdAt(pageIndex, 3);

									} else if (deviceKey.name.equals("2")) {
										deviceKey.keyId = keyIdAt(pageIndex, 4);

									} else if (deviceKey.name.equals("3")) {
										deviceKey.keyId = keyIdAt(pageIndex, 7);

									} else if (deviceKey.name.equals("4")) {
										deviceKey.keyId = keyIdAt(pageIndex, 8);

									} else if (deviceKey.name.equals("5")) {
										deviceKey.keyId = keyIdAt(pageIndex, 2);

									} else if (deviceKey.name.equals("6")) {
										deviceKey.keyId = keyIdAt(pageIndex, 5);

									} else if (deviceKey.name.equals("7")) {
										deviceKey.keyId = keyIdAt(pageIndex, 6);

									} else if (deviceKey.name.equals("8")) {
										deviceKey.keyId = keyIdAt(pageIndex, 9);

									} else if (deviceKey.name.equals("9")) {
										deviceKey.keyId = keyIdAt(pageIndex, 10);
									}
								}
							}
							// Page 1's list becomes staleKeys alone; views left unbound keep their
							// earlier tags, which the next savePageKeys reads back.
							keysByPage.put(pageIndex, staleKeys);
							bindPageKeys(staleKeys);
						}
					});
				}
			}
		}
	}

	@Override
	protected void configureActionDialog(Dialog mActionsDialog, CheckedTextView keyButton) {
		super.configureActionDialog(mActionsDialog, keyButton);
		// Hides the delete-only action for these keys.
		mActionsDialog.findViewById(R.id.button_delete_only).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.button_next) {
			// Changing page in swap mode drops the pending selection and tells the user why.
			if (swapMode) {
				SmartLinkApplication.current().showMessage(R.string.yzk_device_screen_key_edit_panel_message_021b);
				cancelSelection();
			}
			savePageKeys();

			pageIndex +=1;
			showPage(pageIndex);
			
		} else if (viewId == R.id.button_prev) {
			if (pageIndex == 1) {
				//退出编辑页面
				getActivity().onBackPressed();
			} else {
				if (swapMode) {
					SmartLinkApplication.current().showMessage(R.string.yzk_device_screen_key_edit_panel_message_021b);
					cancelSelection();
				}
				savePageKeys();
				pageIndex -=1;
				showPage(pageIndex);
			}

		} else if (viewId == R.id.button_save) {
			cancelSelection();
			// If the result is empty, nothing is posted and the screen stays open.
			JSONArray keysJsonArray = buildJsonArray(false, true, true);
			if (keysJsonArray.length() > 0) {
				DeviceScreenKeyChangeEvent event = new DeviceScreenKeyChangeEvent();
				event.timestamp = System.currentTimeMillis();
				// count carries a resource id, removed carries pageKeys and added carries the
				// rebuilt screenKeys.
				event.count = R.id.model_device_screen_key;
				event.removed = pageKeys;
				event.added = screenKeys;
				org.greenrobot.eventbus.EventBus.getDefault().post(event);
				getActivity().finish();
			}
		} else {
			super.onClick(v);
		}
	}

	//不处理
	@Override
	protected void updateModeIcon(int mode) {
	}

	@Override
	protected void bindViews(View rootView) {
		super.bindViews(rootView);
		// Hides this button when the layout has it; layouts without it are tolerated.
		View switchLayoutview = rootView.findViewById(R.id.button_try_ir);
		if (switchLayoutview != null) {
			switchLayoutview.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.device_screen_key_edit_panel, container, false);
	}
}
