/*
 * Lists stored push messages, newest first by service_time, in a ListView. LoadMessagesTask
 * queries the message table off the main thread, and its onPostExecute hands the cursor to
 * MessageCursorAdapter and hides the progress view. Each row takes its title and text from the
 * JSON in column 7 parsed as a UMessage, falls back to columns 2 and 3 when that fails, and shows
 * column 8 as a date. Opening the screen clears the application's new-message flag, and onDestroy
 * cancels a running load and releases the cursor.
 */
package com.jalrolor.app.smartlink.ui.activity;

import app.util.BaseAsyncTask;
import app.util.TaskCanceller;
import app.util.DateTimeUtils;
import app.util.DebugLog;

import app.common.toast.SmartLinkApplication;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.database.DatabaseContract;
import com.melritor.app.kit.ui.activity.QADKActionbarActivity;
import com.umeng.message.entity.UMessage;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟推送消息
 */
public class YMessageListActivity extends QADKActionbarActivity implements AdapterView.OnItemClickListener {
	private LoadMessagesTask mLoadMessagesTask;
	/**
	 * Null until the load task finishes.
	 */
	private MessageCursorAdapter mAdapter;
	private ListView mListView;
	@Override
	protected boolean checkIntent2(Intent intent) {
		// Accepts every intent.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_message_list_fragment);
		mListView = (ListView) findViewById(R.id.listview);
		findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(this);
		setTitle(R.string.message_inbox);
		// The new-message flag is cleared as soon as the inbox opens, before the list has loaded.
		SmartLinkApplication.current().setHasNewMessage(false);
		loadMessages();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops a load that has not finished; changeCursor(null) closes the adapter's
		// cursor, and the null check covers a load that never delivered one.
		TaskCanceller.cancelIfRunning(mLoadMessagesTask);
		if (mAdapter != null) {
			mAdapter.changeCursor(null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	private void loadMessages() {
		// Any earlier load is cancelled before a new one starts.
		TaskCanceller.cancelIfRunning(mLoadMessagesTask);
		mLoadMessagesTask = new LoadMessagesTask();
		mLoadMessagesTask.execute();
	}
	private class MessageViewHolder {
		private TextView titleView, contentView, timeView;
		/**
		 * Null when column 7 did not parse.
		 */
		private UMessage message;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,long id) {
		MessageViewHolder viewHolder = (MessageViewHolder) v.getTag();
		
	}

	private class MessageCursorAdapter extends CursorAdapter {
		/**
		 * getItemViewType returns VIEW_TYPE_PIC_NO for every position and getViewTypeCount returns
		 * 1, so newView always inflates list_item_message_title_content.
		 */
		private int viewType = VIEW_TYPE_PIC_NO;
		private final static int VIEW_TYPE_PIC_NO = 0;
		private final static int VIEW_TYPE_TPIC_ON = 1;
		public MessageCursorAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MessageViewHolder messageViewHolder = (MessageViewHolder) view.getTag();
			// A parsed UMessage supplies text and title; otherwise the raw columns 3 and 2 are
			// used.
			UMessage umessage = parseMessage(cursor);
			if (umessage != null) {
				messageViewHolder.contentView.setText(umessage.text);
				messageViewHolder.titleView.setText(umessage.title);
			} else {
				messageViewHolder.titleView.setText(cursor.getString(2));
				messageViewHolder.contentView.setText(cursor.getString(3));
			}
			// Column 8 is read as milliseconds since the epoch and formatted with
			// DateTimeUtils.dateTimeFormat.
			messageViewHolder.timeView.setText(DateTimeUtils.dateTimeFormat.format(new Date(cursor.getLong(8))));
			messageViewHolder.message = umessage;
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = null;
			MessageViewHolder messageViewHolder = new MessageViewHolder();
			final int itemViewType = getItemViewType(cursor.getPosition());
			if (itemViewType == VIEW_TYPE_PIC_NO) {
				view = LayoutInflater.from(context).inflate(R.layout.list_item_message_title_content, parent, false);
			} else if (itemViewType == VIEW_TYPE_TPIC_ON) {
				view = LayoutInflater.from(context).inflate(R.layout.list_item_message_title_content, parent, false);
			}
			messageViewHolder.titleView = (TextView) view.findViewById(R.id.account_message_title);
			messageViewHolder.contentView = (TextView) view.findViewById(R.id.account_message_content);
			messageViewHolder.timeView = (TextView) view.findViewById(R.id.account_message_time);
			
			// The holder stored as the tag lets bindView reuse the three TextViews instead of
			// looking them up again.
			view.setTag(messageViewHolder);
			return view;
		}
		@Override
		protected void onContentChanged() {
			super.onContentChanged();
		}
		@Override
		public int getItemViewType(int position) {
			return VIEW_TYPE_PIC_NO;
		}
		@Override
		public int getViewTypeCount() {
			return 1;
		}
	}

	public static UMessage parseMessage(Cursor cursor) {
		try {
			// Column 7 holds the message JSON; invalid JSON is printed and yields null, which
			// bindView treats as the fallback case.
			return new UMessage(new JSONObject(cursor.getString(7)));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	class LoadMessagesTask extends BaseAsyncTask<Void, Void, Cursor> {
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress view is shown here and hidden after loading.
			findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
		}
	
		@Override
	    protected Cursor doInBackground(Void... params) {
	        DebugLog.debugPrint("LoadUmessageAsyncTask", "doInBackground");
			// The query runs in the background, sorted by service_time descending.
			Cursor cursor = getContentResolver().query(
					DatabaseContract.MessageTable.CONTENT_URI, 
					DatabaseContract.MessageTable.PROJECTION, DatabaseContract.MessageTable.SELECTION, null, 
					"service_time desc");
	    	return cursor;
	    }
		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			// autoRequery true asks CursorAdapter to requery when the content changes.
			mAdapter = new MessageCursorAdapter(YMessageListActivity.this, result, true);
			mListView.setAdapter(mAdapter);
			findViewById(R.id.progressContainer).setVisibility(View.GONE);
		}
	}

}
