/*
 * Background service that hosts the messenger. onCreate copies app settings into the protocol's
 * global state, registers packet and exception observers, starts the message daemons, logs in when
 * an address is known, takes the wifi and wake locks and starts a one-second loop that repaints
 * the status notification. A permission-guarded receiver handles three actions: re-sending login,
 * receiving files on a worker thread, and reacting to wifi address changes. onDestroy undoes these
 * steps, sending logout before the shared socket closes. Progress through each phase is recorded
 * in a map that goes to analytics.
 */
package com.misavex.android.ipmsg.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.Util;
import com.misavex.android.ipmsg.Constant;
import com.misavex.android.ipmsg.MainApplication;
import com.misavex.android.ipmsg.R;
import com.misavex.android.ipmsg.action.InitActivity;
import com.misavex.android.ipmsg.action.ReceiverActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import eldetor.constant.GlobalConstant;
import eldetor.constant.GlobalVar;
import eldetor.daemon.MsgDaemonProcessor;
import eldetor.daemon.MsgDaemonServer;
import eldetor.daemon.RecvingDaemon;
import eldetor.exception.ExceptionReporter;
import eldetor.message.MsgSender;
import eldetor.model.FileLinkList;
import eldetor.model.ProcessedPackList;
import eldetor.utils.NetUtil;

public class ServerService extends Service {
	/**
	 * Every put in a phase uses the same key, so the map holds only the latest step; if a step
	 * throws, the value reported shows how far the phase got. The file thread replaces this map
	 * with its own.
	 */
	private HashMap<String, String> event;

	private MainApplication mainApplication;

	private NotificationManager notificationManager;
	private WifiManager wifiManager;
	private PowerManager powerManager;

	private WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock wakeLock;

	private MsgDaemonServer msgDaemonServer;
	private MsgDaemonProcessor msgDaemonProcessor;
	private MsgSender sender;
	private RecvingDaemon recvingDaemon;
	private Socket socket;
	// one transfer at a time, since the threads share recvingDaemon and socket
	private ReentrantLock receiverLock = new ReentrantLock();

