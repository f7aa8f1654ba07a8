/*
 * Runs a form for creating or updating one contact address: a name input, a phone input, and a
 * province/city/district pop view. onCreate builds the working AddressInfo from the fragment
 * arguments and reads the current account. onViewCreated looks up the views, fills a blank contact
 * name or phone from the account, and binds the address to the form. The save button and the save
 * menu item take the same path: validateInputs, then collectAddress, then the subclass's
 * saveAddress. The menu item is titled save or update depending on the address id.
 */
package com.melritor.app.kit.ui.fragment;

import app.address.AddressInfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.view.MenuItemCompat;

import com.melritor.app.kit.R;
import com.melritor.app.kit.widget.ProCityDisEditPopView;

import account.AccountInfo;

import account.AccountManager;
import app.core.MainHandler;

/** 新建或更新住所 */
public abstract class AbstractNewHomeFragment extends QADKFragment implements View.OnClickListener {
	
	protected EditText nameInput;
	protected EditText phoneInput;
	
protected ProCityDisEditPopView addressPopView;
	
private AccountInfo userInfo;
	
protected Bundle arguments;

	
	/**
	 * The address being edited. onCreate creates it, bindAddress can replace it, and each save
	 * that passes validation replaces it with the collected copy.
	 */
	private AddressInfo address;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Kept in a protected field so subclasses can read the same arguments.
		arguments = getArguments();
		// The account supplies the default contact name and phone in fillDefaultContact.
		userInfo = AccountManager.getInstance().getCurrentAccount();
		address = new AddressInfo();
		AddressInfo.readFromBundle(address, arguments);
		
	}

	/**
	 * Needs initViews to have run, because it writes to nameInput, phoneInput and addressPopView.
	 * The stored reference changes only when a different object is passed; the views are refreshed
	 * either way.
	 */
	protected void bindAddress(AddressInfo address) {
		if (this.address != address) {
			this.address = address;
		}
		nameInput.setText(this.address.contactName);
		phoneInput.setText(this.address.contactPhone);
		addressPopView.setAddress(this.address);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_or_update_home, container, false);
	}
	
	

	/**
	 * Starts from the pop view's address and overwrites its contact fields with the trimmed
	 * inputs. It does not change the stored address; callers assign the returned value themselves.
	 */
	protected AddressInfo collectAddress() {
		AddressInfo address = addressPopView.getAddress();
		address.contactName = nameInput.getText().toString().trim();
		address.contactPhone = phoneInput.getText().toString().trim();
		return address;
	}
	
	/**
	 * Reads and writes the stored address field. Non-blank values are kept, so an existing address
	 * keeps its contact, while a new one starts with the account's name and mobile.
	 */
	protected void fillDefaultContact(AddressInfo address) {
		if (TextUtils.isEmpty(this.address.contactName)) {
			this.address.contactName = userInfo.name;
		}
		if (TextUtils.isEmpty(this.address.contactPhone)) {
			this.address.contactPhone = userInfo.mobile;
		}
	}
	

	/**
	 * Checks province, city, district and detail in that order, and stops at the first blank one.
	 * Each attempt therefore shows at most one message.
	 */
	protected boolean validateAddress() {
		AddressInfo address = addressPopView.getAddress();
		if (TextUtils.isEmpty(address.province)) {
			MainHandler.getInstance().showMessage(R.string.msg_input_usr_pro);
			return false;
		}
		if (TextUtils.isEmpty(address.city)) {
			MainHandler.getInstance().showMessage(R.string.msg_input_usr_city);
			return false;
		}
		if (TextUtils.isEmpty(address.district)) {
			MainHandler.getInstance().showMessage(R.string.msg_input_usr_dis);
			return false;
		}
		if (TextUtils.isEmpty(address.detailAddress)) {
			MainHandler.getInstance().showMessage(R.string.msg_input_usr_place_detail);
			return false;
		}
		return true;
	}
	
	/**
	 * Both values are trimmed, so input made only of spaces counts as empty.
	 */
	protected boolean validateContact() {
		String name = nameInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();
		
		if (TextUtils.isEmpty(name)) {
			MainHandler.getInstance().showEmptyInputMessage(R.string.contacts_name);
			return false;
		}
		
		if (TextUtils.isEmpty(phone)) {
			MainHandler.getInstance().showEmptyInputMessage(R.string.contacts_phone);
			return false;
		}
		
		return true;
	}
	
	/**
	 * The contact is checked before the address, so if everything is blank the user sees the name
	 * message first.
	 */
	protected boolean validateInputs() {
		if (!validateContact()) {
			return false;
		}
		
		if (!validateAddress()) {
			return false;
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item id is the string resource id passed to menu.add in onCreateOptionsMenu.
		if (item.getItemId() == com.alnorix.core.R.string.menu_save) {
			if (validateInputs()) {
				address = collectAddress();
				saveAddress(address);
			}
		}
		// The superclass is called for every item, whether or not a save happened.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// An id of -1 gets the save title and any other id gets the update title. This is read
		// when the menu is built, after onCreate has set the address.
		MenuItem saveMenuItem = menu.add(com.alnorix.core.R.string.menu_save, com.alnorix.core.R.string.menu_save, 0, address.id==-1?com.alnorix.core.R.string.menu_save:com.alnorix.core.R.string.button_update);
		MenuItemCompat.setShowAsAction(saveMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS); 
	
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must come before bindAddress, which writes into the views assigned here.
		initViews(view);
		 
		// Defaults are filled before binding so the inputs show them.
		fillDefaultContact(address);
		bindAddress(address);
	}

	protected void initViews(View root) {
		addressPopView = new ProCityDisEditPopView(getActivity(), root);
		root.findViewById(R.id.button_save).setOnClickListener(this);
		root.findViewById(R.id.button_cancel).setOnClickListener(this);
		nameInput = (EditText)root.findViewById(R.id.usr_name_input);
		phoneInput = (EditText)root.findViewById(R.id.tel_input);
	
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Same validate, collect and save sequence as the menu item.
		if (id == R.id.button_save) {
			if (validateInputs()) {
				address = collectAddress();
				saveAddress(address);
			}
		} else if (id == R.id.button_cancel) {
			// Cancel closes the host activity without saving.
			finishActivity();
		}
	}

	protected void finishActivity() {
		getActivity().finish();
	}

	
	/**
	 * 由子类实现的保存方法
	 * @param address 要保存的目标参数
	 */
	protected abstract void saveAddress(AddressInfo address);

	
}
