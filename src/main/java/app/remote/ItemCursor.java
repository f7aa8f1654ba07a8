/*
 * Walks a list of DeviceKey objects by position, giving the current key, stepping forward with
 * next and looking up keys by code. The list is held by reference, so clear empties the caller's
 * list as well as dropping it, and every method locks the cursor.
 */
package app.remote;

import app.device.command.DeviceKey;

import java.util.List;

/**
 * 游标
 */
public class ItemCursor {
	private int index = 0;
	private List<DeviceKey> items;

	public ItemCursor(List<DeviceKey> items) {
		this.items = items;
	}

	/** 当前遥控项 */
	public synchronized DeviceKey current() {
		// Reads without moving; null when index lies outside the list.
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	/** 根据指令代码查找遥控项 */
	public synchronized DeviceKey findByCode(int code, DeviceKey defaultItem) {
		if (items != null) {
			for (DeviceKey item : items) {
				if (item.code == code) {
					return item;
				}
			}
		}
		return defaultItem;
	}

	/** 可用遥控项列表 */
	public synchronized List<DeviceKey> getItems() {
		return items;
	}

	/** 是否有当前遥控项 */
	public synchronized boolean hasCurrent() {
		return items != null && items.size() > 0 && index < items.size();
	}

	/** 是否有遥控项 */
	public synchronized boolean hasItems() {
		return items != null && items.size() > 0;
	}

	/** 移到下一个遥控项 */
	public synchronized DeviceKey next() {
		// Returns the key at index, then advances: with three keys, calls give keys 0, 1, 2 and
		// then null.
		return index >= 0 && index < items.size() ? items.get(index++) : null;
	}

	/** 清空遥控项列表 */
	public synchronized void clear() {
		if (items != null) {
			items.clear();
		}
		items = null;
	}

	/** 设置当前位置 */
	public synchronized void setIndex(int index) {
		this.index = index;
	}

}
