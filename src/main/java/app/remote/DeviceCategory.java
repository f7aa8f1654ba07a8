/*
 * Holds per-category remote-control state and the shared helpers that sort a device's learned keys
 * into remote buttons. forType hands out one memoized instance per category name from the static
 * categories map. Media, env, light and third-party names get subclasses, and each subclass reset
 * calls the base reset before clearing its own fields. loadItems parses a device's key list once
 * into itemCache and returns the basic keys, optionally followed by the extended ones. The collect
 * methods then tag each key with a button type by matching its name against the static patterns,
 * placing matches ahead of the rest, while the is- tests classify a device by its alias or name.
 */
package app.remote;

import app.command.AiHubRecoveryInfo;
import app.command.StudyCodeCodec;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.RoomObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCategory {
    /**
     * Set to null by reset; nothing in this class assigns it otherwise.
     */
    public RoomObject device;
    /**
     * Optional; reset empties it only when hasItemCursor reports items, and never sets the field
     * itself to null.
     */
    public ItemCursor cursor;
    /**
     * One instance per category name, filled lazily by forType; this class never removes entries,
     * so later calls get the same instance and its state is dropped through reset rather than by
     * replacement.
     */
    public static HashMap<String,DeviceCategory> categories = new HashMap<String,DeviceCategory>(100);
    		
    /**
     * Keeps a lazily created list of light items that addItem keeps unique by device id, plus a
     * current item and a mode that starts at 1 and returns to 1 on reset.
     */
    public static class LightCategory extends DeviceCategory{
    	private List<RemoteItem> items = null;
    	public RemoteItem current = null;
    	
		public int mode;
		
		public LightCategory() {
			mode = 1;
		}
		
		
        /**
         * The name must be one that forType maps to LightCategory ("light"); any other name yields
         * a different subclass or a plain DeviceCategory, and the cast throws ClassCastException.
         */
        public static LightCategory forName(String category) {
    		return (LightCategory) forType(category);
    	}
		
		@Override
		public void reset() {
			super.reset();
			// Dropping the list means the next getItemList call starts a fresh empty one.
			items = null;
			current = null;
			mode = 1;
		}


		/**
		 * Returns false without adding when a held item's device has a deviceId equal (by ==) to
		 * the new one; otherwise appends it. getItemList locks the same instance, so the duplicate
		 * check and the add happen as one step.
		 */
		public synchronized boolean addItem(RemoteItem item) {
			items = getItemList();
			for(RemoteItem existItem : items) {
				if(existItem.device.deviceId == item.device.deviceId) {
					return false;
				}
			}
    		return items.add(item);
		}
    	
		/**
		 * Returns the live backing list, not a copy, so anything added through it skips the
		 * duplicate check in addItem.
		 */
		public synchronized List<RemoteItem> getItemList() {
			if(items == null) {
				items = new ArrayList<RemoteItem>(10);
			}
			return items;
		}


		/**
		 * List.remove(Object) matches by equals and removes only the first match; it returns false
		 * when the item is absent.
		 */
		public synchronized boolean removeItem(RemoteItem item) {
			items = getItemList();
			return items.remove(item);
		}
    }
    
    
    /**
     * Holds three optional item slots plus a list of KeyItem entries looked up by code.
     */
    public static class MediaCategory extends DeviceCategory{
        public RemoteItem primary = null;
        public RemoteItem secondary = null;
        public RemoteItem tertiary = null;
    	public List<KeyItem> entries;
    	
    	public MediaCategory() {
    		// Created eagerly, so hasEntries and the lookups below need no null check.
    		entries = new ArrayList<KeyItem>(10);
    	}
    	
		@Override
		public void reset() {
			// Every slot is cleared here, so none survives a reset.
			super.reset();
			primary = null;
			secondary = null;
			tertiary = null;
			// Cleared in place: the list object is kept, so a reference taken earlier now sees it
			// empty.
			entries.clear();
		}
    	
		/**
		 * Through this method the list holds at most one entry per code: with entries coded [3,
		 * 5], adding code 5 replaces index 1, while adding code 7 appends to give [3, 5, 7].
		 */
		public synchronized void addOrReplace(KeyItem entry) {
			int index = indexOf(entry);
			if(index != -1) {
				entries.set(index, entry);
			}else {
				entries.add(entry);
			}
		}
		
		/**
		 * Returns the first entry whose code equals type, or null when none does.
		 */
		public synchronized KeyItem findByType(int type) {
			int index = indexOfType(type);
			if(index != -1) {
				return entries.get(index);
			}
			return null;
		}
		
		/**
		 * Compares by code only, so a different KeyItem object with the same code is found; entry
		 * must not be null.
		 */
		public synchronized int indexOf(KeyItem entry) {
			return indexOfType(entry.code);
		}
		
		/**
		 * Linear scan returning the position of the first match, or -1 when there is none.
		 */
		public synchronized int indexOfType(int type) {
			int index = 0;
			for(KeyItem existEntry : entries) {
				if(existEntry.code == type) {
					return index;
				}
				index++;
			}
			return -1;
		}

		public boolean hasEntries() {
			return entries.size() > 0;
		}

		/**
		 * Removes the entry sharing this code, which need not be the same object; does nothing
		 * when no entry has the code.
		 */
		public synchronized void removeEntry(KeyItem entry) {
			int index = indexOf(entry);
			if(index != -1) {
				entries.remove(index);
			}
		}
    }
    
    /**
     * Session, config, token and device list for a third-party hub, plus the keyMap that
     * isKeyTemplate checks.
     */
    public static class ThirdPartyCategory extends DeviceCategory{
        public List<DeviceControllerObject> devices = null;
        public boolean connected = false;
        public AiHubRecoveryInfo session;
        public JSONObject config;
        public String token;
        /** Hex preferences a template writes to the hub. */
        public String preferenceText = "";
        /** The hub is cleared before a restore. */
        public boolean needClearFirst;
        /** The template's keys (16, 17, 32, 34, ...) by key code. */
        public android.util.SparseArray<DeviceKey> keyMap = new android.util.SparseArray<DeviceKey>();
        
        /** The template defines keys. */
        public boolean isKeyTemplate() {
            return keyMap.size() > 0;
        }

        public ThirdPartyCategory(){
        	connected = false;
        	session = null;
        	config = null;
        	token = null;
        }

		@Override
		public void reset() {
			super.reset();
			devices = null;
			connected = false;
			token = null;
			// keyMap is emptied in place rather than replaced, so isKeyTemplate turns false;
			// devices, by contrast, is set to null rather than emptied.
			keyMap.clear();
			preferenceText = "";
			needClearFirst = false;
			session = null;
			config = null;
		}
    }
    
    /**
     * Three optional item slots, all set to null by reset.
     */
    public static class EnvCategory extends DeviceCategory{
        public RemoteItem primary = null;
        public RemoteItem secondary = null;
        public RemoteItem tertiary = null;

		@Override
		public void reset() {
			super.reset();
			primary = null;
			secondary = null;
			tertiary = null;
		}
    }
    
    public DeviceCategory(){
    }
    
    /**
     * Returns the cached instance for type, creating it on the first request: "media", "env",
     * "light" and "thirdPartner" map to their subclasses, and any other string, null included,
     * gets a plain DeviceCategory that is cached the same way.
     */
    public static DeviceCategory forType(String type){
    	DeviceCategory dc = categories.get(type);
    	if(dc == null) {
    		if("media".equals(type)) {
        		dc = new MediaCategory();
        	}else if("env".equals(type)) {
        		dc = new EnvCategory();
        	}else if("light".equals(type)) {
        		dc = new LightCategory();
        	}else if("thirdPartner".equals(type)) {
        		dc = new ThirdPartyCategory();
        	}else {
        		dc = new DeviceCategory();
        	}
    		categories.put(type, dc);
    	}
    	return dc;
    }
    
    /**
     * 清空指令缓存
     */
    public static void clearCache() {
    	// Only the parsed key lists are dropped; the instances in categories stay. The next
    	// loadItems call for a device parses its message again.
    	itemCache.clear();
    }
    
    /** 判断类型是否是灯光*/
    public static boolean isLight(DeviceControllerObject deviceType){
        // matches() needs the whole name to fit, and these device patterns have no trailing .*, so
        // the name must end with a keyword: "客厅灯" is a light, "灯带" is not.
        if(lightPattern.matcher(deviceType.getAliasOrName()).matches()){
        	return true;
        }
    	return false;
    }
    /** 判断类型是否是投影机*/
    public static boolean isProjector(DeviceControllerObject deviceType){
        if(projectorPattern.matcher(deviceType.getAliasOrName()).matches()){
        	return true;
        }
    	return false;
    }
    /** 判断类型是否是盒子*/
    public static boolean isBox(DeviceControllerObject deviceType){
        // boxPattern also ends in TV, so a device named "Living room TV" passes both isTv and
        // isBox.
        if(boxPattern.matcher(deviceType.getAliasOrName()).matches()){
        	return true;
        }
    	return false;
    }
    
    /** 判断类型是否是空调*/
    public static boolean isAc(DeviceControllerObject deviceType){
        // Case-insensitive suffix match, so a name such as "Bedroom AC" passes.
        if(acPattern.matcher(deviceType.getAliasOrName()).matches()){
        	return true;
        }
    	return false;
    }
    
    /** 判断类型是否是窗帘*/
    public static boolean isCurtain(DeviceControllerObject deviceType){
        if(curtainPattern.matcher(deviceType.getAliasOrName()).matches()){
        	return true;
        }
    	return false;
    }
    
    /** 判断类型是否是电视*/
    public static boolean isTv(DeviceControllerObject deviceType){
        if(tvPattern.matcher(deviceType.getAliasOrName()).matches()){
        	return true;
        }
    	return false;
    }
    
    /** 判断类型是否是音频设备*/
    public static boolean isAudio(DeviceControllerObject deviceType){
        if(audioPattern.matcher(deviceType.getAliasOrName()).matches()){
        	return true;
        }
    	return false;
    }

    /**
     * 加载指令集，避免重复加载
     */
    public static List<DeviceKey> loadItems(DeviceControllerObject deviceType,boolean extended) {
    	// Only devices for which StudyCodeCodec.needsExtraPayload is true are parsed; every other
    	// device, and any message that fails to parse, gets the immutable empty list at the end.
    	if(StudyCodeCodec.needsExtraPayload(deviceType)){
    		try {
    			// Cache key is the record id, so devices sharing a record id share one parsed
    			// list, and a changed message is seen only after clearCache.
    			List<DeviceKey> items = itemCache.get(deviceType.getRecordIdOrDefault());
    			if(items == null) {
    				// ykMessage must hold a JSON array; a JSONException jumps to the catch, which
    				// prints the trace and falls through to the empty list.
    				JSONArray studyCodes = new JSONArray(deviceType.ykMessage);
        			items = DeviceKey.parseList(studyCodes);
        			// Sorted once before caching, so later calls filter keys that are already
        			// sorted, and both output groups keep that order.
        			DeviceKey.sortKeys(items);
            		itemCache.put(deviceType.getRecordIdOrDefault(),items);
    			}
    			
    			// The cached list holds every parsed key, valid or not; validity is checked again
    			// on each call.
    			List<DeviceKey> validItems = new ArrayList<DeviceKey>(items.size());
    			List<DeviceKey> extendItems = new ArrayList<DeviceKey>(items.size());
        		for(DeviceKey item:items){
        			if(item.isValid()){
        				item.getKeyValue(0);
        				// Cached DeviceKey objects are shared between calls, so this assignment
        				// overwrites device on the same objects each time.
        				item.device = deviceType;
        				// Codes below 100 are basic keys and 100 and up are extended: for keys
        				// coded 1, 5, 120 in that order, extended=false returns [1, 5] and
        				// extended=true returns [1, 5, 120].
        				if(item.code < 100){
        					validItems.add(item);
        				}else {
        					extendItems.add(item);
        				}
        			}
        		}
        		if(extended) {
        			validItems.addAll(extendItems);
        		}
        		return validItems;
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return Collections.emptyList();
    }

    /**
     * 获取指定类型的设备列表
     */
    public List<DeviceControllerObject> getItems(int category) {
		// Returns the empty list when no map exists, but null when the map exists and has no entry
		// for category.
		return itemsByType != null ? itemsByType.get(category) : Collections.emptyList();
	}

    /**
     * 缓存指定类型的设备列表
     */
	public void putItems(int id, List<DeviceControllerObject> deviceTypes) {
		// The map is created on the first put; reset sets it back to null.
		if(itemsByType == null) {
			itemsByType = new HashMap<Integer,List<DeviceControllerObject>>(100);
		}
		itemsByType.put(id, deviceTypes);
	}
    
	public void setItemsByType(HashMap<Integer, List<DeviceControllerObject>> sibling) {
		// Stores the map itself, so categories given the same map share it, and a putItems on one
		// is seen by all.
		itemsByType = sibling;
	}
	
	/** 是否有游标 */
	public synchronized boolean hasItemCursor() {
		// False both when no cursor is set and when the cursor's list is null or empty.
		return cursor != null ? cursor.hasItems():false;
	}
	
	
	/**
	 * Keyed by the int passed to putItems; null until the first put or setItemsByType.
	 */
	public HashMap<Integer, List<DeviceControllerObject>> itemsByType = null;
    /**
     * Synchronized like hasItemCursor, so the cursor check and clear cannot interleave with
     * another reset; cursor.clear empties the list the cursor was built with and then drops it.
     */
    public synchronized void reset() {
    	itemsByType = null;
        device = null;
        if(hasItemCursor()) {
        	cursor.clear();
        }
	}

	/**
	 * One shared scratch set for every collect method: each method holds its lock for the whole
	 * fill-and-drain, so concurrent calls cannot mix items, and drain leaves all three lists empty
	 * for the next call.
	 */
	private static CategoryBuckets<RemoteEntry> buckets = new CategoryBuckets<RemoteEntry>();
	/**
	 * Each key lands in exactly one bucket, so the result holds every key not skipped, ordered
	 * first, second, third, with input order kept inside each. For names "Power", "开机", "Mute":
	 * "开机" fits powerOnPattern and comes first, "Power" fits only powerPattern and comes second,
	 * both typed TYPE_POWER_ON, and "Mute" follows as TYPE_EXTENDED.
	 */
	public static List<RemoteEntry> collectPowerOn(List<DeviceKey> items, boolean extended) {
	 	synchronized (buckets) {
	 		for(DeviceKey item : items){
	    		//是否包含扩展
	    		if(item.isExtended() && !extended){
	    			continue;
	    		}
	    		// powerOnPattern is tested before powerPattern, so "Power on" counts as a specific
	    		// on key rather than a generic power key.
	    		if(powerOnPattern.matcher(item.name).matches()){
	    			buckets.first.add(new RemoteEntry(TYPE_POWER_ON, item));
	    		}else if(powerPattern.matcher(item.name).matches()){
	    			buckets.second.add(new RemoteEntry(TYPE_POWER_ON, item));
	    		}else {
	    			buckets.third.add(new RemoteEntry(TYPE_EXTENDED, item));
	    		}
	    	}
			return buckets.drain();
		}
	}
	
	public static List<RemoteEntry> collectPowerOff(List<DeviceKey> items, boolean extended) {
	 	synchronized (buckets) {
			for(DeviceKey item : items){
	    		//是否包含扩展
	    		if(item.isExtended() && !extended){
	    			continue;
	    		}
	    		// A name such as "关机" fits powerOffPattern and goes first; "电源" fits only
	    		// powerPattern and goes second.
	    		if(powerOffPattern.matcher(item.name).matches()){
	    			buckets.first.add(new RemoteEntry(TYPE_POWER_OFF, item));
	    		}else if(powerPattern.matcher(item.name).matches()){
	    			buckets.second.add(new RemoteEntry(TYPE_POWER_OFF, item));
	    		}else {
	    			buckets.third.add(new RemoteEntry(TYPE_EXTENDED, item));
	    		}
	    	}
			return buckets.drain();
		}
	}
	
	/**
	 * Two-way split: names containing 电源 or Power anywhere come first as TYPE_POWER, and
	 * everything else follows as TYPE_EXTENDED.
	 */
	public static List<RemoteEntry> collectPower(List<DeviceKey> items, boolean extended) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				//是否包含扩展
				if(item.isExtended() && !extended){
					continue;
				}
				if(powerPattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(TYPE_POWER, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	/**
	 * Same two-bucket scheme as collectPower without the extended filter; volumeUpPattern needs
	 * the whole name, so "Vol+" matches but "Vol+ 10" does not.
	 */
	public static List<RemoteEntry> collectVolumeUp(List<DeviceKey> items) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(volumeUpPattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(TYPE_VOLUME_UP, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	public static List<RemoteEntry> collectVolumeDown(List<DeviceKey> items) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(volumeDownPattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(TYPE_VOLUME_DOWN, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	/**
	 * mutePattern has no wildcards, so only a name that is exactly 静音 or Mute, in any case,
	 * matches.
	 */
	public static List<RemoteEntry> collectMute(List<DeviceKey> items) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(mutePattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(TYPE_MUTE, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	/**
	 * The caller chooses the type for matches; pausePattern accepts any name containing pause or
	 * 停.
	 */
	public static List<RemoteEntry> collectPause(List<DeviceKey> items, int type) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(pausePattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(type, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	/**
	 * upPattern is exact, so "Up" matches but "Channel up" does not and ends up as TYPE_EXTENDED.
	 */
	public static List<RemoteEntry> collectUp(List<DeviceKey> items) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(upPattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(TYPE_UP, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	public static List<RemoteEntry> collectDown(List<DeviceKey> items) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(downPattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(TYPE_DOWN, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	public static List<RemoteEntry> collectLeft(List<DeviceKey> items) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(leftPattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(TYPE_LEFT, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	public static List<RemoteEntry> collectRight(List<DeviceKey> items) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(rightPattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(TYPE_RIGHT, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	/**
	 * okPattern is exact: "OK" and "Enter" match, "OK/Enter" does not.
	 */
	public static List<RemoteEntry> collectOk(List<DeviceKey> items) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(okPattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(TYPE_OK, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	public static List<RemoteEntry> collectMenu(List<DeviceKey> items) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(menuPattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(TYPE_MENU, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	/**
	 * Unlike the navigation patterns, homePattern allows text around the keyword, so "Home page"
	 * matches.
	 */
	public static List<RemoteEntry> collectHome(List<DeviceKey> items) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(homePattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(TYPE_HOME, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	public static List<RemoteEntry> collectBack(List<DeviceKey> items) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(backPattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(TYPE_BACK, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	/**
	 * The caller chooses the type for matches; inputPattern accepts any name containing hdmi,
	 * input, source, 输入, 场景 or scene, so "HDMI 1" matches.
	 */
	public static List<RemoteEntry> collectInput(List<DeviceKey> items ,int type) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(inputPattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(type, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	/**
	 * "up" and "on" count as open here, while closePattern treats "down" as close. A name like
	 * "窗帘升down" matches both patterns.
	 */
	public static List<RemoteEntry> collectOpen(List<DeviceKey> items ,int type) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(openPattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(type, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	/**
	 * The caller chooses the type for matches; a name such as "窗帘降" matches.
	 */
	public static List<RemoteEntry> collectClose(List<DeviceKey> items ,int type) {
		synchronized (buckets) {
			for(DeviceKey item : items){
				if(closePattern.matcher(item.name).matches()){
					buckets.first.add(new RemoteEntry(type, item));
				}else {
					buckets.second.add(new RemoteEntry(TYPE_EXTENDED, item));
				}
			}
			return buckets.drain();
		}
	}
	
	/** 按匹配优先级分组收集，drain 时依次合并并清空 */
	private static class CategoryBuckets<T>{
		/**
		 * Filled only inside a synchronized(buckets) block, and hold data only between the first
		 * add and the drain of one call.
		 */
		public List<T> first,second,third;
		
		public CategoryBuckets() {
			first = new ArrayList<T>(100);
			second = new ArrayList<T>(100);
			third = new ArrayList<T>(100);
		}
		
		private List<T> drain(){
			// Sized to first as an initial capacity only; the ArrayList grows to take second and
			// third.
			List<T> matches = new ArrayList<T>(first.size());
			if(first.size() > 0) {
				matches.addAll(first);
			}
			if(second.size() > 0) {
				matches.addAll(second);
			}
			if(third.size() > 0) {
				matches.addAll(third);
			}
			// Clearing after copying leaves the returned list independent of the buckets, so the
			// next call starts empty.
			clearAll();
			return matches;
		}
		
		private void clearAll(){
			first.clear();
			second.clear();
			third.clear();
		}
	}
	
	/**
	 * Copies the key of the first entry in items whose type equals item.type into item, keeping
	 * item's own key when none matches, then sets items as item's children either way. For items
	 * typed [-1, 2, -100] and an item of type 2, the entry at position 1 supplies the key.
	 */
	public static void linkItem(List<RemoteEntry> items, RemoteEntry item) {
		for(RemoteEntry eitem: items) {
			if(eitem.type == item.type) {
				item.item = eitem.item;
				break;
			}
		}
		item.children = items;
	}

	/**
	 * Parsed key lists by record id, filled by loadItems and emptied only by clearCache.
	 */
	private static HashMap<Long,List<DeviceKey>> itemCache = new HashMap<Long,List<DeviceKey>>(100);
	public static Pattern tvPattern = Pattern.compile(".*(电视|TV)",Pattern.CASE_INSENSITIVE);
	public static Pattern projectorPattern = Pattern.compile(".*(投影|projector|PROJ)",Pattern.CASE_INSENSITIVE);
	public static Pattern audioPattern = Pattern.compile(".*(功放|音响|amp|回音壁|soundbar|sound)",Pattern.CASE_INSENSITIVE);
	public static Pattern boxPattern = Pattern.compile(".*(盒子|播放器|机顶盒|碟机|CD|DVD|PLAYER|BOX|STB|TV)",Pattern.CASE_INSENSITIVE);
	public static Pattern acPattern = Pattern.compile(".*(空调|AC)",Pattern.CASE_INSENSITIVE);
	public static Pattern curtainPattern = Pattern.compile(".*(窗帘|curtain|幕布|衣架)",Pattern.CASE_INSENSITIVE);
	public static Pattern lightPattern = Pattern.compile(".*(灯|面板|light|按钮|开关|switch)",Pattern.CASE_INSENSITIVE);
	/**
	 * Key patterns are matched with matches() against DeviceKey.name: mute, volume, navigation,
	 * ok, menu and back need the exact name, while power, home, input, open, close and pause allow
	 * text on both sides.
	 */
	public static Pattern mutePattern = Pattern.compile("(静音|Mute)",Pattern.CASE_INSENSITIVE);
	public static Pattern powerPattern = Pattern.compile(".*(电源|Power).*",Pattern.CASE_INSENSITIVE);
	/**
	 * Prefix forms: any name starting with 开 or 电源开 matches, as does exactly "Power on" or "on".
	 */
	public static Pattern powerOnPattern = Pattern.compile("(电源开.*|开.*|Power on|on)",Pattern.CASE_INSENSITIVE);
	public static Pattern powerOffPattern = Pattern.compile("(电源关.*|关.*|Power off|off)",Pattern.CASE_INSENSITIVE);
	public static Pattern volumeUpPattern = Pattern.compile("(音量\\+|VOL\\+|volume\\+)",Pattern.CASE_INSENSITIVE);
	public static Pattern volumeDownPattern = Pattern.compile("(音量-|VOL-|volume-)",Pattern.CASE_INSENSITIVE);
	public static Pattern upPattern = Pattern.compile("(上键|上|up)",Pattern.CASE_INSENSITIVE);
	public static Pattern downPattern = Pattern.compile("(下|下键|down)",Pattern.CASE_INSENSITIVE);
	public static Pattern leftPattern = Pattern.compile("(左|左键|left)",Pattern.CASE_INSENSITIVE);
	public static Pattern rightPattern = Pattern.compile("(右|右键|right)",Pattern.CASE_INSENSITIVE);
	public static Pattern okPattern = Pattern.compile("(ok|enter|确定|确认)",Pattern.CASE_INSENSITIVE);
	public static Pattern menuPattern = Pattern.compile("(菜单|menu|选择|select)",Pattern.CASE_INSENSITIVE);
	public static Pattern homePattern = Pattern.compile(".*(home|主页|首页).*",Pattern.CASE_INSENSITIVE);
	public static Pattern backPattern = Pattern.compile("(exit|back|返回|return)",Pattern.CASE_INSENSITIVE);
	public static Pattern inputPattern = Pattern.compile(".*(hdmi|input|source|输入|场景|scene).*",Pattern.CASE_INSENSITIVE);
	public static Pattern openPattern = Pattern.compile(".*(open|开|升|up|on).*",Pattern.CASE_INSENSITIVE);
	public static Pattern closePattern = Pattern.compile(".*(close|关|降|down|off).*",Pattern.CASE_INSENSITIVE);
	public static Pattern pausePattern = Pattern.compile(".*(pause|停).*",Pattern.CASE_INSENSITIVE);

	/**
	 * Button types assigned to matched RemoteEntry objects; RemoteEntry.isPowerType tests the
	 * literals 2, 0 and -1, so TYPE_POWER, TYPE_POWER_OFF and TYPE_POWER_ON must keep those
	 * values.
	 */
	private static final int TYPE_POWER = 2;
	private static final int TYPE_POWER_ON = -1;
	private static final int TYPE_POWER_OFF = 0;
	private static final int TYPE_OK = 15;
	/**
	 * Marks an entry whose key matched no pattern in a collect call; such entries always follow
	 * the matches.
	 */
	private static final int TYPE_EXTENDED = -100;
	private static final int TYPE_HOME = 17;
	private static final int TYPE_LEFT = 13;
	private static final int TYPE_RIGHT = 14;
	private static final int TYPE_UP = 11;
	private static final int TYPE_DOWN = 12;
	private static final int TYPE_MENU = 16;
	private static final int TYPE_MUTE = 1;
	private static final int TYPE_VOLUME_UP = 3;
	private static final int TYPE_VOLUME_DOWN = 4;
	private static final int TYPE_BACK = 18;
}
