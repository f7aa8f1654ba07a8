/*
 * Collects study codes for rows of the "hxd" table by driving two TCP devices, then derives a
 * match value from the stored codes. Both clients connect to port 9999 on worker threads and
 * report back through onConnect callbacks that set ioAnswered and notify ioLock. A
 * CommandPublisher walks the rows still missing a study code, sends each reordered code through
 * sendClient, and waits on studyLock until one of three things wakes it: a reply from studyClient
 * stored by onGetStudyCode, the six-second publishTimeoutTask, or cancel(). The publisher repeats
 * rounds until no row is returned, then closes both clients. MatchPartThread separately runs a
 * regex over the stored codes and writes the result back, and the two checkboxes choose which
 * codes each task uses.
 */
package com.jalrolor.app.smartlink.hxd.developmentkit;

import com.jalrolor.app.smartlink.R;

import app.util.BeepVibrator;
import app.util.ByteUtils;
import app.util.DebugLog;

import handler.BackKeyHandler;

import socket.SocketCallback;

import app.device.command.CommandList.Command;
import app.device.command.DeviceKey;
import app.device.command.DeviceKey.KeyValue;

import app.transport.TcpClient;

import app.device.command2.StatusCommandBuilder;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.command.CommandFactory;
import app.common.toast.SmartLinkApplication;
import app.heatpump.DeviceRegistry;
import app.heatpump.DeviceState;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**通过发送端发送码、从学习端接收学习码，并从学习码中提取对码值*/
public class HxdCodeConvertStudyCodeFragment extends HxdDevelopKitBaseFragment
		implements View.OnClickListener, BackKeyHandler {
	/**
	 * The work modes are set by the start actions and reset to WORK_MODE_NONE by the worker
	 * threads when they end; onClick uses them to refuse a second start of the same mode.
	 */
	private static final int WORK_MODE_NONE = 0;
	private static final int WORK_MODE_GET_STUDY_CODE = 1;
	private static final int WORK_MODE_GET_MATCH_PART = 2;

	private Button sendIpStartButton, studyIpStartButton, stopButton, getStudyCodeButton;
	private CheckBox studyCheckBox, matchCheckBox;
	private ProgressBar progressBar;
	private TextView progressText;
	private FrameLayout progressLayout;

	private EditText sendIpEdit, studyIpEdit;
	/**
	 * sendClient carries the commands out, and studyClient receives the replies holding study
	 * codes and also sends the heartbeat frames. Each connect call replaces the matching client.
	 */
	private TcpClient sendClient, studyClient;
	private CommandPublisher publisher;
	private MatchPartThread matchThread;
	
	/**
	 * The click worker thread waits on ioLock after a connect call, and the onConnect callbacks of
	 * both clients notify it.
	 */
	protected Object ioLock = new Object();
	// Set under ioLock when a connection attempt reports its result, so a result that comes before
	// the wait below is not missed.
	protected boolean ioAnswered;
	// 本次请求对应的命令
	private Command matchRequest;

	/**
	 * publishRunCount counts rounds across every publisher and is used only in the log line.
	 */
	private int workMode = WORK_MODE_NONE;
	private int publishRunCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A single Command is reused for every reply: the publisher overwrites its sid and
		// subDevice for each record it sends, the decoder receives it with each reply, and the
		// timeout task logs its subDevice.
		matchRequest = new Command();
		matchRequest.retryLimit = 6;
		matchRequest.protocol = 64;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hxd_development_kit_convert, null);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The tasks are stopped and any pending timeout removed first, so nothing notifies
		// studyLock or logs after the fragment is gone; the clients are closed on a new thread
		// rather than on the UI thread.
		if (publisher != null) {
			DebugLog.debugPrint("HxdCodeConvertStudyCodeFragment", "onDestroy commadPublisher.cancel()");
			publisher.cancel();
		}
		if (matchThread != null && matchThread.running) {
			DebugLog.debugPrint("HxdCodeConvertStudyCodeFragment", "onDestroy getMatchPartThread.cancel()");
			matchThread.cancel();
		}
		SmartLinkApplication.current().removeCallbacks(publishTimeoutTask);

		new Thread(new Runnable() {
			public void run() {
				if (sendClient != null) {
					sendClient.close();
				}
				if (studyClient != null) {
					studyClient.close();
				}
			}
		}).start();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		scrollView = (ScrollView) view.findViewById(R.id.ScrollView_Log);
		sendIpStartButton = (Button) view.findViewById(R.id.btn_send_ip_start);
		sendIpStartButton.setOnClickListener(this);
		studyIpStartButton = (Button) view.findViewById(R.id.btn_study_ip_start);
		studyIpStartButton.setOnClickListener(this);
		
		progressLayout = (FrameLayout) view.findViewById(R.id.frame_progress);
		progressLayout.setVisibility(View.INVISIBLE);
		progressText = (TextView) view.findViewById(R.id.textview_progress);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar2);
		logView = (TextView) view.findViewById(R.id.text_log);
		sendIpEdit = (EditText) view.findViewById(R.id.editText_send_ip);
		studyIpEdit = (EditText) view.findViewById(R.id.editText_study_ip);
		stopButton = (Button) view.findViewById(R.id.btn_stop);
		stopButton.setOnClickListener(this);
		stopButton.setVisibility(View.GONE);
		
		getStudyCodeButton = (Button) view.findViewById(R.id.btn_getStudyCodeStart);
		getStudyCodeButton.setOnClickListener(this);
		studyCheckBox = (CheckBox) view.findViewById(R.id.checkbox_1);
		matchCheckBox = (CheckBox) view.findViewById(R.id.checkbox_2);
		
		
		view.findViewById(R.id.btn_getMatchPartStart).setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		// Every button needs sqLiteDatabase; while it is null, no action starts.
		if (sqLiteDatabase == null) {
			SmartLinkApplication.current().showToast("打开SD卡hxd/hxd2study.db文件失败");
			return;
		}
		switch (v.getId()) {
		case R.id.btn_send_ip_start: {
			if (TextUtils.isEmpty(sendIpEdit.getText().toString().trim())) {
				SmartLinkApplication.current().showToast("请输入发送端IP地址");
				return;
			}
			// The address field is locked and the button hidden while connecting, so the address
			// cannot change; the client's onConnect(false) callback restores both.
			sendIpEdit.setFocusable(false);
			sendIpEdit.setFocusableInTouchMode(false);
			sendIpStartButton.setVisibility(View.INVISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					connectSender();
				}
			}).start();
			break;
		}
		case R.id.btn_study_ip_start: {
			if (TextUtils.isEmpty(studyIpEdit.getText().toString().trim())) {
				SmartLinkApplication.current().showToast("请输入学习端IP地址");
				return;
			}
			studyIpEdit.setFocusable(false);
			studyIpEdit.setFocusableInTouchMode(false);
			studyIpStartButton.setVisibility(View.INVISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					connectStudy();
				}
			}).start();
			break;
		}
		case R.id.btn_getStudyCodeStart: {
			if (matchThread != null && matchThread.running) {
				appendLog(">GetMatchPartThread正在运行中，请先停止");
				return;
			}
			if (publisher != null && publisher.running) {
				appendLog(">commadPublisher正在运行中，请先停止");
				return;
			}
			if (workMode == WORK_MODE_GET_STUDY_CODE) {
				appendLog(">当前已经在WORK_MODE_GET_STUDY_CODE工作模式了，请先停止");
				return;
			}
			// workMode is set before the worker thread starts, so a second tap in the meantime is
			// refused; each path that fails to connect resets it to WORK_MODE_NONE.
			workMode = WORK_MODE_GET_STUDY_CODE;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// This runs on its own thread because it may block on ioLock.wait() while a
					// connection attempt is pending.
					boolean senderClientReady = false, studyClientReady = false;

					// 先检查发送端
					if (sendClient != null && sendClient.isConnected()) {
						appendLog(">发送端已就绪");
						senderClientReady = true;
					}
					if (!senderClientReady) {
						// The flag is cleared before connecting so that it only reflects this
						// attempt; connectSender opens the socket on another thread, so the
						// callback may set the flag before the synchronized block is reached.
						ioAnswered = false;
						connectSender();
						// Waits until the connection callback reports connected or disconnected,
						// unless it already has; both branches set ioAnswered and notify ioLock.
						synchronized (ioLock) {
							try {
								if (!ioAnswered) {
									ioLock.wait();
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// After the wait, the client's own state decides the outcome: a failed
						// attempt calls onConnect(false), the study client step is skipped, and
						// the mode is reset.
						senderClientReady = sendClient.isConnected();
					}
					if (senderClientReady) {
						// 学习端
						if (studyClient != null && studyClient.isConnected()) {
							appendLog(">学习端已就绪");
							studyClientReady = true;
						}
						if (!studyClientReady) {
							ioAnswered = false;
							connectStudy();
							synchronized (ioLock) {
								try {
									if (!ioAnswered) {
										ioLock.wait();
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							studyClientReady = studyClient.isConnected();
						}

						if (studyClientReady) {
							// The publisher field always points at the current round;
							// onGetStudyCode and the disconnect callbacks reach the publisher
							// through it.
							publisher = new CommandPublisher();
							publisher.startPublishTask();
						} else {
							workMode = WORK_MODE_NONE;
							SmartLinkApplication.current().post(new Runnable() {
								
								@Override
								public void run() {
									getStudyCodeButton.setVisibility(View.VISIBLE);
								}
							});
						}
					} else {
						workMode = WORK_MODE_NONE;
						SmartLinkApplication.current().post(new Runnable() {
							
							@Override
							public void run() {
								getStudyCodeButton.setVisibility(View.VISIBLE);
							}
						});
					}

				}
			}).start();

			break;
		}
		case R.id.btn_getMatchPartStart: {
			// Extraction is refused while the publisher runs, since both threads update the hxd
			// table and share the progress views.
			if (publisher != null && publisher.running) {
				appendLog(">commadPublisher正在运行中，请先停止");
				return;
			}
			if (workMode == WORK_MODE_GET_MATCH_PART) {
				appendLog(">当前已经在WORK_MODE_GET_STUDY_MATCH_PART工作模式了，请先停止");
				return;
			}
			
			appendLog(">尝试提取对码值");
			// startMatchPart cancels a running match thread itself, so this path does not check
			// matchThread.
			startMatchPart();
			break;
		}
		case R.id.btn_stop: {
			// Stop only sets the cancel flags; each thread finishes its current step, then resets
			// workMode and restores the checkboxes itself.
			stopButton.setVisibility(View.GONE);
			if (publisher != null && publisher.running) {
				appendLog(">尝试停止CommadPublisher");
				publisher.cancel();
			}
			if (matchThread != null && matchThread.running) {
				appendLog(">尝试停止GetMatchPartThread");
				matchThread.cancel();
			}
			break;
		}
		}
	}

	@Override
	public void onHandlerMessage(Message msg) {
		// what 1 is publisher progress and what 2 is extraction progress; arg1 is the 1-based row
		// position, and the maximum was set by showStudyStart or showMatchStart, so the third of
		// 40 rows shows 3/40.
		switch (msg.what) {
		case 1:
			/*
			 * 在handler里更新进度
			 */
			progressText.setText(String.format("学习进度%d/%d", msg.arg1, progressBar.getMax()));
			progressBar.setProgress(msg.arg1);
			break;
		case 2:
			/*
			 * 在handler里更新进度
			 */
			progressText.setText(String.format("提取进度%d/%d", msg.arg1, progressBar.getMax()));
			progressBar.setProgress(msg.arg1);
			break;
		}
	}

	/**
	 * Set when the study client connects and after each heartbeat; the publisher sends a status
	 * frame over studyClient once more than 50 s have passed, checking only after each row it
	 * tried to learn.
	 */
	private long lastHeartbeatTime = -1;

	/**
	 * Each instance is one round: a single pass over the cursor opened in startPublishTask, after
	 * which it may start the next round itself.
	 */
	public class CommandPublisher extends Thread {
		private boolean canceled = false;
		private StudyCodeRecord record;
		private Cursor cursor;
		private int total = 0;
		/**
		 * currentCommand.sid also serves as a handshake: it holds the record id while a reply is
		 * awaited, and onGetStudyCode sets it to -1 once the reply is stored.
		 */
		private Command currentCommand = null;
		private ContentValues values = new ContentValues();

		private CommandPublisher() {
			
		}

		private boolean running = false;

		/**
		 * Each call opens a new cursor; the round's rows come from the call in startPublishTask,
		 * and the call at the end of run is used only to count what is left.
		 */
		private Cursor queryStudyCodes() {
			String selection = emptyStudyCodeSelection;
			// The checkboxes pick which empty columns to look for: both, only study_code1, or only
			// study_code2; with neither checked, as with both, rows lacking either code are returned.
			if (studyCheckBox.isChecked() && matchCheckBox.isChecked()) {
				selection = emptyStudyCodeSelection;
			} else {
				if (studyCheckBox.isChecked()) {
					selection = emptyStudyCode1Selection;
				} else if (matchCheckBox.isChecked()) {
					selection = emptyStudyCode2Selection;
				}
			}
			return sqLiteDatabase.query("hxd", columns, selection, null, null, null, null);
		}
		
		public void cancel() {
			canceled = true;
			SmartLinkApplication.current().removeCallbacks(publishTimeoutTask);
			synchronized (studyLock) {
				// 唤醒正在等待学习码的线程
				studyLock.notify();
			}
		}

		@Override
		public synchronized void start() {
			throw new RuntimeException("请使用startPublishTask()启动线程");
		}

		public void startPublishTask() {
			// The query runs on the calling thread, either the click worker or the previous
			// publisher, before the new thread starts.
			cursor = queryStudyCodes();
			if (cursor != null) {
				total = cursor.getCount();
			} else {
				total = 0;
			}
			super.start();
		}

		public void showStudyStart() {
			SmartLinkApplication.current().post(new Runnable() {

				@Override
				public void run() {
					progressLayout.setVisibility(View.VISIBLE);
					progressBar.setMax(cursor.getCount());
					progressText.setText(String.format("学习进度%d/%d", 0, total));
				}
			});
		}

		@Override
		public void run() {
			super.run();
			running = true;
			SmartLinkApplication.current().post(new Runnable() {
				
				@Override
				public void run() {
					stopButton.setVisibility(View.VISIBLE);
					studyCheckBox.setVisibility(View.GONE);
					matchCheckBox.setVisibility(View.GONE);
				}
			});
			
			// count is fixed by this round's query, so rows filled during the round still stay in
			// the cursor, and the loop skips them by the empty check below.
			publishRunCount++;
			int count = cursor.getCount();
			appendLog("\n\n>PublishTask【开始执行】第" + publishRunCount + "次");
			if (count == 0) {
				appendLog(">所有码已学习完毕");
			} else {
				appendLog(">找到需要学习的码有" + count + "条");
				showStudyStart();

				DeviceKey key = new DeviceKey();
				KeyValue keyValue = new KeyValue();
				keyValue.type = DeviceKey.DEFAULT_TYPE;
				keyValue.format = DeviceKey.DEFAULT_FORMAT;
				key.values.add(keyValue);

				// Each row reports its position, is sent, waited on, then followed by an 800 ms
				// pause and a possible heartbeat; canceled is checked only here, so the current
				// row always finishes.
				while (!canceled && cursor.moveToNext()) {
					reportStudyProgress(cursor.getPosition() + 1);
					record = StudyCodeRecord.fromCursor(cursor);
					// Rows that already have both codes skip the pause and the heartbeat.
					if(TextUtils.isEmpty(record.studyCode1) || TextUtils.isEmpty(record.studyCode2)){
						
						//需要学习
						if(TextUtils.isEmpty(record.studyCode1)){
							DebugLog.debugPrint("HxdCodeConvertStudyCodeFragment", "CommadPublisher 需要学习study_code1");
						}else if (TextUtils.isEmpty(record.studyCode2)) {
							DebugLog.debugPrint("HxdCodeConvertStudyCodeFragment", "CommadPublisher 需要学习study_code2");
						}
						// 重排码段并加上前缀3000
						String[] codes = record.code.substring(2).split("0X");
						String reorderedCode = String.format("3000%s%s%s%s%s%s%s", codes[0], codes[5], codes[6], codes[1], codes[2], codes[3], codes[4]);
						keyValue.value = reorderedCode;
						// keyValue is the single entry in key and is reused, so setting its value
						// just before building the command is what changes the sent code.
						currentCommand = CommandFactory.buildSceneKeyCommand(key);
						// The reply is matched to this row by comparing its sessionId with this
						// sid.
						currentCommand.sid = record.id;
						currentCommand.subDevice = record.code;
						
						//记录当前学习的码，供解码和超时日志使用
						matchRequest.sid = currentCommand.sid;
						matchRequest.subDevice = record.code;
						
						// The timeout is only armed after a successful send; a failed send is
						// logged and the loop moves on after the usual pause.
						if (sendClient.sendBytes(currentCommand.rawBytes)) {
							SmartLinkApplication.current().postDelayed(publishTimeoutTask, 6000);
							appendLog(">开始学习:" + record.code + ", 发送" + keyValue.value);
							synchronized (studyLock) {
								try {
									// Blocks until onGetStudyCode, the timeout task or cancel()
									// notifies; a reply or cancel that came before this wait has
									// already set sid to -1 or canceled, so the wait is skipped, and
									// the timeout armed for this record is dropped either way.
									if (currentCommand.sid != -1 && !canceled) {
										studyLock.wait();
									}
									SmartLinkApplication.current().removeCallbacks(publishTimeoutTask);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						} else {
							appendLog(">学习失败[指令未发送]:" + record.code);	
						}
						
					}else {
						//跳过已经存在的,循环进入下一个迭代	
						continue;
					}
					
					try {
						Thread.sleep(800L);
						DebugLog.debugPrint("HxdCodeConvertStudyCodeFragment", "CommadPublisher sleep 800ms");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// 发送心跳包
					long now = new Date().getTime();
					if (now - lastHeartbeatTime > 50 * 1000L) {
						if (studyClient.sendBytes(StatusCommandBuilder.statusFrame)) {
							DebugLog.debugPrint("HxdCodeConvertStudyCodeFragment",
									"CommadPublisher StudyClient onReceive send heart beat data");
						}
						lastHeartbeatTime = now;
					}

				}
				// A round that ran to the end sets the progress bar to full.
				if (!canceled) {
					reportStudyProgress(cursor.getCount());
				} else {
					appendLog(">PublishTask【执行取消】");
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			running = false;
			// workMode is reset before counting what is left; if rows remain, it is set back and
			// this thread starts the next round and returns, which keeps both clients open and the
			// stop button shown.
			workMode = WORK_MODE_NONE;

			if (!canceled) {

				// 重新查询还有没有学习码为空的记录，如果有，则再执行一次，直至所有码都已经学习了
				int total = queryStudyCodes().getCount();
				if (total > 0) {
					// 还有码没有学习，再次启动
					appendLog(">PublishTask【执行完成】" + "还有 " + total + "条码没有学习，继续下一轮");
					workMode = WORK_MODE_GET_STUDY_CODE;
					publisher = new CommandPublisher();
					publisher.startPublishTask();
					return;
				} else {
					appendLog(">PublishTask【执行完成】");
				}
			} else {
				appendLog(">PublishTask【执行取消】");
			}

			// The clients are only reached once no rows remain or the task was canceled; the next
			// run has to connect again.
			if (sendClient != null) {
				sendClient.close();
			}
			if (studyClient != null) {
				studyClient.close();
			}

			SmartLinkApplication.current().post(new Runnable() {
				
				@Override
				public void run() {
					stopButton.setVisibility(View.GONE);
					studyCheckBox.setVisibility(View.VISIBLE);
					matchCheckBox.setVisibility(View.VISIBLE);
				}
			});
		}

		public void reportStudyProgress(int progress) {
			// 更新进度
			Message msg = handler.obtainMessage(1);
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}

		/**
		 * Called from the study client's receive callback, so it runs on that client's thread, not
		 * the publisher's; a reply whose sessionId differs, or that has an empty hex string, is
		 * ignored and the publisher keeps waiting until the timeout.
		 */
		public void onGetStudyCode(DeviceRegistry registry) {
			if (canceled) {
				DebugLog.debugPrint("HxdCodeConvertStudyCodeFragment", "CommadPublisher onGetStudyCode ignore, canceled");
				return;
			}
			if (currentCommand.sid == registry.sessionId && !TextUtils.isEmpty(registry.fullStateHexString)) {
				// 击键音、震动
				BeepVibrator.getInstance().playDefaultBeep();
				
				SmartLinkApplication.current().removeCallbacks(publishTimeoutTask);
				values.clear();
				// The reply fills whichever code is still missing, with columns[2] taking
				// precedence, so a row missing both codes gets one per round.
				if (TextUtils.isEmpty(record.studyCode1)) {
					values.put(columns[2], registry.fullStateHexString);
				} else if (TextUtils.isEmpty(record.studyCode2)) {
					values.put(columns[3], registry.fullStateHexString);
				}
				sqLiteDatabase.beginTransaction();
				try {
					int itemUpdate = sqLiteDatabase.update("hxd", values, idSelection,
							new String[] { String.valueOf(currentCommand.sid) });
					DebugLog.debugPrint("HxdCodeConvertStudyCodeFragment", "CommadPublisher onGetStudyCode update database "
							+ itemUpdate + ", code=" + currentCommand.subDevice);
					sqLiteDatabase.setTransactionSuccessful();
					if (itemUpdate > 0) {
						appendLog(">学习码:" + registry.fullStateHexString + "\n");
					} else {
						appendLog(">学习码【保存失败】:" + registry.fullStateHexString + "\n");
					}
				} finally {
					sqLiteDatabase.endTransaction();
				}
				
				// Marking the sid before notifying lets the publisher skip its wait if the reply
				// came before the wait began.
				currentCommand.sid = -1;
				synchronized (studyLock) {
					studyLock.notify();
				}
			}
		}
	}

	/**
	 * A static lock, shared by every instance of this fragment; each notify wakes the waiting
	 * publisher.
	 */
	private static final Object studyLock = new Object();
	/**
	 * The timeout only wakes the publisher and leaves the row unchanged, so a later round queries
	 * and retries it; isAdded keeps it from logging after the fragment is detached.
	 */
	private Runnable publishTimeoutTask = new Runnable() {

		@Override
		public void run() {
			if (isAdded()) {
				appendLog(">学习失败【超时】:" + matchRequest.subDevice);
				// 超时后不等待，认为下一个，继续
				synchronized (studyLock) {
					studyLock.notify();
				}
			}
		}
	};

	/**
	 * A single pass over the cursor given at construction, with no device I/O and no second round.
	 */
	private class MatchPartThread extends Thread{
		private Cursor cursor;
		private int total = 0;
		private boolean canceled = false;
		public MatchPartThread(Cursor cursor) {
			this.cursor = cursor;
			// total is read once here, so the cursor must be non-null and open.
			total = cursor.getCount();
		}
		
		private boolean running = false;
		
		public void cancel() {
			canceled = true;
		}
		public void showMatchStart() {
			SmartLinkApplication.current().post(new Runnable() {

				@Override
				public void run() {
					progressLayout.setVisibility(View.VISIBLE);
					progressBar.setMax(cursor.getCount());
					progressText.setText(String.format("提取进度%d/%d", 0, total));
				}
			});
		}
		private ContentValues values = new ContentValues();
		
		/**
		 * Lines collect in the StringBuilder and reach the fragment log in batches, limiting how
		 * often the UI is updated.
		 */
		public void appendLog(StringBuilder sb, String string) {
			DebugLog.debugPrint("HxdCodeConvertStudyCodeFragment", "log " + string);
			sb.append(string).append("\n");
		}
		public void reportMatchProgress(int progress) {
			// 更新进度
			Message msg = handler.obtainMessage(2);
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}
		
		@Override
		public void run() {
			super.run();
			running = true;
			SmartLinkApplication.current().post(new Runnable() {
				
				@Override
				public void run() {
					stopButton.setVisibility(View.VISIBLE);
					studyCheckBox.setVisibility(View.GONE);
					matchCheckBox.setVisibility(View.GONE);
				}
			});
			
			if (total == 0) {
				HxdCodeConvertStudyCodeFragment.this.appendLog(">所有学习码已提取完毕");
			} else {
				HxdCodeConvertStudyCodeFragment.this.appendLog(">找到需要提取对码的学习码有" + total + "条");
				showMatchStart();
				
				StringBuilder sb = new StringBuilder();
				StudyCodeRecord record;
				int success = 0;
				int fail = 0;
				int no_match = 0;
				
				boolean matched = false;
				String recordRaw = "";
				// Starting at -1 makes the first row always a display tick.
				long lastUpdateTime = -1;
				
				while (!canceled && cursor.moveToNext()) {
					long now = new Date().getTime();
					// Here matched marks a display tick, not a code match: progress and the log
					// flush happen only on rows that come more than 1000 ms after the last tick.
					matched = false;
					if (now - lastUpdateTime > 1000) {
						//每秒钟通知一次
						lastUpdateTime = now;
						matched = true;
					}
					if (matched) {
						reportMatchProgress(cursor.getPosition() + 1);
					}
					record = StudyCodeRecord.fromCursor(cursor);
					
					// The checkboxes are read from this thread for each row; they are hidden while
					// it runs, so the choice stays as it was at start.
					if (studyCheckBox.isChecked() && matchCheckBox.isChecked()) {
						if (TextUtils.isEmpty(record.studyCode1) || TextUtils.isEmpty(record.studyCode2)) {
							//跳过该条记录
							continue;
						}
						String match1 = extractMatch(record.studyCode1);
						String match2 = extractMatch(record.studyCode2);
						recordRaw = record.studyCode1;
						// Both codes must give the same value; for instance match1 "3a1" and
						// match2 "3b2" store "no match, 3a1,3b2" and count as no_match.
						if (!match1.equals(match2)) {
							//两个对码不相同
							appendLog(sb, ">发现不匹配的学习码 \n----code:" + record.code + "\n----studyCode1:" + record.studyCode1 + "\nmatch1=" + match1  + "\n----studyCode2:" + record.studyCode2 + "\nmatch2=" + match2 + "\n");
							record.match_key = "no match, " + match1 + "," + match2;
							no_match++;
						} else {
							//找到想要的match_key
							if (match1.equals(record.match_key)) {
								success++;
								continue;
							}
							record.match_key = match1;
						}
					} else if (studyCheckBox.isChecked()) {
						recordRaw = record.studyCode1;
						if (TextUtils.isEmpty(record.studyCode1)) {
							//跳过该条记录
							continue;
						}
						String match1 = extractMatch(record.studyCode1);
						//找到一个想要的match_key
						if (match1.equals(record.match_key)) {
							success++;
							continue;
						}
						record.match_key = match1;
						
					} else if (matchCheckBox.isChecked()) {
						if (TextUtils.isEmpty(record.studyCode2)) {
							//跳过该条记录
							continue;
						}
						recordRaw = record.studyCode2;
						String match2 = extractMatch(recordRaw);
						//找到一个想要的match_key
						if (match2.equals(record.match_key)) {
							success++;
							continue;
						}
						record.match_key = match2;
					}
					
					// An empty key means extractMatch found nothing and counts as a failure; a "no
					// match" key is not empty but was already counted.
					boolean result = !TextUtils.isEmpty(record.match_key); 
					if (result) {
						//提取成功
						if(!record.match_key.startsWith("no match")){
							success++;
							appendLog(sb, ">提取【成功】:" + recordRaw + "\n 匹配码:" + record.match_key + "\n");
						}
					} else {
						//提取失败
						fail++;
						appendLog(sb, ">提取【失败】:" + recordRaw + "\n");
					}
					
					// Failures (empty key) and "no match" strings are also written back, replacing
					// the previous match_key.
					values.clear();
					//保存到数据库
					values.put(columns[4], record.match_key);
					int itemUpdate = sqLiteDatabase.update("hxd", values, idSelection,
							new String[] { String.valueOf(record.id) });
					DebugLog.debugPrint("HxdCodeConvertStudyCodeFragment", "GetMatchPartThread update match in database "
							+ itemUpdate + ", match=" + record.match_key);
				
					if (matched) {
						//更新显示结果
						HxdCodeConvertStudyCodeFragment.this.appendLog(sb.toString());
						sb.setLength(0);
					}
				}
				
				
				// The final progress and the summary are flushed even when the last row was not a
				// display tick.
				if (!canceled) {
					reportMatchProgress(cursor.getCount());
				}
				appendLog(sb, ">GetMatchPartThread 成功 " + success + ", 不匹配 " + no_match +  ", 失败 " + fail);
				HxdCodeConvertStudyCodeFragment.this.appendLog(sb.toString());
				sb.setLength(0);
			}
			cursor.close();
			running = false;
			workMode = WORK_MODE_NONE;

			if (!canceled) {
				HxdCodeConvertStudyCodeFragment.this.appendLog(">GetMatchPartThread【执行完成】");
			} else {
				HxdCodeConvertStudyCodeFragment.this.appendLog(">GetMatchPartThread【执行取消】");
			}	
			SmartLinkApplication.current().post(new Runnable() {
				
				@Override
				public void run() {
					stopButton.setVisibility(View.GONE);
					studyCheckBox.setVisibility(View.VISIBLE);
					matchCheckBox.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	/**
	 * "00", then any 72 characters, then the shortest run of one or more characters before a
	 * lowercase 'f'.
	 */
	private static final Pattern matchPattern = Pattern.compile("00.{72}(.+?)f");
	// 取出"00"之后第72个字符起、到下一个'f'之前的对码部分
	public static String extractMatch(String raw) {
		// find scans from the left, so the first "00" that can complete the pattern wins; for "00"
		// plus 72 characters plus "3a1f", the group is "3a1". Strings shorter than 76 characters,
		// or with no later 'f', give "".
		Matcher m = matchPattern.matcher(raw);
		if (m.find()) {
			return m.group(1);
		}
		return "";
	}
	/**
	 * Any previous client is unhooked and closed first, so its callbacks no longer reach this
	 * fragment; open runs on a new thread, so this returns at once and the result arrives through
	 * onConnect.
	 */
	private void connectSender() {
		appendLog(">尝试连接发送端...");
		if (sendClient != null) {
			sendClient.setListener(null);
			sendClient.close();
		}
		sendClient = new TcpClient(sendIpEdit.getText().toString().trim(), 9999);
		sendClient.setLogTag("Send");
		sendClient.receiveTimeout = 0;
		sendClient.sendTimeout = 0;
		sendClient.setListener(new SocketCallback() {
			
			@Override
			public void onReceive(byte[] bytes, int len) {}
			
			@Override
			public void onConnect(boolean connected) {
				if (connected) {
					appendLog(">发送端连接成功");
					appendLog(">尝试连接接收端...");
				} else {
					appendLog(">发送端断开连接");
					// On disconnect, the publisher is canceled and dropped, so replies that come
					// later are ignored, and the UI is restored on the main thread.
					sendClient.setListener(null);
					if (publisher != null) {
						publisher.cancel();
						publisher = null;
					}
					
					SmartLinkApplication.current().post(new Runnable() {
						
						@Override
						public void run() {
							sendIpStartButton.setVisibility(View.VISIBLE);
							sendIpEdit.setFocusable(true);
							sendIpEdit.setFocusableInTouchMode(true);
						}
					});
				}
				// Notifying in both branches means a waiting click thread always wakes, whatever
				// the outcome.
				synchronized (ioLock) {
					ioAnswered = true;
					ioLock.notify();
				}
				
			}
		});
		new Thread(sendClient::open).start();
	}
	private void connectStudy() {
		if (studyClient != null) {
			studyClient.setListener(null);
			studyClient.close();
		}
		studyClient = new TcpClient(studyIpEdit.getText().toString().trim(), 9999);
		studyClient.setLogTag("Study");
		studyClient.receiveTimeout = 0;
		studyClient.sendTimeout = 0;
		studyClient.setListener(new SocketCallback() {
			@Override
			public void onReceive(byte[] bytes, int len) {
				// 学习码来了~~
				DeviceState state = responseDecoder.createResponseFor(ByteUtils.bytesToHex(bytes, ""), matchRequest);
				if (state instanceof DeviceRegistry) {
					DeviceRegistry registry = (DeviceRegistry) state;
					// Only registry replies whose first flag is 1 carry a study code; one that comes
					// while no publisher runs is dropped.
					if (registry.rawBytes[0] == 1 && publisher != null) {
						publisher.onGetStudyCode(registry);
					}
				}
			}
			
			@Override
			public void onConnect(boolean connected) {
				if (connected) {
					appendLog(">接收端连接成功");
					// Resetting the clock on connect delays the first heartbeat until 50 s after
					// the connection.
					lastHeartbeatTime = new Date().getTime();
				} else {
					appendLog(">接收端断开连接");
					studyClient.setListener(null);
					if (publisher != null) {
						publisher.cancel();
						publisher = null;
					}
					
					SmartLinkApplication.current().post(new Runnable() {
						
						@Override
						public void run() {
							studyIpStartButton.setVisibility(View.VISIBLE);
							studyIpEdit.setFocusable(true);
							studyIpEdit.setFocusableInTouchMode(true);
						}
					});
				}
				synchronized (ioLock) {
					ioAnswered = true;
					ioLock.notify();
				}
				
			}
		});
		new Thread(studyClient::open).start();
	}
	
	/**
	 * workMode is set here, after onClick has checked it; a running thread is only asked to stop,
	 * not waited for, and the query runs on the UI thread.
	 */
	private void startMatchPart() {
		workMode = WORK_MODE_GET_MATCH_PART;
		if (matchThread != null && matchThread.running) {
			matchThread.cancel();
		}
		
		String selection = "";
		if (studyCheckBox.isChecked() && matchCheckBox.isChecked()) {
			selection = bothStudyCodesNotNullSelection;
		} else {
			if (studyCheckBox.isChecked()) {
				selection = studyCode1NotNullSelection;
			} else if (matchCheckBox.isChecked()) {
				selection = studyCode2NotNullSelection;
			}
		}
		Cursor cursor = sqLiteDatabase.query("hxd", columns, selection, null, null, null, null);
		matchThread = new MatchPartThread(cursor);
		matchThread.start();
	}

	/**
	 * Back is held while either task is running.
	 */
	@Override
	public boolean isBackBlocked() {
		
		if (publisher != null && publisher.running) {
			return true;
		}
		if (matchThread != null && matchThread.running) {
			return true;
		}
		return false;
	}

	/**
	 * Same test as isBackBlocked: either running task blocks back.
	 */
	@Override
	public boolean isBlockingBack() {
		if (publisher != null && publisher.running) {
			return true;
		}
		if (matchThread != null && matchThread.running) {
			return true;
		}
		return false;
	}
}
