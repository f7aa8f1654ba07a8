/*
 * Builds a custom UART remote from keys the user enters one at a time. The first tap on add asks
 * for an 8-digit hex 2.4G address and remembers it in preferences. Each later step opens a key
 * edit dialog, and its save callback either appends a new key to the recycler adapter or replaces
 * the one being edited. Tapping next either posts the key list on the EventBus for a waiting
 * caller, or numbers the keys, stores them with an address key in the device JSON and saves the
 * device through studyManager. Declining the address dialog finishes the host activity.
 */
package com.jalrolor.app.smartlink.superbridge.uart;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.melritor.app.kit.widget.QADKRecyclerView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import dialog.DialogHelper;
import event.ContentResultEvent;
import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceKey;
import app.device.edit.TwoFourGHelper;
import app.util.DebugLog;
import app.util.DensityUtil;
import app.util.PreferenceHelper;
import app.bluetooth.HexUtils;
import com.jalrolor.app.smartlink.R;

public class AddParamsUARTCustomRemoteSimplePanelFragment extends DeviceKeyWithStudyEditModePanelFragment {

	private QADKRecyclerView mRecyclerView;
	private RecyclerBaseAdapter mAdapter;
	private UARTKeyEditDialogFragment mKeyEditDialog;
	/**
	 * Counter for keys saved with keyIndex -1: the first gets 0, the next 1, and so on. Once a key
	 * has an index, reopening it takes the replace path in onSave.
	 */
	private int mNextKeyIndex = 0;
	/**
	 * Adapter position of the key opened through its edit button, or -1 after a save. The delete
	 * button also writes the removed position here.
	 */
	private int mEditPosition = -1;
	private QADKInputDialogFragment mAddressInputDialog = null;
	/**
	 * Set only by onAddressInput, after the text passed the length and hex checks; next builds the
	 * address key from it.
	 */
	private String mAddress = "";
	private String mExtraText = "";
	/**
	 * Created on the first opening from the address held at that moment and reused afterwards;
	 * each opening loads the key into it before handing it to the dialog.
	 */
	private AbstractUARTDeviceKeyObjectHelper mCodeTemplate = null;

	/**
	 * The dialog and its listener are made once; later calls reuse them and only pass in the
	 * helper loaded with the given key.
	 */
	private void showKeyEditDialog(DeviceKey key) {
		if (mKeyEditDialog == null) {
			(mKeyEditDialog = new UARTKeyEditDialogFragment()).setListener(new UARTKeyEditDialogFragment.KeyEditListener() {
				@Override
				public void onSave(DeviceKey key) {
					// a new key has no index yet, an edited one replaces the item being edited
					if (key.keyIndex == -1) {
						// Post-increment, so the key takes the current counter value and two new
						// keys never share an index.
						key.keyIndex = AddParamsUARTCustomRemoteSimplePanelFragment.this.mNextKeyIndex++;
						AddParamsUARTCustomRemoteSimplePanelFragment.this.mAdapter.addItem(key);
					} else {
						// Uses the position stored by the edit button just before the dialog
						// opened, then resets it to -1.
						AddParamsUARTCustomRemoteSimplePanelFragment.this.mAdapter.replaceItem(
								AddParamsUARTCustomRemoteSimplePanelFragment.this.mEditPosition, key);
						AddParamsUARTCustomRemoteSimplePanelFragment.this.mEditPosition = -1;
					}
				}

				@Override
				public void onTest(DeviceKey key) {
					DebugLog.debugPrint("AddParamsUARTCustomRemoteSimplePanelFragment",
							"onRequestTestCode requestTestCodeEvent " + key);
					// Sends the key's current code through the study manager without adding it to
					// the list.
					AddParamsUARTCustomRemoteSimplePanelFragment.this.studyManager.testKey(key);
				}
			});
		}
		mKeyEditDialog.setDialogMargin(40);
		if (mCodeTemplate == null) {
			mCodeTemplate = UARTKeyHelperFactory.create24GHelper(mAddress);
		}
		mCodeTemplate.loadKeyObject(key);
		mKeyEditDialog.setDeviceKeyHelper(mCodeTemplate);
		mKeyEditDialog.show(getChildFragmentManager(), "AddParamsUARTCustomRemoteSimplePanelFragment:UARTKeyEditDialogFragment");
	}

