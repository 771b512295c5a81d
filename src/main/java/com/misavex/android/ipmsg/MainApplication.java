/*
 * Application subclass that keeps settings and activity state in static fields and routes incoming
 * message broadcasts. onCreate loads the name, port, charset, version and saved IP list from
 * preferences into statics. Activities call addActivity and subActivity to flag themselves in
 * ACTIVITY. startService starts ServerService and registers a receiver for
 * INTENT_APPLICATION_MESSAGE. Each such broadcast either opens ReceiverActivity at once when a
 * tracked activity is flagged, or is queued in msgList to be read later through hasMessage,
 * isMessage and getMessage.
 */
package com.misavex.android.ipmsg;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.ipmsg.action.FileActivity;
import com.misavex.android.ipmsg.action.IPActivity;
import com.misavex.android.ipmsg.action.ReceiverActivity;
import com.misavex.android.ipmsg.action.SenderActivity;
import com.misavex.android.ipmsg.action.SettingsActivity;
import com.misavex.android.ipmsg.action.UserListActivity;
import com.misavex.android.ipmsg.service.ServerService;

import java.util.ArrayList;

public class MainApplication extends Application {

	public static String NAME = null;
	
	public static String PORT = null;
	
	public static String CHARSET = null;
	
	public static String VERSION = null;
	
	/**
	 * IP is not assigned in this class; the saved PREFS_IP value is loaded into IPS instead.
	 */
	public static String IP = null;
	
	public static String IPS = null;
	
	// 6 activities
	public static boolean[] ACTIVITY = new boolean[6];
	
	/**
	 * Set by startService and reused by stopService, so stopService relies on startService having
	 * been called first.
	 */
	private Intent serviceIntent;

	/**
	 * Application init.
	 * 
	 */
	@Override 
	public void onCreate() { 
		super.onCreate();
		
		SharedPreferences prefs = this.getSharedPreferences(Constant.PREFS, Context.MODE_PRIVATE);
		
		NAME = prefs.getString(Constant.PREFS_NAME, Constant.PREFS_NAME_DEFAULT);
		
		PORT = prefs.getString(Constant.PREFS_PORT, Constant.PREFS_PORT_DEFAULT);
		
		// The charset default comes from a string resource, whereas the other defaults come from
		// Constant.
		CHARSET = prefs.getString(Constant.PREFS_CHARSET, this.getString(R.string.settings_charset_default));
		
		VERSION = prefs.getString(Constant.PREFS_VERSION, "");
		
		IPS = prefs.getString(Constant.PREFS_IP, "");

		android.util.Log.d(Constant.TAG, "MainApplication.onCreate");
	} 
	
	/**
	 * Application close.
	 * 
	 */
	@Override 
	public void onTerminate() { 
		super.onTerminate();
		
		// Reloads the same preference values into the statics, exactly as onCreate does.
		SharedPreferences prefs = this.getSharedPreferences(Constant.PREFS, Context.MODE_PRIVATE);
		
		NAME = prefs.getString(Constant.PREFS_NAME, Constant.PREFS_NAME_DEFAULT);
		
		PORT = prefs.getString(Constant.PREFS_PORT, Constant.PREFS_PORT_DEFAULT);
		
		CHARSET = prefs.getString(Constant.PREFS_CHARSET, this.getString(R.string.settings_charset_default));
		
		VERSION = prefs.getString(Constant.PREFS_VERSION, "");
		
		IPS = prefs.getString(Constant.PREFS_IP, "");
	} 
	
	/**
	 * Add one activity.
	 * 
	 * @param clazz Class
	 */
	public void addActivity(Class clazz)
	{
		// Index map: 0 UserListActivity, 1 SettingsActivity, 2 SenderActivity, 3 FileActivity, 4
		// ReceiverActivity, 5 IPActivity. Any other class leaves the array untouched. Each slot is
		// a boolean, not a count, so two instances of one activity share a single slot.
		if(clazz.equals(UserListActivity.class)) ACTIVITY[0] = true;
		else if(clazz.equals(SettingsActivity.class)) ACTIVITY[1] = true;
		else if(clazz.equals(SenderActivity.class)) ACTIVITY[2] = true;
		else if(clazz.equals(FileActivity.class)) ACTIVITY[3] = true;
		else if(clazz.equals(ReceiverActivity.class)) ACTIVITY[4] = true;
		else if(clazz.equals(IPActivity.class)) ACTIVITY[5] = true;
	}
	
