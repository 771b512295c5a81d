/*
 * Checks at most once per calendar day whether the published version text has changed and, if so,
 * asks the user to upgrade. execute() runs the check on a background thread and posts message 0
 * with the fetched text to a Handler from handler(). That Handler shows the dialog on the thread
 * that created it. The day of the last check and the version text it compares against are read
 * from the "ipmsg" preferences file.
 */
package com.misavex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

import com.misavex.android.ipmsg.Constant;
import com.misavex.android.ipmsg.R;

/**
 * 检查新版本，通知用户升级和下载。
 * 
 */
public class UpdateUtil
{
	/** 消息句柄，主要执行升级的消息。 */
	public static Handler handler(final Context context)
	{
		// The Handler binds to the Looper of the thread that calls this method, so it must be
		// created on the UI thread for the dialog to show.
		return new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// msg.obj holds the fetched version text, which is formatted into the update_title
				// string.
				case 0:
					AlertDialog dialog = new AlertDialog.Builder(context)
							.setTitle(
									context.getString(R.string.update_title,
											msg.obj))
							.setMessage(R.string.update_message)
							.setPositiveButton(R.string.button_confirm,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											try
											{
												// Opens the store page for this package. If no
												// activity handles the market scheme, startActivity
												// throws and the web page opens instead.
												context.startActivity(new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("market://details?id=com.misavex.android.ipmsg")));
											} catch (Exception e)
											{
												context.startActivity(new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("https://www.vendor.example/ipmsg/index.htm")));
											}
										}
									})
							.setNegativeButton(R.string.button_cancel,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
										}
									}).create();
					dialog.show();
					break;
				}
			}
		};
	}

	/** 比较版本，如果需要请否告诉用户进行升级和下载。 */
	public static void execute(final Context contex, final Handler handler)
	{
		try
		{
			HttpService httpService = new HttpService(contex);
			if (httpService.network())
			{
				new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							SharedPreferences sp = contex
									.getSharedPreferences("ipmsg",
											Context.MODE_PRIVATE);
							// update holds the yyyyMMdd date of the last check that got a body;
							// the empty default makes the first check run.
							String update = sp.getString("update", "");
							String date = Util.date2String(new Date(), "yyyyMMdd");
							if (!date.equals(update))
							{// 每天请求一次，下一次要符合时间格式。
								HttpParams httpParams;
								HttpClient httpClient = new DefaultHttpClient();
								httpParams = httpClient.getParams();
								HttpConnectionParams.setConnectionTimeout(
										httpParams, Constant.SERVER_CONNECTION_TIMEOUT);
								HttpConnectionParams.setSoTimeout(httpParams,
										Constant.SERVER_SO_TIMEOUT);
								// The ipmsg.update.url system property overrides the default
								// address.
								HttpGet httost = new HttpGet(
										System.getProperty("ipmsg.update.url", "https://www.vendor.example/ipmsg.html"));
								HttpResponse response = httpClient
										.execute(httost);
								HttpEntity entity = response.getEntity();
								if (entity != null)
								{
									InputStream is = entity.getContent();
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									for (;;)
									{
										int ch = is.read();
										if (ch == -1)
										{
											break;
										}
										baos.write(ch);
									}
									byte[] data = baos.toByteArray();
									httpClient.getConnectionManager().shutdown();
									String result = Util.stringBlank(new String(data,
											HTTP.UTF_8));
									// Throwing on an error page skips the date save below, so the
									// check repeats on the next call.
									if (result.indexOf("<title>50") != -1
											|| result.indexOf("<title>error") != -1)
									{
										throw new Exception(result);
									}
									String version = sp.getString("version", "");
									// Any difference from the stored text triggers the prompt, not
									// only a higher version; stored 1.2 notifies for both 1.3 and
									// 1.1.
									if (!version.equals(result))
									{// 通知用户升级。
										Message msg = new Message();
										msg.what = 0;
										msg.obj = result;
										handler.sendMessage(msg);
									}
									// The date is saved whether or not the user was notified, so a
									// dismissed prompt does not return until the next day.
									Editor editor = sp.edit();
									editor.putString("update", date);
									editor.commit();
								}
							}
						} catch (Exception e)
						{
							Log.d("aob_ipmsg", e.getMessage(), e);
						}
					}
				}.start();
			}
		} catch (Exception e)
		{
			// Only the network check and the thread start are covered here; errors inside the
			// thread go to the inner catch.
			Log.d("aob_ipmsg", e.getMessage(), e);
		}
	}
}