	/**
	 * Validator for the address dialog. It accepts exactly 8 characters that parse as hex, for
	 * example 03070001, stores them as the last address and opens the dialog for a blank key. It
	 * returns false once the address is accepted; on null, wrong length or non-hex text it shows a
	 * toast and returns true.
	 */
	private boolean onAddressInput(String address, boolean checked) {
		if (!TextUtils.isEmpty(address) && address.length() == 8) {
			try {
				// Only checks that the text is hex; the parsed value is dropped and the string
				// itself is kept.
				Long.parseLong(address, 16);
				this.mAddress = address;
				PreferenceHelper.getInstance().firstLaunchPrefs.edit().putString("KEY_2_4g_address_last", address).commit();
				// A blank key with one empty value of the default type and format, and keyIndex -1
				// so that onSave adds it instead of replacing.
				DeviceKey key = new DeviceKey();
				key.name = "";
				key.keyIndex = -1;
				DeviceKey.KeyValue codeItem = new DeviceKey.KeyValue();
				codeItem.type = DeviceKey.DEFAULT_TYPE;
				codeItem.format = DeviceKey.DEFAULT_FORMAT;
				codeItem.value = "";
				key.values.add(codeItem);
				showKeyEditDialog(key);
				return false;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		SmartLinkApplication.current().showToast(R.string.yzk_yzk_room_device_category_manage_toast_031a);
		return true;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.button_add) {
			// the 2.4G address is asked for before the first key is added
			if (mAddressInputDialog == null) {
				(mAddressInputDialog = new QADKInputDialogFragment()).setTitle(getString(R.string.core_uart_address_dialog_title));
				// Back and outside taps don't dismiss it; the negative button and cancel both
				// finish the activity.
				mAddressInputDialog.setCancelable(false);
				mAddressInputDialog.setHint(getString(R.string.yzk_device2_4_g_address_input_dialog_text_04e9));
				StringBuilder builder = TwoFourGHelper.buildDescription(requireActivity(), getString(R.string.tip_device_2_4g_address_input));
				mAddressInputDialog.setNote(builder);
				// Pre-fills the last accepted address, which both this screen and the model list
				// write under KEY_2_4g_address_last.
				String string = PreferenceHelper.getInstance().firstLaunchPrefs.getString("KEY_2_4g_address_last", "");
				if (!TextUtils.isEmpty(string)) {
					mAddressInputDialog.setDefaultText(string);
				} else {
					mAddressInputDialog.setDefaultText("");
				}
				mAddressInputDialog.setValidator((input, checked) -> onAddressInput(input, checked));
				mAddressInputDialog.setCallback(new DialogHelper.DialogButtonListener() {
					@Override
					public void onNegativeClick(DialogInterface dialog) {
						super.onNegativeClick(dialog);
						AddParamsUARTCustomRemoteSimplePanelFragment.this.getActivity().finish();
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						super.onCancel(dialog);
						AddParamsUARTCustomRemoteSimplePanelFragment.this.getActivity().finish();
					}
				});
				mAddressInputDialog.show(getChildFragmentManager(),
						"AddParamsUARTCustomRemoteSimplePanelFragment:device2_4G_addressInputDialogFragment");
			} else {
				// Later taps reuse the address already entered and open a blank key directly.
				DeviceKey key = new DeviceKey();
				key.name = "";
				key.keyIndex = -1;
				DeviceKey.KeyValue codeItem = new DeviceKey.KeyValue();
				codeItem.type = DeviceKey.DEFAULT_TYPE;
				codeItem.format = DeviceKey.DEFAULT_FORMAT;
				codeItem.value = "";
				key.values.add(codeItem);
				showKeyEditDialog(key);
			}
			return;
		}
		if (id == R.id.button_next) {
			// An empty list does nothing, so a remote with zero keys is never posted or saved.
			if (mAdapter.getItemCount() == 0) {
				return;
			}
			List list = mAdapter.getItems();
			// When the screen is opened to pick keys for another screen, the list goes back in a
			// ContentResultEvent tagged model_choose_iclick_device_key and the study ends. The
			// keys keep their dialog-time keyIndex values, and nothing is saved.
			if ("ACTION_GET_CONTENT_EVENT"
					.equals(getArguments().getString("AddParamsUARTCustomRemoteSimplePanelFragment:EXTRA_ACTION", ""))) {
				ContentResultEvent event = new ContentResultEvent();
				event.requestId = R.id.model_choose_iclick_device_key;
				event.data = list;
				EventBus.getDefault().post(event);
				studyManager.exitStudy();
				return;
			}
			JSONArray array = new JSONArray();
			// Builds the address key from mAddress with 7 passed in; when it is not null it goes
			// first in the array, and the loop leaves 7 free.
			DeviceKey addressKey = TwoFourGHelper.createKeyGroup(getContext(), mAddress, 7);
			if (addressKey != null) {
				array.put(addressKey.toJson());
			}
			// keys are numbered from 3 to 18 and then from 100, skipping 7 when the address key takes it
			int index = 3;
			// Trace with an address key: the keys get 3, 4, 5, 6 and then 8 to 18, so the 16th key
			// gets 100. Without one, 3 to 18 covers 16 keys and the 17th gets 100. keyIndex is
			// overwritten on the adapter's own objects.
			for (DeviceKey key : (List<DeviceKey>) list) {
				if (index == 7 && addressKey != null) {
					index++;
				}
				int next = index + 1;
				key.keyIndex = index;
				// At 18, next is 19, so index jumps to 100; from 100 on, next is already at least
				// 100 and counting goes on by one.
				if (next > 18) {
					index = 100;
					if (next >= 100) {
						index = next;
					}
				} else {
					index = next;
				}
				array.put(key.toJson());
			}
			try {
				// Copies the device JSON, replaces ykmessageStr with the key array as a string and
				// reloads deviceConfig before saving; on a JSONException the stack trace is
				// printed and nothing is saved.
				JSONObject object = new JSONObject(deviceConfig.json);
				object.put("ykmessageStr", array.toString());
				deviceConfig.loadFromJson(object);
				studyManager.saveDevice(deviceConfig);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		super.onClick(view);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mAdapter = new RecyclerBaseAdapter<DeviceKey>(null) {
			@Override
			public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
				return new KeyViewHolder(LayoutInflater.from(getContext())
						.inflate(R.layout.params_uart_custom_remote_simple_panel_item, group, false));
			}
		};
		mEditModeEnabled = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		return inflater.inflate(R.layout.params_uart_custom_remote_simple_panel, group, false);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		mRecyclerView = (QADKRecyclerView) view.findViewById(R.id.recyclerView);
		int padding = DensityUtil.dipToPx(getActivity(), 10.0F);
		mRecyclerView.setPadding(padding, padding, padding, padding);
		mRecyclerView.configLayout(1, -1, 8, -1);
		// Clears the list each time the view is created, so a recreated view starts with no keys.
		mAdapter.replaceItems(null);
		mRecyclerView.setAdapter(mAdapter);
		view.findViewById(R.id.button_add).setOnClickListener(this);
		view.findViewById(R.id.button_next).setOnClickListener(this);
	}

	public class KeyViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceKey> {
		public DeviceKey key;
		public View actionsLayout;
		public ImageView deleteButton;
		public ImageView editButton;
		public View contentView;
		public TextView summaryView;

		public KeyViewHolder(View view) {
			super(view);
			// The delete and edit buttons are looked up inside the actions container, not in the
			// whole row.
			deleteButton = (ImageView) (actionsLayout = view.findViewById(R.id.actions)).findViewById(R.id.button_delete);
			editButton = (ImageView) actionsLayout.findViewById(R.id.button_edit);
			contentView = view.findViewById(R.id.itemRoot);
			summaryView = (TextView) view.findViewById(android.R.id.summary);
		}

		/**
		 * Each clickable view carries this holder as its tag, set in bind, so the position is read
		 * at click time; taps on the row body match neither id and do nothing.
		 */
		private void handleClick(View view) {
			int id = view.getId();
			KeyViewHolder holder = (KeyViewHolder) view.getTag();
			if (id != R.id.button_delete) {
				if (id == R.id.button_edit) {
					// Stored before the dialog opens because onSave receives only the key and
					// needs the row to replace.
					AddParamsUARTCustomRemoteSimplePanelFragment.this.mEditPosition = holder.getAdapterPosition();
					AddParamsUARTCustomRemoteSimplePanelFragment.this.showKeyEditDialog(holder.key);
				}
			} else {
				DebugLog.debugPrint("AddParamsUARTCustomRemoteSimplePanelFragment",
						"list remove AdapterPosition " + holder.getAdapterPosition());
				AddParamsUARTCustomRemoteSimplePanelFragment.this.mEditPosition = holder.getAdapterPosition();
				AddParamsUARTCustomRemoteSimplePanelFragment.this.mAdapter.removeItem(AddParamsUARTCustomRemoteSimplePanelFragment.this.mEditPosition);
			}
		}

		@Override
		public void bind(DeviceKey item) {
			super.bind(item);
			key = item;
			contentView.setOnClickListener(this);
			contentView.setTag(this);
			contentView.setBackground(null);
			textView.setText(item.name);
			// Index 0 exists for every key made on this screen, since each new key gets one value
			// before the dialog opens.
			summaryView.setText(item.getKeyValue(0).text);
			deleteButton.setOnClickListener(this);
			deleteButton.setTag(this);
			editButton.setOnClickListener(this);
			editButton.setTag(this);
			// All three views call this holder; this routes their clicks to handleClick.
			setClickListener(view -> handleClick(view));
		}
	}
}
