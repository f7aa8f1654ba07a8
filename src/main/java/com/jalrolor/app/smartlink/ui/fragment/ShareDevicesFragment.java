/*
 * Lets the signed-in account share a home, device or room with other users by mobile number, and
 * lists or revokes those shares. Each add, delete and list call builds a JSON body from the
 * current account's uid and pwd plus a scope-dependent dimen and sid, and sends it through
 * GatewayRequestHelper. The reply is handled in two callbacks: onResult turns the response data
 * into Account objects or flags and stores them in apiResponse.result, and onComplete closes the
 * progress dialog and refreshes ParticipantAdapter from that result. onCreate must run before
 * onViewCreated, because the account, shareType and calendars it sets are read when the views are
 * bound and the first list load starts. The phone field can be typed or filled from the contacts
 * app, and a picked number is stripped to its digits.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.ApiResponse;
import app.util.RequestHelper;

import dialog.TimeDialog;
import dialog.DateDialog;

import app.device.command.DeviceControllerObject;
import app.device.command.RoomObject;

import app.address.AddressInfo;
import app.address.DeviceBase;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.view.MenuItemCompat;

import account.Account;
import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKAppAboutFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.alnorix.core.view.CheckedTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.command.GatewayRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountInfo;

import dialog.DialogHelper;
import app.util.DebugLog;
import app.common.toast.SmartLinkApplication;

/**
 * Screen for sharing with other users by mobile number, scoped by the "Intents:extra_type"
 * argument: model_share_home_devices shares the home, model_share_remoter_device a device and model_share_room a room. Each scope
 * sends its own "dimen" value and takes its "sid" from a different source.
 */
public class ShareDevicesFragment extends QADKFragment implements View.OnClickListener, CheckedTextView.OnCheckedChangeListener {

    /**
     * Formats for the start and end calendars: dateFormat gives a four-digit year, two-digit month
     * and two-digit day, each followed by its Chinese unit character, and timeFormat gives a
     * 24-hour hour and minute.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Mobile number of the user to add. addParticipant reads it, onClick checks it,
     * onActivityResult fills it from contacts, and a successful add clears it.
     */
    private EditText phoneEdit;

    /**
     * Share window start and end. onCreate sets them to the current time with minutes zeroed, and
     * the date and time pickers change them in place. The four views below show them, but no
     * request in this class puts them into its JSON.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private TextView startDateView;
    private TextView startTimeView;
    private TextView endDateView;
    private TextView endTimeView;

    private CheckedTextView shareTypeOneView;
    private CheckedTextView shareTypeTwoView;

    /**
     * Holds one of R.id.model_share_home_devices, model_share_remoter_device or model_share_room, read from the arguments in onCreate. If it
     * is any other value, no "dimen" or "sid" is put into the requests.
     */
    private int shareType = -1;
    private Bundle arguments;
    /**
     * True while share_type option one is chosen; addParticipant sends share_type 1 for true and 2
     * for false. It starts true, and onViewCreated disables option one as the chosen one.
     */
    private boolean shareTypeOneSelected = true;

    /**
     * Backs the participant ListView. The request callbacks replace its list, add to it or remove
     * from it.
     */
    private ParticipantAdapter adapter;
    private View divider;
    /**
     * Current account from AccountManager. Its uid and pwd go into every request, and its own
     * mobile is refused as a share target.
     */
    private Account account;

    /**
     * Per-row view cache. It is also set as the delete button's tag, so onClick can tell which
     * Account the row shows.
     */
    private static class ParticipantViewHolder {
        private TextView nameView;
        private TextView mobileView;
        private ImageView deleteButton;
        private Account item;
    }

    /**
     * List adapter over the shared participants. setItems notifies the list itself, but addItem
     * and removeItem change the list without notifying, so callers must call notifyDataSetChanged
     * afterwards, as the request callbacks do.
     */
    private class ParticipantAdapter extends BaseAdapter {

