/*
 * Forwards each notification from the observable it is registered with to analytics as an
 * "ExceptionObserver" event; the data must be a string-to-string HashMap or the cast throws.
 */
package com.misavex.android.ipmsg.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.misavex.android.FlurryAgentUtil;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class ExceptionObserver extends ContextWrapper  implements Observer {

	public ExceptionObserver(Context base) {
		super(base);
		Log.d("aob_ipmsg", "exception observer start");
	}

	@Override
	public void update(Observable observable, Object data) {
		HashMap<String, String> event = (HashMap<String, String>) data;
		FlurryAgentUtil.event("ExceptionObserver", event);
	}

}
