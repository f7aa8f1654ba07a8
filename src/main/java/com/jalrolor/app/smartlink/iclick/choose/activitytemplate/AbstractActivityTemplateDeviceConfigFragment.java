/*
 * Binds a selected device to the button views of a template configuration screen. On selection,
 * the device's name goes into a disabled name field. Each bound view's RemoteEntry tag is then
 * cleared and linked again to a command from that device's key list, chosen by the tag's numeric
 * type. Subclasses can claim tags before the default matching and get the types it does not know,
 * and getCheckedTags later collects the active tags. Both passes hold the lock on boundViews.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import android.view.View;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;

import java.util.ArrayList;
import java.util.List;

import app.remote.DeviceCategory;
import app.remote.RemoteEntry;

import app.command.StudyCodeCodec;

public abstract class AbstractActivityTemplateDeviceConfigFragment extends ActivityTemplateConfigBaseFragment implements View.OnClickListener {


    /**
     * Optional; every use is null-checked, so layouts without an R.id.name view still work.
     */
    protected EditText nameView;

    @Override
    protected void afterBindViews(View view) {
        super.afterBindViews(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        nameView = (EditText) view.findViewById(R.id.name);
        if (nameView != null) {
            // The field is display-only and stays empty until bindDeviceName fills it.
            nameView.setEnabled(false);
            nameView.setText("");
        }
    }

    protected void bindDeviceName(DeviceControllerObject device) {
        if (nameView != null) {
            if (device != null) {
                if (StudyCodeCodec.isSpecialDevice(device)) {
                    // Special devices get the localized flag text appended in parentheses, e.g. an
                    // alias "Lamp" is shown as "Lamp(" + flag + ")".
                    nameView.setText(device.getAliasOrName()+"("+getString(R.string.text_ble_flag)+")");
                } else {
                    nameView.setText(device.getAliasOrName());
                }
            } else {
                nameView.setText("");
            }
        }
        View header = this.hiddenView;
        if (header != null) {
            // The header is visible only while a device is selected; a null device hides it and
            // clears the name.
            header.setVisibility(device != null ? View.VISIBLE : View.GONE);
        }
    }

	/**
     * 子类可覆盖此方法处理特定类型的标签，返回true表示已处理，
     * {@link #applyDeviceTags}将结束后续的匹配。
     *
     * @param tag 当前按钮标签
     * @return true 表示由子类完全处理，无需默认匹配逻辑
     */
    protected boolean onTagIntercepted(View buttonView, RemoteEntry tag) {
        return false;
    }

    /**
	 * 先清除标签上以前的设备，再按标签类型从所选设备的指令中重新匹配。
	 * @param device 当前选择的设备
	 */	
	protected void applyDeviceTags(DeviceControllerObject device) {
		// The key list is loaded once and shared by every tag match below.
		List<DeviceKey> deviceKeyList = DeviceCategory.loadItems(device, true);
		synchronized (boundViews) {
			for (View view : boundViews) {
				// Every view in boundViews must carry a non-null RemoteEntry tag here, because
				// this cast is unchecked, unlike the one in getCheckedTags.
				RemoteEntry tag = (RemoteEntry)view.getTag();
				tag.item = null;//强制重置以避免旧缓存数据
				// Binding right after the reset shows the unlinked state, even for tags that are
				// later intercepted or left unhandled.
				bindButtonLabel(view, tag);
				if (onTagIntercepted(view, tag)) {
					// This returns instead of continuing, so once a subclass claims a tag, the
					// views after it keep their reset, unlinked state for this device.
					return;
				} else {
					int type = tag.type;
	                // Each type picks one DeviceCategory collector, and linkItem attaches a match
	                // from its entries to the tag. For example, type 3 uses collectVolumeUp. Types
	                // with no branch fall through to onUnhandledTag.
	                if (type == -1) {
						List<RemoteEntry> key = DeviceCategory.collectPowerOn(deviceKeyList, true);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 0) {
						List<RemoteEntry> key = DeviceCategory.collectPowerOff(deviceKeyList, true);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 2) {
						List<RemoteEntry> key = DeviceCategory.collectPower(deviceKeyList, true);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 3) {
						List<RemoteEntry> key = DeviceCategory.collectVolumeUp(deviceKeyList);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 4) {
						List<RemoteEntry> key = DeviceCategory.collectVolumeDown(deviceKeyList);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 1) {
						List<RemoteEntry> key = DeviceCategory.collectMute(deviceKeyList);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 11) {//将方向键放在一起处理
						List<RemoteEntry> key = DeviceCategory.collectUp(deviceKeyList);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 12) {
						List<RemoteEntry> key = DeviceCategory.collectDown(deviceKeyList);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 13) {
						List<RemoteEntry> key = DeviceCategory.collectLeft(deviceKeyList);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 14) {
						List<RemoteEntry> key = DeviceCategory.collectRight(deviceKeyList);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 15) {
						List<RemoteEntry> key = DeviceCategory.collectOk(deviceKeyList);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 16) {
						List<RemoteEntry> key = DeviceCategory.collectMenu(deviceKeyList);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 17) {
						List<RemoteEntry> key = DeviceCategory.collectHome(deviceKeyList);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 18) {
						List<RemoteEntry> key = DeviceCategory.collectBack(deviceKeyList);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 1001) {
						List<RemoteEntry> key = DeviceCategory.collectInput(deviceKeyList, type);
						DeviceCategory.linkItem(key, tag);
						// For the input types 1001 to 1004, the item is cleared again after
						// linking, so these tags keep no item from this pass.
						tag.item = null;
					} else if (type == 1002) {
						List<RemoteEntry> key = DeviceCategory.collectInput(deviceKeyList, type);
						DeviceCategory.linkItem(key, tag);
						tag.item = null;
					} else if (type == 1003) {
						List<RemoteEntry> key = DeviceCategory.collectInput(deviceKeyList, type);
						DeviceCategory.linkItem(key, tag);
						tag.item = null;
					} else if (type == 1004) {
						List<RemoteEntry> key = DeviceCategory.collectInput(deviceKeyList, type);
						DeviceCategory.linkItem(key, tag);
						tag.item = null;
					}
					else if (type == 100) {
						List<RemoteEntry> key = DeviceCategory.collectOpen(deviceKeyList, type);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 101) {
						List<RemoteEntry> key = DeviceCategory.collectClose(deviceKeyList, type);
						DeviceCategory.linkItem(key, tag);
					} else if (type == 102) {
						List<RemoteEntry> key = DeviceCategory.collectPause(deviceKeyList, type);
						DeviceCategory.linkItem(key, tag);
					}
					else {//其它类型交给子类处理
						onUnhandledTag(view, tag);
						// Skips the second label bind; the label of a tag handled by the subclass
						// is left to the subclass.
						continue;
					}
					// The second bind shows whatever linkItem attached to the tag.
					bindButtonLabel(view, tag);
				}
			}
		}
	}

	/**
	 * 未被处理的非分类标签回调，由子类在此处理，
	 * 默认实现为空操作。
	 *
	 * @param buttonView 对应按钮
	 * @param tag        当前标签
	 */
	protected void onUnhandledTag(View buttonView, RemoteEntry tag) {
		// 默认空实现
    }

    /** 返回所有处于启用状态的标签列表。 */
    protected List<RemoteEntry> getCheckedTags() {
        List<RemoteEntry> checked;
        synchronized (boundViews) {
            // A new list is built under the lock. Views whose tag is not a RemoteEntry are
            // skipped, and so are inactive tags.
            checked = new ArrayList<RemoteEntry>(boundViews.size());
            for (View view : boundViews) {
                if (view.getTag() instanceof RemoteEntry) {
                    RemoteEntry tag = (RemoteEntry)view.getTag();
                    if (tag.isActive()) checked.add(tag);
                }
            }
        }
        return checked;
	}

	@Override
	protected void onDeviceSelected(DeviceControllerObject device) {
		// The name and header are updated first, then every tag is linked again against the new
		// device.
		bindDeviceName(device);
		applyDeviceTags(device);
	}



}