        private List<Account> items = new ArrayList<>();

        public ParticipantAdapter() {

        }

        /**
         * A null list becomes an empty one, so getCount and getView never see null from here.
         */
        private void setItems(List<Account> items) {
            this.items = items == null ? new ArrayList<Account>() : items;
            notifyDataSetChanged();
        }

        /**
         * Returns false and leaves the list alone if any entry already has the same mobile,
         * compared with equals. Every stored entry's mobile must therefore be non-null; a null
         * mobile in the new item simply matches nothing.
         */
        public boolean addItem(Account item) {
            for (Account i : items) {//新增之前检查手机号码是否已存在，已存在则不添加
                if (i.mobile.equals(item.mobile)) {
                    return false;
                }
            }
            // New participants go to index 0 so they show at the top; for example, with [B] in the
            // list, adding A gives [A, B].
            items.add(0, item);
            return true;
        }

        @Override
        public int getCount() {
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public Account getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A fresh view is inflated and its holder created only when
            // convertView is null; otherwise the holder saved in the tag is reused and rebound to
            // the new position.
            ParticipantViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.share_device_participant_item, parent, false);
                holder = new ParticipantViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.mobileView = (TextView) convertView.findViewById(R.id.mobile);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);

                convertView.setTag(holder);
            } else {
                holder = (ParticipantViewHolder) convertView.getTag();
            }

            // The holder keeps the Account itself, so a later single delete removes this exact
            // object from the list.
            holder.item = getItem(position);
            holder.nameView.setText(holder.item.name);

            holder.mobileView.setText(holder.item.mobile);

            // Tagging the button with the holder is what lets onClick's R.id.delete case find the
            // row's Account; the fragment is the click listener.
            holder.deleteButton.setTag(holder);
            holder.deleteButton.setOnClickListener(ShareDevicesFragment.this);
            return convertView;
        }

        /**
         * Removes by equals and reports whether anything was removed; it does not redraw the list.
         */
        public boolean removeItem(Account item) {
            return items.remove(item);
        }
    }

    /**
     * Adds the mobile in phoneEdit as a participant of the current scope. The progress dialog
     * shown first is closed in onComplete. If a device or room scope has no query, the activity
     * finishes instead of sending a request.
     */
    private void addParticipant() {
        showDialog(10008);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", account.uid);
            jsonObject.put("pwd", account.pwd);
            jsonObject.put("mobile", phoneEdit.getText().toString().trim());
            if (shareType == R.id.model_share_home_devices) {
                jsonObject.put("dimen", "home");
                jsonObject.put("sid", AddressInfo.current.homeSid);
            } else if (shareType == R.id.model_share_remoter_device) {
                jsonObject.put("dimen", "remoter");
                // The device and room scopes need the device or room JSON passed in the arguments.
                // Without it there is no sid to share, so the screen closes.
                String query = getArguments().getString("Intents:extra_json_query");
                if (TextUtils.isEmpty(query)) {
                    SmartLinkApplication.current().showToast("没有传递设备信息");
                    getActivity().finish();
                    return;
                }
                // The query JSON is parsed into a DeviceControllerObject only to read its id as
                // the sid.
                DeviceBase device = new DeviceControllerObject();
                device.parseJson(query);
                jsonObject.put("sid", device.id);
            } else if (shareType == R.id.model_share_room) {
                jsonObject.put("dimen", "room");
                String query = getArguments().getString("Intents:extra_json_query");
                if (TextUtils.isEmpty(query)) {
                    SmartLinkApplication.current().showToast("没有传递设备信息");
                    getActivity().finish();
                    return;
                }
                // Same as the device case, but the query is parsed as a RoomObject.
                DeviceBase device = new RoomObject();
                device.parseJson(query);
                jsonObject.put("sid", device.id);
            }
            // Maps the chosen option to the share_type code: option one is 1 and option two is 2.
            if (shareTypeOneSelected) {
                jsonObject.put("share_type", 1);
            } else {
                jsonObject.put("share_type", 2);
            }

            // onResult stores true in apiResponse.result when the server returned the new
            // participant and it was handed to the adapter, and false when data was absent.
            // onComplete then either just redraws the list or reloads it.
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.user.participation.add", jsonObject), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    dismissDialog(10008);
                    if (apiResponse.isSuccess()) {
                        // The field is cleared only on success, so a number that failed stays in
                        // place for editing.
                        phoneEdit.setText("");
                        SmartLinkApplication.current().showToast(apiResponse.message);
                        // Example: data with name and mobile came back, addItem put the new
                        // Account at the top and result is true, so a redraw is enough. With no
                        // data, result is false and loadParticipants fetches the list again. If
                        // addItem refused a duplicate mobile, result is still true and the list is
                        // unchanged.
                        if (apiResponse.result instanceof Boolean && (boolean) apiResponse.result) {//已加入列表就直接刷新视图
                            adapter.notifyDataSetChanged();
                        } else {
                            loadParticipants();
                        }
                    } else {
                        DialogHelper.show(getActivity(), apiResponse.message);
                    }
                }


                @Override
                public void onResult(ApiResponse apiResponse) {
                    if (apiResponse.isSuccess()) {
                        if (apiResponse.data != null) {
                            DebugLog.debugPrint("ShareDevicesFragment", "addShareAsync return account info");
                            // This local Account hides the fragment's account field inside this
                            // callback; only name and mobile are filled.
                            Account account = new Account();
                            account.name = apiResponse.data.optString("name");
                            account.mobile = apiResponse.data.optString("mobile");

                            adapter.addItem(account);
                            apiResponse.result = true;
                        } else {
                            apiResponse.result = false;
                        }

                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Revokes shares. what is R.id.delete to remove the one participant in holder, or
     * R.id.batch_delete to remove every participant of the scope. In the batch case holder may be
     * null and no mobile is sent. The batch form adds "all" to the dimen; for example, home
     * becomes homeall.
     */
    private void deleteParticipant(final int what, final ParticipantViewHolder holder) {
        showDialog(10008);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", account.uid);
            jsonObject.put("pwd", account.pwd);
            // If what matches neither id, no dimen or mobile is set, but the sid still is.
            if (shareType == R.id.model_share_home_devices) {
                if (what == R.id.delete) {
                    jsonObject.put("dimen", "home");
                    jsonObject.put("mobile", holder.item.mobile);
                } else if (what == R.id.batch_delete) {
                    jsonObject.put("dimen", "homeall");
                }
                jsonObject.put("sid", AddressInfo.current.homeSid);
            } else if (shareType == R.id.model_share_remoter_device) {
                if (what == R.id.delete) {
                    jsonObject.put("dimen", "remoter");
                    jsonObject.put("mobile", holder.item.mobile);
                } else if (what == R.id.batch_delete) {
                    jsonObject.put("dimen", "remoterall");
                }

                String query = getArguments().getString("Intents:extra_json_query");
                if (TextUtils.isEmpty(query)) {
                    SmartLinkApplication.current().showToast("没有传递设备信息");
                    getActivity().finish();
                    return;
                }
                DeviceBase device = new DeviceControllerObject();
                device.parseJson(query);
                jsonObject.put("sid", device.id);
            } else if (shareType == R.id.model_share_room) {
                if (what == R.id.delete) {
                    jsonObject.put("dimen", "room");
                    jsonObject.put("mobile", holder.item.mobile);
                } else if (what == R.id.batch_delete) {
                    jsonObject.put("dimen", "roomall");
                }

                String query = getArguments().getString("Intents:extra_json_query");
                if (TextUtils.isEmpty(query)) {
                    SmartLinkApplication.current().showToast("没有传递设备信息");
                    getActivity().finish();
                    return;
                }
                DeviceBase device = new RoomObject();
                device.parseJson(query);
                jsonObject.put("sid", device.id);
            }

            // On success, onResult removes the deleted row from the adapter. onComplete then
            // redraws the list for a single delete, or reloads it from the server after a batch
            // delete.
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.user.participation.delete", jsonObject), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    dismissDialog(10008);
                    if (apiResponse.isSuccess()) {
                        SmartLinkApplication.current().showToast(apiResponse.message);
                        if (what == R.id.batch_delete) {
                            loadParticipants();
                        } else if (what == R.id.delete) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        DialogHelper.show(getActivity(), apiResponse.message);
                    }
                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    if (apiResponse.isSuccess()) {
                        // Only single deletes touch the local list here. holder is null for batch
                        // deletes, so it must not be read in that case.
                        if (what == R.id.delete) {
                            adapter.removeItem(holder.item);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the participants of the current scope and replaces the adapter's list. It is called
     * when the view is created, and after adds and batch deletes that need a fresh copy.
     */
    private void loadParticipants() {
        showDialog(10008);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", account.uid);
            jsonObject.put("pwd", account.pwd);
            if (shareType == R.id.model_share_home_devices) {
                jsonObject.put("dimen", "home");
                jsonObject.put("sid", AddressInfo.current.homeSid);
            } else if (shareType == R.id.model_share_remoter_device) {
                jsonObject.put("dimen", "remoter");
                String query = getArguments().getString("Intents:extra_json_query");
                if (TextUtils.isEmpty(query)) {
                    SmartLinkApplication.current().showToast("没有传递设备信息");
                    getActivity().finish();
                    return;
                }
                DeviceBase device = new DeviceControllerObject();
                device.parseJson(query);
                jsonObject.put("sid", device.id);
            } else if (shareType == R.id.model_share_room) {
                jsonObject.put("dimen", "room");
                String query = getArguments().getString("Intents:extra_json_query");
                if (TextUtils.isEmpty(query)) {
                    SmartLinkApplication.current().showToast("没有传递设备信息");
                    getActivity().finish();
                    return;
                }
                DeviceBase device = new RoomObject();
                device.parseJson(query);
                jsonObject.put("sid", device.id);
            }

            // onResult builds the list from dataArray and stores it in apiResponse.result.
            // onComplete casts that result back to List<Account> and hands it to the adapter.
            GatewayRequestHelper.requestAsync(true, GatewayRequestHelper.buildRequest("xygj.user.participation.list", jsonObject), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    dismissDialog(10008);
                    if (apiResponse.isSuccess()) {
                        // All three scopes set the list the same way; with any other shareType the
                        // list is left as it was.
                        if (shareType == R.id.model_share_home_devices) {
                            adapter.setItems((List<Account>) apiResponse.result);
                        } else if (shareType == R.id.model_share_remoter_device) {
                            adapter.setItems((List<Account>) apiResponse.result);
                        } else if (shareType == R.id.model_share_room) {
                            adapter.setItems((List<Account>) apiResponse.result);
                        }

                    } else {
                        DialogHelper.show(getActivity(), apiResponse.message);
                    }
                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    if (apiResponse.isSuccess()) {
                        // This reads dataArray.length(), so a successful reply needs a dataArray.
                        List<AccountInfo> list = new ArrayList<>(apiResponse.dataArray.length());

                        JSONObject jsonObject = null;
                        for (int i = 0; i < apiResponse.dataArray.length(); i++) {
                            // An element that is not a JSON object is skipped and the loop goes
                            // on, so the list can be shorter than the array.
                            try {
                                jsonObject = apiResponse.dataArray.getJSONObject(i);
                                // Each entry is created as an Account, so the cast to
                                // List<Account> in onComplete holds. A missing name or mobile
                                // becomes an empty string.
                                AccountInfo account = new Account();
                                account.name = jsonObject.optString("name", "");
                                account.mobile = jsonObject.optString("mobile", "");

                                list.add(account);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        apiResponse.result = list;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit: {
                // Refuses an empty number and the account's own mobile before sending. For
                // example, entering the owner's number shows the owner-specific toast and sends
                // nothing.
                String phoneNumber = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    SmartLinkApplication.current().showToast(R.string.invalid_phone_number);
                    return;
                }
                if (phoneNumber.equals(account.mobile)) {
                    SmartLinkApplication.current().showToast(R.string.invalid_phone_number_is_owner);
                    return;
                }
                addParticipant();
                break;
            }
            case R.id.delete:
                // The delete button's tag is the row holder set in getView.
                deleteParticipant(R.id.delete, (ParticipantViewHolder) v.getTag());
                break;
            case R.id.batch_delete:
                // Batch delete asks for confirmation first and only then sends the request, with
                // no holder.
                DialogHelper.showConfirm(getActivity(), getString(R.string.delete_participant_confirm), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        super.onConfirm(dialog);
                        deleteParticipant(R.id.batch_delete, null);
                    }
                });
                break;
            case R.id.contact://联系人
                // Request code 2 is handled by the second branch of onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 2);
                break;
            case R.id.start_date:
                // Each picker edits its own calendar in place and rewrites its own text view.
                showDatePicker(startDateView, startCalendar);
                break;
            case R.id.start_time:
                showTimePicker(startTimeView, startCalendar);
                break;
            case R.id.end_date:
                showDatePicker(endDateView, endCalendar);
                break;
            case R.id.end_time:
                showTimePicker(endTimeView, endCalendar);
                break;
        }
    }

    /**
     * The listener writes the picked year, month and day into calendar, keeps its time of day, and
     * shows the result with dateFormat.
     */
    private void showDatePicker(final TextView view, final Calendar calendar) {
        DateDialog dialog = new DateDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                view.setText(dateFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(R.string.date);
        dialog.show();
    }

    /**
     * The listener sets the picked hour and zeroes the minute, so the calendar and the view always
     * land on a whole hour; for example, picking 14 and 35 gives 14:00.
     */
    private void showTimePicker(final TextView view, final Calendar calendar) {
        TimeDialog dialog = new TimeDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, 0);
                view.setText(timeFormat.format(calendar.getTime()));
                view.setTag(new Object());
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        dialog.setTitle(R.string.share_time);
        dialog.setIndicatorVisibility(View.GONE);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (3 == requestCode) {

                Uri uri = data.getData();
                if (uri != null) {
                    String phoneNum = null;
                    String contactName = null;

                    ContentResolver contentResolver = getActivity().getContentResolver();
                    // The projection order fixes the columns: index 0 is the number and index 1 is
                    // the display name.
                    Cursor cursor = contentResolver.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);

                    if (null != cursor) {
                        // Only the first row is used.
                        if (cursor.moveToNext()) {
                            phoneNum = cursor.getString(0);
                            contactName = cursor.getString(1);
                            char[] phoneCharArray = phoneNum.toCharArray();
                            StringBuilder validPhoneNum = new StringBuilder();
                            for (char ch : phoneCharArray) {
                                // Keeps the ASCII digits 0 to 9 and drops everything else; for
                                // example, "(010) 555-12" becomes "01055512".
                                if (ch == '0' || ch == '1' || ch == '2' || ch == '3' || ch == '4' || ch == '5' || ch == '6' || ch == '7' || ch == '8' || ch == '9') {
                                    validPhoneNum.append(ch);
                                }
                            }
                            phoneEdit.setText(validPhoneNum.toString());
                        }
                        cursor.close();
                    }

                }
            } else if (2 == requestCode) {
                Uri uri = data.getData();
                String projection[] = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                Cursor cursor = getActivity().getContentResolver().query(uri, projection,
                        null, null, null);
                // An empty cursor is not read, and a null cursor is not closed; only the first row
                // is used.
                if (cursor != null && cursor.getCount() != 0) {
                    try {
                        cursor.moveToNext();
                        String phoneNumber = cursor.getString(0);
                        DebugLog.debugPrint("ShareDevicesFragment", "data1 : " + phoneNumber);
                        DebugLog.debugPrint("ShareDevicesFragment", "display_name : " + cursor.getString(1));

                        char[] phoneCharArray = phoneNumber.toCharArray();
                        StringBuilder valid = new StringBuilder();
                        for (char ch : phoneCharArray) {
                            if (ch == '0' || ch == '1' || ch == '2' || ch == '3' || ch == '4' || ch == '5' || ch == '6' || ch == '7' || ch == '8' || ch == '9') {
                                valid.append(ch);
                            }
                        }
                        phoneEdit.setText(valid.toString());
                    } finally {
                        cursor.close();
                    }
                } else {
                    DebugLog.debugPrint("ShareDevicesFragment", "c == null");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        adapter = new ParticipantAdapter();
        account = AccountManager.getInstance().getCurrentAccount();
        arguments = getArguments();
        // The scope is read once, here. A missing key gives 0, which is not a valid resource id,
        // so no dimen or sid would be sent.
        shareType = arguments.getInt("Intents:extra_type");

        startCalendar = Calendar.getInstance();
        // Minutes are zeroed so the start and end times shown begin on the hour, matching what the
        // time picker produces.
        startCalendar.set(Calendar.MINUTE, 0);
        endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.MINUTE, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The string resource id doubles as the menu item id, which onOptionsItemSelected matches.
        MenuItemCompat.setShowAsAction(menu.add(0, R.string.action_settings, 0, R.string.action_settings), MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_devices, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.string.action_settings) {
            QADKAppAboutFragment.start(getActivity(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the contacts permission request. A single denial shows the tip and
        // stops. If every permission is granted, or grantResults is empty, the picker opens with
        // request code 3.
        if (1 == requestCode) {
            for (int grant : grantResults) {
                if (PackageManager.PERMISSION_DENIED == grant) {
                    DialogHelper.show(getContext(), getString(R.string.read_contact_permission_tips));
                    return;
                }
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        phoneEdit = (EditText) view.findViewById(R.id.phone);
        view.findViewById(R.id.submit).setOnClickListener(this);
        view.findViewById(R.id.batch_delete).setOnClickListener(this);
        divider = view.findViewById(R.id.share_type_group_divider);
        divider.setVisibility(View.GONE);
        shareTypeOneView = (CheckedTextView) view.findViewById(R.id.share_type_one);
        shareTypeTwoView = (CheckedTextView) view.findViewById(R.id.share_type_two);
        // Option one starts disabled as the selected option, matching shareTypeOneSelected.
        // onCheckedChanged keeps exactly one option disabled.
        shareTypeOneView.setEnabled(false);
        shareTypeOneView.setOnCheckedChangeListener(this);
        shareTypeTwoView.setOnCheckedChangeListener(this);

        startDateView = (TextView) view.findViewById(R.id.start_date);
        startTimeView = (TextView) view.findViewById(R.id.start_time);
        startDateView.setText(dateFormat.format(startCalendar.getTime()));
        startTimeView.setText(timeFormat.format(startCalendar.getTime()));

        endDateView = (TextView) view.findViewById(R.id.end_date);
        endTimeView = (TextView) view.findViewById(R.id.end_time);
        startDateView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        view.findViewById(R.id.contact).setOnClickListener(this);

        loadParticipants();
    }

    @Override
    public void onCheckedChanged(CheckedTextView buttonView, boolean wl5sStatus) {
        if (wl5sStatus) {
            if (shareTypeOneView == buttonView) {
                shareTypeOneView.setEnabled(false);
                shareTypeOneSelected = true;

                shareTypeTwoView.setChecked(false);
                shareTypeTwoView.setEnabled(true);
            } else {
                shareTypeOneView.setChecked(false);
                shareTypeOneSelected = false;

                shareTypeTwoView.setEnabled(false);
                shareTypeOneView.setEnabled(true);
            }
        }
    }
}
