/*
 * Turns the string progress reports of one batch of received files into per-file status bar
 * notifications. A report without a colon records the byte offset the next file resumes from;
 * otherwise it is "result:name:number:length", where result 0 means finished, -1 and -2 are
 * failures with their own messages, and any other value is a count of bytes just received.
 * Counters build up across byte reports, progress is repainted at most once a second, and each
 * finished or failed report resets every counter so the same instance can track the next file.
 */
package com.misavex.android.ipmsg.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.Util;
import com.misavex.android.ipmsg.Constant;
import com.misavex.android.ipmsg.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Observable;
import java.util.Observer;

public class FileObserver extends ContextWrapper  implements Observer {
	/**
	 * Field initializers run after super(base), so the base context is already attached when
	 * getSystemService is called here.
	 */
	private NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
	/**
	 * Bytes received for the current file since its reports began, not counting the resume offset.
	 */
	private long total = 0;
	/**
	 * Start of the current file's timing; the speeds below divide by the time elapsed since this.
	 */
	private long time = System.currentTimeMillis();
	/**
	 * Time of the last progress repaint, used to limit updates to one per second.
	 */
	private long tempTime = System.currentTimeMillis();	
	/**
	 * Bytes already on disk before this transfer resumed; it is added to total for percentages and
	 * for the amount shown.
	 */
	private long offset = 0; 	
	
	public FileObserver(Context base) {
		super(base);
	}