	/**
	 * Sub one activity.
	 * 
	 * @param clazz Class
	 */
	public void subActivity(Class clazz)
	{
		// Clears the slot that addActivity set. One call clears it even if the activity was added
		// twice.
		if(clazz.equals(UserListActivity.class)) ACTIVITY[0] = false;
		else if(clazz.equals(SettingsActivity.class)) ACTIVITY[1] = false;
		else if(clazz.equals(SenderActivity.class)) ACTIVITY[2] = false;
		else if(clazz.equals(FileActivity.class)) ACTIVITY[3] = false;
		else if(clazz.equals(ReceiverActivity.class)) ACTIVITY[4] = false;
		else if(clazz.equals(IPActivity.class)) ACTIVITY[5] = false;
	}
	
	/**
	 * Is activity.
	 * 
	 * @return boolean
	 */
	private boolean isActivity()
	{
		// True when at least one of the six tracked activities is flagged.
		if(ACTIVITY[0] || ACTIVITY[1] || ACTIVITY[2] || ACTIVITY[3] || ACTIVITY[4] || ACTIVITY[5])
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Start the ServerService service.
	 * 
	 */
	public void startService()
	{
		// start the ServerService service
		serviceIntent = new Intent(this, ServerService.class);

		this.startService(serviceIntent);
		
		// init IntentFilter 
        IntentFilter intentFilter = new IntentFilter(); 
        // Only this action is added, so broadcasts delivered through this registration pass the
        // receiver's action check.
        intentFilter.addAction(Constant.INTENT_APPLICATION_MESSAGE); 
        
        // register the BrodcastReceiver with the intent values to be matched 
        this.registerReceiver(broadcastReceiver, intentFilter); 
	}
	
	/**
	 * Stop the ServerService service.
	 * 
	 */
	public void stopService()
	{
		// stop the ServerService service
		this.stopService(serviceIntent);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() { 
		@Override 
		public void onReceive(Context context, Intent intent) { 
			if (intent.getAction().equals(Constant.INTENT_APPLICATION_MESSAGE)) 
			{ 
				Log.d(Constant.TAG, "receive a new message");
				
				try
				{
					if(isActivity())
					{
						Intent _intent = new Intent(MainApplication.this, ReceiverActivity.class);
						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
						// the Application context rather than from an Activity.
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The broadcast's extras are copied unchanged, so ReceiverActivity reads
						// the same keys the sender used.
						_intent.putExtras(intent.getExtras());
						MainApplication.this.startActivity(_intent);
					}
					else
					{
						// With no tracked activity flagged, the message waits in msgList instead
						// of opening a screen.
						MainApplication.this.setMessage(intent.getExtras());
					}
				}
				catch(Exception e)
				{
					Log.d(Constant.TAG, e.getMessage(), e);

					// Reporting has its own try block, so an error while reporting is dropped and
					// onReceive still returns normally.
					try
					{
						FlurryAgentUtil.error(this.getClass().getName(), e.getLocalizedMessage(), e.getMessage());
					}
					catch(Exception e2){}
				}
			} 
		}
	}; 
	
	/**
	 * FIFO queue: setMessage appends at the end and getMessage takes from index 0.
	 */
	private ArrayList<Bundle> msgList = new ArrayList<Bundle>();
	
	/**
	 * Set by every setMessage and cleared by the next isMessage. It tells whether anything arrived
	 * since the last check, not whether the queue is non-empty.
	 */
	private boolean msgFlag = false;
	
	/**
	 * Set message.
	 * 
	 * @param extras Bundle
	 */
	public void setMessage(Bundle extras)
	{
		msgList.add(extras);
		
		msgFlag = true;
	}
	
	/**
	 * Get message.
	 * 
	 * @return Bundle
	 */
	public Bundle getMessage()
	{
		// Throws IndexOutOfBoundsException when the queue is empty, so callers check hasMessage
		// first. Example: after setMessage(a) then setMessage(b), getMessage returns a and
		// hasMessage drops from 2 to 1.
		Bundle bundle = msgList.get(0);
		
		msgList.remove(0);
		
		return bundle;
	}
	
	/**
	 * Has message.
	 * 
	 * @return int
	 */
	public int hasMessage()
	{
		// Returns the count of queued Bundles, which is 0 when empty, rather than a boolean.
		return msgList.size();
	}
	
	/**
	 * Is message.
	 *
	 * @return boolean
	 */
	public boolean isMessage()
	{
		if(msgFlag)
		{
			msgFlag = false;
			
			return true;
		}
		else
		{
			return false;
		}
	}
}
