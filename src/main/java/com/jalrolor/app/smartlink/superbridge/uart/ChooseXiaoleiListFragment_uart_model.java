/*
 * Lists the models of one UART brand and turns a picked model into a device. The brand record
 * arrives as JSON in the arguments, and loadInBackground fetches its models and converts each row
 * into a BrandRecord. A search box filters the models by name on a background task while the full
 * list is kept aside. Tapping a model opens an address dialog set up for the model's UART port,
 * and accepted input is sent to the gateway; the BrandRecord that comes back is added as a device
 * through ICLICKAddDeviceHelper.
 */
package com.jalrolor.app.smartlink.superbridge.uart;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSimpleChooseXiaoleiListFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.QADKRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import account.Account;
import account.AccountManager;
import app.address.DeviceBase;
import app.common.toast.SmartLinkApplication;
import app.device.command.BrandRecord;
import app.device.edit.ICLICKAddDeviceHelper;
import app.device.edit.TwoFourGHelper;
import app.device2.DeviceTextHolder;
import iclick.remote.ICLickRemoteHelper;
import app.command.GatewayRequestHelper;
import app.util.ApiResponse;
import app.util.BaseAsyncTask;
import app.util.PreferenceHelper;
import app.util.RequestHelper;
import app.util.TaskCanceller;
import app.bluetooth.HexUtils;
import com.jalrolor.app.smartlink.R;

public class ChooseXiaoleiListFragment_uart_model extends iCLICKSimpleChooseXiaoleiListFragment<BrandRecord> {
	/**
	 * Parsed from the arguments in onCreate; loadInBackground reads the brand, protocol type,
	 * names and icon from it.
	 */
	private BrandRecord mDevice;
	private FilterTask mFilterTask;
	/**
	 * Made once and reused; showAddressDialog sets its fields again on every opening.
	 */
	private RF2_4GAndModbusAddressInputDialogFragment mAddressDialog = null;
	// full list kept while a search filter is shown
	private List<BrandRecord> mAllItems = null;

	/**
	 * Cancels any running filter first, so only the newest query's task keeps running.
	 */
	private void startFilter(String text) {
		TaskCanceller.cancelIfRunning(mFilterTask);
		(mFilterTask = new FilterTask()).execute(new String[]{text});
	}