	@Override
	public void update(Observable observable, Object data) {
		try {
			BigDecimal speed = new BigDecimal(0);
			int result = 0;
			long len = 0;
			int no = 0;

			String temp = (String)data; 
			// A bare number is a resume offset and produces no notification.
			if (temp.indexOf(":") == -1) {
				offset = Long.parseLong(temp);
				return;
			} else {
				String[] args = temp.split(":");
				result = Integer.parseInt(args[0]);
				String name = args[1];
				// String concatenation puts Constant.ID's digits in front of the file number
				// before parsing, so a file's id differs from the service's status id, which is
				// Constant.ID alone. A file's progress and final notices share this id and replace
				// each other.
				no = Integer.parseInt(Constant.ID + args[2]);
				len = Long.parseLong(args[3]);

				long currentTime = System.currentTimeMillis();
				switch (result) {
				case 0:
					// Under a second, the speed shown is the whole length per second and the
					// elapsed time is 1s.
					if (currentTime - time < 1000) {
						notification(
								no,
								name,
								new StringBuilder(
										getString(R.string.receiver_file_notification_success,
												new StringBuilder(Util.formatByte(len)).append(" | ")
														.append(Util.formatByte(len)).toString()))
										.append("/s | ").append("1s").toString(),
								result,
								getString(R.string.receiver_file_notification_success,
										name));
					} else {
						// Speed counts only the bytes moved in this session: (len - offset) /
						// elapsed ms * 1000. For example, 3000000 bytes in 1500 ms gives 2000.000
						// * 1000 = 2000000 bytes/s.
						speed = new BigDecimal(len-offset).divide(new BigDecimal(currentTime - time), 3,
								RoundingMode.CEILING).multiply(new BigDecimal(1000));
						// The quotient keeps scale 0 and rounds up, so 2500 ms shows as 3s.
						BigDecimal second = new BigDecimal(currentTime - time).divide(new BigDecimal(1000),
								RoundingMode.CEILING);
						notification(
								no,
								name,
								new StringBuilder(
										getString(R.string.receiver_file_notification_success,
												new StringBuilder(Util.formatByte(len)).append(" | ")
														.append(Util.formatByte(speed.longValue())).toString()))
										.append("/s | ").append(second.toString()).append("s").toString(),
								result,
								getString(R.string.receiver_file_notification_success,
										name));
					}
					// Resets the counters for the next file in the batch; the -1 and -2 cases do
					// the same.
					total = 0;
					time = System.currentTimeMillis();
					tempTime = System.currentTimeMillis();
					offset = 0;

					break;
				case -1:
					// Percent = (total + offset) / len, rounded up to two decimals, times 100: 301
					// of 1000 bytes gives 0.31, so 31%. A zero length shows 0%.
					long percent1 = len == 0 ? 0 : new BigDecimal(total+offset).divide(new BigDecimal(len), 2,
							RoundingMode.CEILING).multiply(new BigDecimal(100)).longValue();
					notification(
							no, 
							name,
							getString(R.string.receiver_file_notification_failure,
									new StringBuilder(String.valueOf(percent1)).append("%").toString()),
							result,
							getString(R.string.receiver_file_notification_failure,
									new StringBuilder(String.valueOf(percent1)).append("%").toString()));
					total = 0;
					time = System.currentTimeMillis();
					tempTime = System.currentTimeMillis();
					offset = 0;

					break;
				case -2:
					long percent2 = len == 0 ? 0 : new BigDecimal(total+offset).divide(new BigDecimal(len), 2,
							RoundingMode.CEILING).multiply(new BigDecimal(100)).longValue();
					notification(
							no, 
							name,
							getString(R.string.receiver_file_notification_failure_space,
									new StringBuilder(String.valueOf(percent2)).append("%").toString()),
							result,
							getString(R.string.receiver_file_notification_failure_space,
									new StringBuilder(String.valueOf(percent2)).append("%").toString()));
					total = 0;
					time = System.currentTimeMillis();
					tempTime = System.currentTimeMillis();
					offset = 0;
					
					break;
				default:
					// Any other result value is the size of the chunk just received.
					total += result;
					
					// Repaints only once a second. Because time is never later than tempTime, the
					// speed divisor here is at least 1000 ms.
					if (currentTime - tempTime >= 1000) {
						speed = new BigDecimal(total)
								.divide(new BigDecimal(currentTime - time), 3, RoundingMode.CEILING).multiply(
										new BigDecimal(1000));
						long percent3 = new BigDecimal(total+offset).divide(new BigDecimal(len), 2,
								RoundingMode.CEILING).multiply(new BigDecimal(100)).longValue();
						// The title also carries the file size, and the ticker is empty for
						// progress updates.
						notification(
								no,
								new StringBuilder(name).append(" - ").append(Util.formatByte(len)).toString(),
								new StringBuilder(Util.formatByte(total+offset)).append(" | ")
										.append(Util.formatByte(speed.longValue())).append("/s | ").append(percent3).append("%")
										.toString(), result,
								"");
						tempTime = System.currentTimeMillis();
					}

					break;
				}
			}
		} catch (Exception e) {
			// Parse and arithmetic errors are logged and reported here rather than thrown back to
			// the observable.
			Log.e("aob_ipmsg", e.getMessage(), e);
			FlurryAgentUtil.error(this.getClass().getName(), e.getLocalizedMessage(), e.getMessage());
		}
	}
	
	/**
	 * Posts or replaces notification no. Finished uses the done icon and lights, both failures use
	 * a warning icon with every default, and progress uses the download icon with no ticker or
	 * defaults. All of them are auto-cancelled.
	 */
	private void notification(int no, String fileName, String receiveText, int result, String ticker) throws Exception {
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		switch (result) {
		case 0:
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.tickerText = ticker;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			
			break;
		case -1:
			notification.icon = android.R.drawable.stat_sys_warning;
			notification.tickerText = ticker;
			notification.defaults = Notification.DEFAULT_ALL;
			
			break;
		case -2:
			notification.icon = android.R.drawable.stat_sys_warning;
			notification.tickerText = ticker;
			notification.defaults = Notification.DEFAULT_ALL;
			
			break;
		default:
			notification.icon = android.R.drawable.stat_sys_download;
			
			break;
		}
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		notification.setLatestEventInfo(this, fileName, receiveText, pendingIntent);
		notificationManager.notify(no, notification);
	}

}