	private Handler handler = new Handler();
	/**
	 * Each tick repaints the status notification on a new thread and then schedules itself again
	 * one second later. The loop runs until onDestroy removes the callback.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			new Thread() {
				@Override
				public void run() {
					notification();
				}
			}.start();

			handler.postDelayed(runnable, 1000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d("aob_ipmsg", "server service start");
		FlurryAgentUtil.start(this);

		event = new HashMap<String, String>();

		try {
			mainApplication = (MainApplication) getApplication();
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			powerManager = (PowerManager) getSystemService(POWER_SERVICE);

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("intent_action_service_wifilock");
			intentFilter.addAction("intent_action_service_userlist_update");
			intentFilter.addAction("intent_action_service_receiver_file");

			// only senders signed as this app may ask the service for anything
			registerReceiver(broadcastReceiver, intentFilter, "com.misavex.android.ipmsg.permission.SERVICE", null);
			event.put("onCreate", "register receiver");

			// These globals are filled before the observers, daemons and sender below are created
			// and before login is sent.
			GlobalVar.HOST_NAME = MainApplication.NAME;
			GlobalVar.USER_NAME = MainApplication.NAME;
			GlobalConstant.IPMSG_DEFAULT_PORT = Integer.parseInt(MainApplication.PORT);
			GlobalVar.CHARACTER_ENCODING = MainApplication.CHARSET;
			GlobalVar.FILE_PATH_DELIMITER = File.separator;
			GlobalVar.IPS = MainApplication.IPS;
			event.put("onCreate", "init global data");

			// The observers are added before the daemons start, so notifications raised once the
			// daemons run have an observer to reach.
			ProcessedPackList.getProcessedPackList().addObserver(
					new MessengerObserver(this));
			ExceptionReporter.getReporter().addObserver(
					new ExceptionObserver(this));
			event.put("onCreate", "add observer");

			msgDaemonServer = new MsgDaemonServer();
			msgDaemonProcessor = new MsgDaemonProcessor();
			msgDaemonServer.start();
			msgDaemonProcessor.start();
			event.put("onCreate", "start msg server");

			sender = new MsgSender();
			recvingDaemon = null;
			socket = null;
			event.put("onCreate", "start msg sender");

			Log.d("aob_ipmsg", "user login");
			if (!MainApplication.IP.equals("0.0.0.0")) {
				sender.loginOrOut(NetUtil.getSocket(), 1);
			}
			event.put("onCreate", "user login");

			Log.d("aob_ipmsg", "lock acquire");
			// Lock failures are only logged, so the repaint loop below still starts. The wifi lock
			// is taken only when wifi is on; the wifi action acquires or releases it afterwards.
			try {
				wifiLock = wifiManager.createWifiLock("aob_ipmsg_wifilock_receiver");
				if (wifiManager.isWifiEnabled() && !wifiLock.isHeld()) {
					wifiLock.setReferenceCounted(true);
					wifiLock.acquire();
				}

				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"aob_ipmsg_wakelock_receiver");
				if (!wakeLock.isHeld()) {
					wakeLock.setReferenceCounted(true);
					wakeLock.acquire();
				}
				
			} catch (Exception e) {
				Log.e("aob_ipmsg", e.getMessage(), e);
				FlurryAgentUtil.error(this.getClass().getName(), e.getLocalizedMessage(), e.getMessage());
			}
			event.put("onCreate", "lock acquire");
			
		} catch (Exception e) {
			Log.e("aob_ipmsg", e.getMessage(), e);
			FlurryAgentUtil.error(this.getClass().getName(), e.getLocalizedMessage(), e.getMessage());
		}

		// This sits outside the try, so the status loop starts even if part of the setup threw.
		handler.postDelayed(runnable, 1000);
		event.put("onCreate", "success");
		FlurryAgentUtil.event(this.getClass().getName(), event);

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		event = new HashMap<String, String>();

		Log.d("aob_ipmsg", "lock release");
		try {
			if (wifiLock.isHeld()) {
				wifiLock.release();
			}
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
			Log.e("aob_ipmsg", e.getMessage(), e);
			FlurryAgentUtil.error(this.getClass().getName(), e.getLocalizedMessage(), e.getMessage());
		}
		event.put("onDestroy", "lock release");

		// Detaching the observers stops progress notices from a running transfer; closing its
		// socket ends the receive, and close errors are ignored.
		if (recvingDaemon != null) {
			recvingDaemon.deleteObservers();
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
		event.put("onDestroy", "recving socket close");

		Log.d("aob_ipmsg", "user logout");
		// Logout (mode 2) has to go out before the shared socket is closed on the next step.
		sender.loginOrOut(NetUtil.getSocket(), 2);
		event.put("onDestroy", "user logout");

		NetUtil.getSocket().close();
		// The packet list and reporter are reached through static accessors and outlive this
		// service. Clearing them stops a later instance from stacking a second observer or reading
		// old packs.
		ProcessedPackList.getProcessedPackList().deleteObservers();
		ProcessedPackList.getProcessedPackList().clear();
		ExceptionReporter.getReporter().deleteObservers();
		event.put("onDestroy", "stop msg server");

		handler.removeCallbacks(runnable);

		unregisterReceiver(broadcastReceiver);
		notificationManager.cancelAll();
		event.put("onDestroy", "unregister receiver");

		GlobalVar.clearUsers();

		Log.d("aob_ipmsg", "server service stop");
		event.put("onDestroy", "success");
		FlurryAgentUtil.event(this.getClass().getName(), event);
		FlurryAgentUtil.stop(this);
		
		super.onDestroy();
	}

	/**
	 * Builds the ongoing status notification. With no unread messages it opens InitActivity.
	 * Otherwise it opens ReceiverActivity with the count in its extras, shows the count as the
	 * badge number, and uses every default when isMessage() is true. Any exception is dropped, and
	 * the next tick tries again.
	 */
	private void notification() {
		try {
			int receivers = GlobalVar.getUserList().size();
			int receiverMessages = mainApplication.hasMessage();
			
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_NO_CLEAR;

			if (receiverMessages == 0) {
				Intent intent = new Intent(this, InitActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

				notification.icon = R.drawable.icon;
				notification.setLatestEventInfo(this,
						getString(R.string.app_name),
						getString(R.string.notification_message,
								receivers, receiverMessages),
						pendingIntent);
			} else {
				Intent intent = new Intent(this, ReceiverActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putInt("intent_bundle_message_new", receiverMessages);
				intent.putExtras(bundle);
				// FLAG_UPDATE_CURRENT makes the existing pending intent take the latest count; the
				// other branch passes no extras, so it uses 0.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				notification.icon = R.drawable.msg;
				notification.number = receiverMessages;
				if (mainApplication.isMessage()) {
					notification.defaults = Notification.DEFAULT_ALL;
				}
				notification.setLatestEventInfo(this,
						getString(R.string.app_name),
						getString(R.string.notification_message,
								receivers, receiverMessages),
						pendingIntent);
			}
			
			// The same id every tick replaces the previous notification; file notifications append
			// a number to this id, so they sit beside it.
			notificationManager.notify(Integer.parseInt(Constant.ID), notification);
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent_action_service_userlist_update")) {
				Log.d("aob_ipmsg", "service user list update");
				if (!MainApplication.IP.equals("0.0.0.0")) {
					sender.loginOrOut(NetUtil.getSocket(), 1);
				}
				
			} else if (intent.getAction().equals("intent_action_service_receiver_file")) {
				Log.d("aob_ipmsg", "receiver files");
				
				// Final copies let the anonymous thread reach the broadcast's context and extras.
				final Context appContext = context;
				final Intent receivedIntent = intent;
				
				new Thread() {
					@Override
					public void run() {
						// Transfers run one batch at a time: a second request waits here until the
						// first batch's finally unlocks.
						receiverLock.lock();
						event = new HashMap<String, String>();

						try {
							Bundle bundle = receivedIntent.getExtras();
							String ip = bundle
									.getString("intent_action_service_receiver_file_ip");
							String filemsg = bundle
									.getString("intent_action_service_receiver_file_msg");
							String packageNo = bundle
									.getString("intent_action_service_receiver_file_package");
							String directoryPath = bundle
									.getString("intent_action_service_receiver_file_directory");
							ArrayList<String> fileNumbers = bundle
									.getStringArrayList("intent_action_service_receiver_file_files");
							// A missing file list throws here and ends the batch through the outer
							// catch.
							event.put("receiver files", "files:" + fileNumbers.size());

							// The file numbers in the request are indexes into this list's files.
							FileLinkList fileLinkList = FileLinkList.createFileLinkList(
									filemsg, ip, Long.parseLong(packageNo));
							
							recvingDaemon = new RecvingDaemon(fileLinkList, directoryPath);
							recvingDaemon.addObserver(new FileObserver(appContext));
							event.put("receiver files", "add FileObserver");
							
							// Entries already marked transferred are skipped, so only the
							// remaining numbers are fetched.
							for (String fileNumber : fileNumbers) {
								int num = Integer.parseInt(fileNumber);
								
								if (fileLinkList.getFiles().get(num).isIsTransfered()) {
									continue;
								}
								
								// Each file gets its own connection to the sender at the default
								// port, and it is closed in the finally below.
								socket = new Socket(ip,
										GlobalConstant.IPMSG_DEFAULT_PORT);
								
								try {
									// recving files
									DataInputStream input = new DataInputStream(
											socket.getInputStream());
									DataOutputStream output = new DataOutputStream(
											socket.getOutputStream());
									recvingDaemon.setInput(input);
									recvingDaemon.setOutput(output);
									recvingDaemon.setNum(num);
									// The saved offset is used only when the remembered node
									// equals this file and the target directory matches; otherwise
									// the receive starts from zero.
									if (GlobalVar.node != null 
											&& GlobalVar.node.equals(fileLinkList.getFiles().get(num))
											&& directoryPath.equals(GlobalVar.path)) {
										recvingDaemon.setOffset(GlobalVar.offset);
									}
									recvingDaemon.receive();
								} catch (Exception e) {
									Log.d("aob_ipmsg", e.getMessage(), e);
								} finally {
									socket.close();
								}
								
								fileLinkList.getFiles().get(num).setIsTransfered(true);
								event.put("receiver files", new StringBuilder("recving:").append(fileNumber).toString());
							}
							
							recvingDaemon.deleteObservers();
							event.put("receiver files", "deleteObservers");
						} catch (Exception e) {
							Log.e("aob_ipmsg", e.getMessage(), e);
							FlurryAgentUtil.error(this.getClass().getName(), e.getLocalizedMessage(), e.getMessage());
						} finally {
							// This runs even when the batch fails. It detaches the observers and
							// leaves recvingDaemon null, the idle state onDestroy checks for, and
							// it unlocks last.
							if (recvingDaemon != null) {
								recvingDaemon.deleteObservers();
							}
							recvingDaemon = null;
							receiverLock.unlock();
						}
						
						event.put("receiver files", "success");
						FlurryAgentUtil.event(this.getClass().getName(), event);
					}
				}.start();
			} else if (intent.getAction().equals("intent_action_service_wifilock")) {
				Log.d("aob_ipmsg", "wifi state changed");
				
				try {
					// wifi information changed
					MainApplication.IP = Util.ip(wifiManager.getConnectionInfo().getIpAddress());

					if (!MainApplication.IP.equals("0.0.0.0")) {
						GlobalVar.clearUsers();
						sender.loginOrOut(NetUtil.getSocket(), 1);
					} else {
						GlobalVar.clearUsers();
						sender.loginOrOut(NetUtil.getSocket(), 2);
					}
					
					// check wifi state
					if (wifiManager.isWifiEnabled() && !wifiLock.isHeld()) {
						Log.d("aob_ipmsg", "wifi lock acquire");
						wifiLock.setReferenceCounted(true);
						wifiLock.acquire();
					}
					else if (!wifiManager.isWifiEnabled() && wifiLock.isHeld()) {
						Log.d("aob_ipmsg", "wifi lock release");
						wifiLock.release();
					}
					
				} catch (Exception e) {
					Log.e("aob_ipmsg", e.getMessage(), e);
					FlurryAgentUtil.error(this.getClass().getName(), e.getLocalizedMessage(), e.getMessage());
				}
			}
		}
	};
}