	/**
	 * Returns false to close the dialog. A typed Modbus address must also parse as hex (an empty one,
	 * as RS232 and TTL models leave it, is sent without one), and the 2.4G
	 * address is only stored when saveAddress is true.
	 */
	private boolean onAddressInput(boolean saveAddress, BrandRecord device, String address,
			String modbusAddress, String outputCom, boolean checked) {
		// Length is checked first, so null, empty or 7-character text shows the toast without
		// parsing; a NumberFormatException from either hex parse ends the same way.
		if (!TextUtils.isEmpty(address) && address.length() == 8) {
			try {
				HexUtils.parseHex(address);
				HexUtils.parseHex(modbusAddress);
				if (saveAddress) {
					PreferenceHelper.getInstance().firstLaunchPrefs.edit().putString("KEY_2_4g_address_last", address).commit();
				}
				// The request runs asynchronously, so the dialog's result is decided before any
				// reply arrives.
				requestUartCode(device, address, modbusAddress, outputCom);
				return false;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		SmartLinkApplication.current().showToast(R.string.yzk_yzk_room_device_category_manage_toast_031a);
		return true;
	}

	/**
	 * Shows progress, then posts the account, the current remote's template, the model's code id,
	 * the 2.4G address, and the Modbus address and output port when present. onComplete hides the
	 * progress and either adds the device or shows the server message.
	 */
	private void requestUartCode(BrandRecord device, String address, String modbusAddress, String outputCom) {
		showProgress("");
		try {
			Account account = AccountManager.getInstance().getAccount();
			JSONObject object = new JSONObject();
			object.put("uid", account.uid);
			object.put("pwd", account.pwd);
			object.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
			object.put("code_id", device.codeId);
			object.put("rf2_4g_address", address);
			if (!TextUtils.isEmpty(modbusAddress)) {
				object.put("modbus_address", modbusAddress);
			}
			// FF in any letter case counts as no output port and is left out, as is an empty
			// value.
			if (!TextUtils.isEmpty(outputCom) && !outputCom.equalsIgnoreCase("FF")) {
				object.put("outputCom", outputCom);
			}
			object.put("device_icon", device.deviceIcon);
			GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequest("app.get.uart.code.2_4g.byrecordid", object), new RequestHelper.RequestCallback() {
				@Override
				public void onComplete(ApiResponse result) {
					ChooseXiaoleiListFragment_uart_model.this.dismissProgressDialog();
					if (result.isSuccess()) {
						// onResult, which runs first, already set result.result to a BrandRecord.
						BrandRecord info = (BrandRecord) result.result;
						ICLICKAddDeviceHelper.addDevice(ChooseXiaoleiListFragment_uart_model.this.getContext(), info);
					} else {
						SmartLinkApplication.current().showMessage(ChooseXiaoleiListFragment_uart_model.this.getActivity(), result.message);
					}
				}

				// Parsing happens in onResult before onComplete runs; a parse error turns the result
				// into a failure with code -1.
				@Override
				public void onResult(ApiResponse result) {
					if (result.isSuccess()) {
						try {
							result.result = DeviceBase.parse(BrandRecord.class, result.json);
						} catch (Exception e) {
							result.code = -1;
							result.message = SmartLinkApplication.current().getErrorMessage(e);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The port decides the dialog. RS485 shows the Modbus field filled with the model's address
	 * and remembers the 2.4G address. TTL fixes the address to 03070001, disables the input and
	 * doesn't remember it. Any other port uses the last stored address, hides the Modbus field and
	 * remembers the address.
	 */
	private void showAddressDialog(BrandRecord device) {
		RF2_4GAndModbusAddressInputDialogFragment dialog = this.mAddressDialog;
		boolean saveAddress = false;
		if (dialog == null) {
			(this.mAddressDialog = new RF2_4GAndModbusAddressInputDialogFragment()).setCancelable(false);
			this.mAddressDialog.setHint(getString(R.string.yzk_device2_4_g_address_input_dialog_text_04e9));
		}
		// Shared fields are reset on every opening because the reused dialog may still carry an
		// earlier model's settings, such as the disabled input a TTL model leaves.
		StringBuilder builder = TwoFourGHelper.buildDescription(requireActivity(), getString(R.string.tip_device_2_4g_address_input));
		this.mAddressDialog.setNote(builder);
		String string = PreferenceHelper.getInstance().firstLaunchPrefs.getString("KEY_2_4g_address_last", "");
		this.mAddressDialog.setDefaultText(string);
		this.mAddressDialog.setAddressInputEnabled(true);
		this.mAddressDialog.setHint(getString(R.string.yzk_device2_4_g_address_input_dialog_text_04e9));
		if ("RS485".equalsIgnoreCase(device.uartPort)) {
			this.mAddressDialog.setOptionalVisible(true);
			this.mAddressDialog.setHint2(getString(R.string.yzk_device2_4_g_address_input_dialog_text_04e9));
			this.mAddressDialog.setText(device.modbusAddress);
			this.mAddressDialog.setModbusAddressTips(getString(R.string.yzk_yzk_room_device_category_manage_title_031b));
			saveAddress = true;
		} else if ("TTL".equalsIgnoreCase(device.uartPort)) {
			this.mAddressDialog.setOptionalVisible(false);
			this.mAddressDialog.setText("");
			this.mAddressDialog.setModbusAddressTips("");
			this.mAddressDialog.setDefaultText("03070001");
			this.mAddressDialog.setHint("03070001");
			this.mAddressDialog.setNote(getString(R.string.tip_device_2_4g_address_input));
			this.mAddressDialog.setAddressInputEnabled(false);
		} else {
			this.mAddressDialog.setDefaultText(string);
			this.mAddressDialog.setOptionalVisible(false);
			this.mAddressDialog.setText("");
			this.mAddressDialog.setModbusAddressTips("");
			saveAddress = true;
		}
		// Copied into a final local because saveAddress is reassigned above, and a lambda can
		// capture only effectively final variables. The listener is replaced on each opening, so
		// it targets the model just tapped.
		final boolean remember = saveAddress;
		this.mAddressDialog.setOnAddressInputListener((address, modbusAddress, outputCom, checked) ->
				onAddressInput(remember, device, address, modbusAddress, outputCom, checked));
		this.mAddressDialog.show(getChildFragmentManager(),
				"ChooseXiaoleiListFragment_uart_model:device2_4G_addressInputDialogFragment");
	}

	/**
	 * The record's whole JSON is passed and parsed back in onCreate.
	 */
	public static void start(Context context, BrandRecord device) {
		Bundle bundle = new Bundle();
		bundle.putString("Intents:extra_title", device.deviceName);
		bundle.putString("Intents:extra_json_query", device.json);
		bundle.putString("extra_className", ChooseXiaoleiListFragment_uart_model.class.getName());
		FragmentHostActivity.start(context, bundle);
	}

	/**
	 * On success, result.result holds the BrandRecord list; any exception becomes a failed
	 * response with code -1 and a readable message.
	 */
	@Override
	protected Object loadInBackground() {
		try {
			Account account = AccountManager.getInstance().getAccount();
			JSONObject object = new JSONObject();
			object.put("uid", account.uid);
			object.put("pwd", account.pwd);
			object.put("brand", mDevice.brand);
			object.put("protocol_type", mDevice.protocolType);
			ApiResponse result = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("app.get.232.detail", object));
			if (result.isSuccess()) {
				int length = result.dataArray.length();
				List list = new ArrayList<>(length);
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = result.dataArray.getJSONObject(i);
					JSONObject itemJson = new JSONObject();
					// getString throws when a field is missing, which fails the whole load; only
					// Desc is optional.
					String model = jsonObject.getString("model");
					itemJson.put("device_setname", mDevice.setName);
					itemJson.put("device_name", mDevice.deviceName);
					itemJson.put("device_icon", mDevice.deviceIcon);
					itemJson.put("device_model", model);
					itemJson.put("device_pinpai", jsonObject.getString("brand"));
					itemJson.put("record_id", jsonObject.getString("record_id"));
					itemJson.put("protocol_type", jsonObject.getString("protocol_type"));
					itemJson.put("uart_port", jsonObject.getString("uart"));
					itemJson.put("code_id", jsonObject.getString("brand_id"));
					itemJson.put("modbus_address", jsonObject.getString("address"));
					String desc = jsonObject.optString("Desc", "");
					itemJson.put("note", desc);
					BrandRecord item = DeviceBase.parse(BrandRecord.class, itemJson);
					// The note is rebuilt from port, baud rate and cds separated by spaces,
					// replacing the note parsed from Desc. For example, port RS485 and baud rate
					// 9600 start it with "RS485 9600 ", and a non-empty Desc is added at the end.
					item.note = jsonObject.getString("uart") + " " + jsonObject.getString("baud_rate") + " "
							+ jsonObject.getString("cds");
					if (!TextUtils.isEmpty(desc)) {
						item.note = item.note + " " + desc;
					}
					list.add(item);
				}
				result.result = list;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			ApiResponse result = new ApiResponse();
			result.message = SmartLinkApplication.current().getErrorMessage(e);
			result.code = -1;
			return result;
		}
	}

	@Override
	public void onBindItem(QADKRecyclerView.BaseViewHolder holder, int position) {
		// The rows hide their icon.
		if (holder instanceof DeviceTextHolder) {
			View view = ((DeviceTextHolder) holder).icon;
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected QADKRecyclerView.BaseViewHolder createViewHolder(Context context, ViewGroup group) {
		return DeviceTextHolder.createTextViewHolder(context, group);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		(mDevice = new BrandRecord()).parseJson(getArguments().getString("Intents:extra_json_query"));
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		SearchView searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.menu_search_view, null);
		AutoCompleteTextView textView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
		textView.setThreshold(1);
		textView.setMaxLines(1);
		searchView.setIconifiedByDefault(true);
		// The filter variation is set alone, without TYPE_CLASS_TEXT.
		searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
		searchView.setQueryHint(getString(R.string.core_search_model_hint));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// an empty query restores the full list
				if (newText.isEmpty() && ChooseXiaoleiListFragment_uart_model.this.mAllItems != null) {
					TaskCanceller.cancelIfRunning(ChooseXiaoleiListFragment_uart_model.this.mFilterTask);
					ChooseXiaoleiListFragment_uart_model fragment = ChooseXiaoleiListFragment_uart_model.this;
					fragment.setItems(fragment.mAllItems);
					// Dropping the snapshot lets the next query take a fresh one.
					ChooseXiaoleiListFragment_uart_model.this.mAllItems = null;
				}
				// The first non-empty query copies the shown items into mAllItems, and later
				// keystrokes filter that copy rather than the already filtered list. Typing a and
				// then ab filters the full list twice. An empty copy starts no task.
				if (!newText.isEmpty()) {
					if (ChooseXiaoleiListFragment_uart_model.this.mAllItems == null) {
						ChooseXiaoleiListFragment_uart_model.this.mAllItems = new ArrayList<>(ChooseXiaoleiListFragment_uart_model.this.getItems());
					}
					if (!ChooseXiaoleiListFragment_uart_model.this.mAllItems.isEmpty()) {
						ChooseXiaoleiListFragment_uart_model.this.startFilter(newText);
					}
				}
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting does nothing more, since filtering already follows each change.
				return true;
			}
		});
		MenuItem item = menu.add(0, R.id.menu_search_brand_filter, 0, R.string.menu_search);
		item.setActionView(searchView);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(R.drawable.yzk_device_key_with_study_edit_mode_panel_image_0255);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TaskCanceller.cancelIfRunning(mFilterTask);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onItemClicked(BrandRecord item) {
		showAddressDialog(item);
	}

	/**
	 * Keeps items whose deviceModel contains the query, ignoring case; the query ab keeps a model
	 * named XAB-100. If the copy was cleared before the task ran, the task cancels itself and
	 * returns null.
	 */
	private class FilterTask extends BaseAsyncTask<String, Void, List<BrandRecord>> {
		@Override
		protected List<BrandRecord> doInBackground(String... params) {
			List list = ChooseXiaoleiListFragment_uart_model.this.mAllItems;
			if (list != null) {
				String text = params[0];
				List filtered = new ArrayList<>(list.size());
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					BrandRecord item = (BrandRecord) iterator.next();
					if (item.deviceModel.toLowerCase().contains(text.toLowerCase())) {
						filtered.add(item);
					}
				}
				return filtered;
			}
			cancel(true);
			return null;
		}

		@Override
		protected void onPostExecute(List<BrandRecord> list) {
			super.onPostExecute(list);
			// Replaces the shown items with the filtered list, which is empty when nothing
			// matched.
			ChooseXiaoleiListFragment_uart_model.this.setItems(list);
		}
	}
}
