/*
 * Models a room as a DeviceBase row stored through a ContentResolver under a fixed type name
 * string, with extra pinyin-sort and home-id columns. Rows are narrowed by user, then home, then
 * record id, and the selections grow in that order; queryRooms and deleteRooms pick the narrowest
 * selection the given ids allow. A room's full name is its floor and name joined by "-".
 * fromDevice, extractRoomName and applyNameTo move that combined label between a room and a
 * device's bxkLabel. readFromJson fills fields from a JSON object and generates a pinyin sort key
 * when none is known.
 */
package app.device.command;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.address.ColumnNames;
import app.address.DeviceBase;
import pinyin.DataException;
import app.util.PinyinConverter;
import app.util.PinyinConverter.CaseMode;
import com.melritor.app.kit.database.AddressProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomObject extends DeviceBase {
    public static final int PINYIN_COLUMN = 13;
    /**
     * Starts at 14. Static initialisers run in textual order, so HOME_ID_COLUMN below receives 14
     * and this counter is left at 15.
     */
    public static int SPARE_COLUMN = (PINYIN_COLUMN + 1);
    /**
     * Sorts by the pinyin column ascending first, then by DeviceBase's default order.
     */
    public static final String SORT_ORDER = ColumnNames.COLUMNS[PINYIN_COLUMN] + " asc," + DeviceBase.DEFAULT_SORT_ORDER;
    // takes the next spare column and advances the counter
    public static final int HOME_ID_COLUMN = SPARE_COLUMN++;
    
    public String name = "";
    public String floor = "";
    public String icon = "";
    public int iconResId = -1;
    public static final String HOME_SELECTION = ColumnNames.COLUMNS[HOME_ID_COLUMN]+ "=?";
    /**
     * The callers below pass uid, the type name string and homeId in that order to fill its
     * placeholders.
     */
    public static final String USER_HOME_SELECTION=DeviceBase.UID_SELECTION+" and "+ColumnNames.TYPE_SELECTION+" and "+HOME_SELECTION;
    
    public String pinyinSort = "";
    
    public String homeId = "";

    
    public String shareFromRecordId = "";
    public String shareFromUid = "";
    public String shareFromHomeId = "";
    
    public String roomId = "";
    
    /**
     * Adds a record-id condition, so it takes a fourth argument after homeId.
     */
    public static final String USER_HOME_ROOM_SELECTION= USER_HOME_SELECTION+" and "+DeviceBase.RECORD_ID_SELECTION;

    public static RoomObject instance = null;
    
    /**
     * Every constructor chains here, so each instance carries the same type name string that the
     * delete and query selections match on.
     */
    public RoomObject() {
        this.typeName = "com.jalrolor.app.smartlink.model.RoomObject";
    }

    /**
     * An empty uid removes rooms of every user, ignoring the other ids. Otherwise an empty homeId
     * removes all of one user's rooms, an empty recordId removes all rooms of one home, and with
     * all three ids set only one room is removed. Returns the resolver's deleted-row count.
     */
    public static int deleteRooms(ContentResolver cr, String uid,String homeId,String recordId) {
        if (TextUtils.isEmpty(uid)) {
            return cr.delete(AddressProvider.ProviderUris.CONTENT_URI, ColumnNames.TYPE_ONLY_SELECTION, new String[]{"com.jalrolor.app.smartlink.model.RoomObject"});
        }
        if (TextUtils.isEmpty(homeId)) {
        	return cr.delete(AddressProvider.ProviderUris.CONTENT_URI, DeviceBase.UID_TYPE_SELECTION, new String[]{uid, "com.jalrolor.app.smartlink.model.RoomObject"});
        }
        if (TextUtils.isEmpty(recordId)) {
        	return cr.delete(AddressProvider.ProviderUris.CONTENT_URI, USER_HOME_SELECTION, new String[]{uid, "com.jalrolor.app.smartlink.model.RoomObject",homeId});
        }
        return cr.delete(AddressProvider.ProviderUris.CONTENT_URI, USER_HOME_ROOM_SELECTION, new String[]{uid, "com.jalrolor.app.smartlink.model.RoomObject",homeId,recordId});
    }
    
    /**
     * Returns the text after the first "-" in bxkLabel, which must be non-null: "1F-Kitchen" gives
     * "Kitchen", "Kitchen" is returned whole, and "A-B-C" gives only "B".
     */
    public static String extractRoomName(DeviceControllerObject device) {
    	String[] temps = device.bxkLabel.split("-");
    	if (temps.length < 2) {
    		return device.bxkLabel;
    	}
    	return temps[1];
    }

    /**
     * Uses the same split as extractRoomName but keeps the first piece as the floor: "1F-Kitchen"
     * gives floor "1F" and name "Kitchen", and a label without "-" gives an empty floor. The
     * device's sortByPinyin and homeId are copied in.
     */
    public static RoomObject fromDevice(DeviceControllerObject device) {
    	String[] temps = device.bxkLabel.split("-");
    	if (temps.length < 2) {
    		temps = new String[]{"",device.bxkLabel};
    	}
    	return new RoomObject(temps[0],temps[1], device.sortByPinyin,device.homeId);
    }
	
    /**
     * An empty homeId returns all of the user's rooms; otherwise only that home's rooms are
     * returned. A null cursor yields an empty list, and each row becomes a RoomObject through
     * DeviceBase.fromCursor.
     */
    public static List<RoomObject> queryRooms(ContentResolver cr, String uid,String homeId, String sortOrder){
		Cursor cursor = null;
		//指定了home id，就需要查询home id对应的room了
		if (TextUtils.isEmpty(homeId)) {
			cursor = cr.query(AddressProvider.ProviderUris.CONTENT_URI, ColumnNames.COLUMNS, DeviceBase.UID_TYPE_SELECTION, new String[] {uid, "com.jalrolor.app.smartlink.model.RoomObject"}, sortOrder);
		}else{
			cursor = cr.query(AddressProvider.ProviderUris.CONTENT_URI, ColumnNames.COLUMNS,  USER_HOME_SELECTION, new String[] {uid, "com.jalrolor.app.smartlink.model.RoomObject",homeId}, sortOrder);
		}
		if (cursor == null) {
			return new ArrayList<RoomObject>();
		}
		List<RoomObject> allRooms = new ArrayList<RoomObject>(cursor.getCount());
		while(cursor.moveToNext()) {
			allRooms.add(DeviceBase.fromCursor(cursor, RoomObject.class));
		}
		cursor.close();
		return allRooms;
	}
	
	/**
	 * A null list is ignored. Rooms are ordered by recordId only; names play no part.
	 */
	public static void sortRooms(List<RoomObject> rooms, int sort) {
		if (rooms != null) {
			Collections.sort(rooms, new RoomSortComparator(sort));
		}
	}
	
	/**
	 * Order 1 sorts by ascending recordId and any other value sorts descending. Equal recordIds
	 * compare as 0, so the stable Collections.sort keeps their input order.
	 */
	public static class RoomSortComparator implements Comparator<RoomObject> {
		private int order;
		public RoomSortComparator(int order) {
			this.order = order;
		}
		@Override
		public int compare(RoomObject lhs, RoomObject rhs) {
			if (lhs.recordId == rhs.recordId) {
				return 0;
			}
			if (order == 1) {
				return lhs.recordId > rhs.recordId ? 1 :-1;
			}
			return lhs.recordId > rhs.recordId ? -1 : 1;
		}
	}

	public RoomObject(String name, String pinyinSort) {
		this();
		this.name = name;
		this.pinyinSort = pinyinSort;
	}
	
	/**
	 * Takes the floor first, then the name, matching the split order used in fromDevice.
	 */
	public RoomObject(String floor,String name, String pinyinSort,String homeId) {
		this();
		this.floor = floor;
		this.name = name;
		this.pinyinSort = pinyinSort;
		this.homeId = homeId;
	}
	
    @Override
    public boolean insert(ContentResolver cr, ContentValues contentValues) {
    	ContentValues cv = new ContentValues();
    	if (contentValues != null) {
    		cv.putAll(contentValues);
    	}
    	cv.put(ColumnNames.COLUMNS[PINYIN_COLUMN], pinyinSort);
    	cv.put(ColumnNames.COLUMNS[HOME_ID_COLUMN], homeId);
    	return super.insert(cr, cv);
    }
    
    @Override
    public int delete(ContentResolver cr) {
		return cr.delete(AddressProvider.ProviderUris.CONTENT_URI, DeviceBase.DELETE_SELECTION, new String[]{uid, "com.jalrolor.app.smartlink.model.RoomObject",String.valueOf(recordId)});
    }
    
    @Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof RoomObject) {
			RoomObject objectO = (RoomObject) o;
			if (TextUtils.equals(objectO.homeId, homeId) && objectO.getFullName().equals(getFullName())) {
				return true;
			}
			return false;
		}
		return false;
	}
    
	@Override
	public void readFromJson(JSONObject jobj) throws JSONException {
		super.readFromJson(jobj);
		homeId = jobj.optString("home_id", "");
		uid = jobj.optString("uid", "");
		floor = jobj.optString("floor", "");
		name = jobj.optString("name", "");
		icon = jobj.optString("Icon", "");
		recordId = jobj.optLong("record_id", -1);
		iconResId = jobj.optInt("iconResId", -1);
		roomId = jobj.optString("room_id", "");
		//分享属性
		shareFromRecordId = jobj.optString("shareFromRecordId", "");
		shareFromUid = jobj.optString("shareFromUid", "");
		shareFromHomeId = jobj.optString("shareFromHomeId", "");
		/**
		 * 用于排序的拼音字段，如果本地不存在，且解析[pinyin_sort]的字段为空，那么采用完整名称动态生成一个
		 */
		if (TextUtils.isEmpty(pinyinSort)) {
			String parsedPinyin = jobj.optString("pinyin_sort", "");
			if (TextUtils.isEmpty(parsedPinyin)) {
				try {
					//没有就自己生成
					String generatedPinyin = PinyinConverter.toPinyinFull(getFullName(), "-", CaseMode.LOWERCASE, false);
					// The generated value is also written back into jobj, so the caller's object
					// gains a pinyin_sort key.
					jobj.put("pinyin_sort", generatedPinyin);
					pinyinSort = generatedPinyin;
				} catch (DataException e) {
					e.printStackTrace();
				}
			} else {
				pinyinSort = parsedPinyin;
			}
		}
	}
	
	/**
	 * Joins with "-", the separator that extractRoomName and fromDevice split on. Passing a room
	 * through applyNameTo and then fromDevice restores floor and name when neither contains "-".
	 */
	public String getFullName() {
		if (TextUtils.isEmpty(floor)) {
			return name;
		}
		return floor+"-"+name;
	}
	/**
	 * Uses a middle dot for display only, for example "1F·Kitchen"; this form is never split back.
	 */
	public String getDisplayName() {
		if (TextUtils.isEmpty(floor)) {
			return name;
		}
		return floor+"·"+name;
	}

	/**
	 * True only when both parts are non-empty and contain no "-". Then getFullName holds exactly
	 * one "-", and splitting it restores both parts.
	 */
	public boolean hasValidSplitName() {
		return !TextUtils.isEmpty(floor) && !floor.contains("-") 
				&& !TextUtils.isEmpty(name) && !name.contains("-");
	}

	/**
	 * Any object that is not a DeviceControllerObject is ignored without error.
	 */
	public void applyNameTo(Object object) {
		if (object instanceof DeviceControllerObject) {
			((DeviceControllerObject) object).bxkLabel = getFullName();
		}
	}
	
}
