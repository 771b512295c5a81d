/*
 * Checks connectivity and sends two kinds of form POST to the app's server on background threads:
 * an ad fetch, and a user registration or activity update. Both share the SharedPreferences file
 * "ipmsg", which holds the fetched ad text and the server-issued user key. user() reads that key
 * to choose between registering and updating. Each request first calls network(), buffers the
 * whole reply, rejects server error pages and logs any failure, so callers never get a result or
 * an exception back.
 */
package com.misavex.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.misavex.android.ipmsg.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Extends ContextWrapper so that system services, preferences and package info all come from the
 * Context passed in.
 */
public class HttpService extends ContextWrapper
{
	public HttpService(Context base)
	{
		super(base);
	}

	/**
	 * 检查网络是否可用，如果返回false，则下面的网络请求得不到结果。
	 * 
	 * @return true 可用
	 */
	public boolean network()
	{
		// Becomes true when the mobile network is connected or the Wi-Fi radio is in the enabled
		// state; an enabled radio counts even if it has not joined a network.
		boolean network = false;
		try
		{
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			ConnectivityManager cm = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A device with no mobile network info counts on Wi-Fi alone; any exception leaves
			// the result false.
			NetworkInfo mnetworkInfo = cm
					.getNetworkInfo(cm.TYPE_MOBILE);
			if ((mnetworkInfo != null && mnetworkInfo.isConnected())
					|| wm.getWifiState() == wm.WIFI_STATE_ENABLED)
			{
				network = true;
			}
		} catch (Exception e)
		{
			Log.e("aob_ipmsg", e.getMessage(), e);
		} finally
		{
			// The finally block logs the final value on every path, including after an exception.
			Log.d("aob_ipmsg", "network status : " + String.valueOf(network));
		}
		return network;
	}

	/**
	 * 检查wifi是否可用。
	 * 
	 * @return true 可用
	 */
	public boolean wifi()
	{
		boolean wifi = false;
		try
		{
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// Only the enabled state counts, so the enabling, disabling and unknown states all
			// return false.
			if (wm.getWifiState() == wm.WIFI_STATE_ENABLED)
			{
				wifi = true;
			}
		} catch (Exception e)
		{
			Log.e("aob_ipmsg", e.getMessage(), e);
		}
		return wifi;
	}

	/**
	 * 广告请求。
	 * 
	 * from : ipmsg
	 */
	public void ad()
	{
		Log.d("aob_ipmsg", "init ad ...");
		// Runs on a new thread so the blocking request stays off the caller's thread; the only
		// visible outcome is the stored preference.
		new Thread()
		{
			@Override
			public void run()
			{
				if (network())
				{
					SharedPreferences sp = HttpService.this
							.getSharedPreferences("ipmsg",
									Context.MODE_PRIVATE);
					String result = null;
					try
					{
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("a", "ipmsg"));
						HttpParams httpParams;
						HttpClient httpClient = new DefaultHttpClient();
						httpParams = httpClient.getParams();
						// Connection and read timeouts come from Constant, so a slow server makes
						// execute throw, and the catch below logs it.
						HttpConnectionParams
								.setConnectionTimeout(httpParams, Constant.SERVER_CONNECTION_TIMEOUT);
						HttpConnectionParams
								.setSoTimeout(httpParams, Constant.SERVER_SO_TIMEOUT);
						HttpPost httpost = new HttpPost(Constant.ANDROIB_APP_URL);
						httpost.setEntity(new UrlEncodedFormEntity(param,
								HTTP.UTF_8));
						HttpResponse response = httpClient.execute(httpost);
						HttpEntity entity = response.getEntity();
						if (entity != null)
						{
							InputStream is = entity.getContent();
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// Reads one byte at a time until end of stream, so the whole body is
							// in memory before it is decoded as UTF-8.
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
							String temp = Util.stringBlank(new String(data, HTTP.UTF_8));
							// A title starting with 50, as on a 500 or 503 page, or with "error",
							// marks a failed reply. Throwing skips the save, so the stored ad
							// keeps its previous value.
							if (temp.indexOf("<title>50") != -1
									|| temp.indexOf("<title>error") != -1)
							{
								throw new Exception(temp);
							}
							result = temp;
							// commit writes synchronously, which is fine here because this already
							// runs off the caller's thread.
							Editor editor = sp.edit();
							editor.putString("ad", result);
							editor.commit();
						}
					} catch (Exception e)
					{
						Log.e("aob_ipmsg", e.getMessage(), e);
					} finally
					{
						Log.d("aob_ipmsg", "app ad : " + result);
					}
				}
			}
		}.start();
	}

	/**
	 * 用户注册。 <br/>
	 * 
	 * from : ipmsg <br/>
	 * version : version.name <br/>
	 * os : os.version <br/>
	 * deviceid : deviceid <br/>
	 * subscriberid : subscriberid <br/>
	 * simcountryiso : simcountryiso <br/>
	 * model : model <br/>
	 * device : device <br/>
	 * md5 : md5(from+version+os+deviceid+subscriberid+simcountryiso+model+device+salt)<br/>
	 * traffic : "[ift:in-out][eth:in-out][ppp:in-out]" <br/>
	 * key : id <br/>
	 */
	public void user()
	{
		Log.d("aob_ipmsg", "init user ...");
		new Thread()
		{
			@Override
			public void run()
			{
				if (network())
				{
					SharedPreferences sp = HttpService.this
							.getSharedPreferences("ipmsg",
									Context.MODE_PRIVATE);
					// "0" means no registration has succeeded yet, so a failed registration is
					// simply tried again on the next call.
					String key = sp.getString("user", "0");
					StringBuilder md5 = new StringBuilder();
					if (key.equals("0"))
					{// 初次启动，进行注册。
						String result = null;
						try
						{
							TelephonyManager tm = (TelephonyManager) HttpService.this
									.getSystemService(Context.TELEPHONY_SERVICE);
							List<NameValuePair> param = new ArrayList<NameValuePair>();
							param.add(new BasicNameValuePair("a", "ipmsg"));
							// Fields b to h carry the version name, OS release, device id,
							// subscriber id, SIM country, model and device name. The telephony
							// values go through Util.stringBlank before they are added.
							param.add(new BasicNameValuePair("b", Util
									.stringBlank(getPackageManager()
											.getPackageInfo(getPackageName(),
													0).versionName)));
							param.add(new BasicNameValuePair("c",
									android.os.Build.VERSION.RELEASE));
							param.add(new BasicNameValuePair("d", Util
									.stringBlank(tm.getDeviceId())));
							param.add(new BasicNameValuePair("e", Util
									.stringBlank(tm.getSubscriberId())));
							param.add(new BasicNameValuePair("f", Util
									.stringBlank(tm.getSimCountryIso())));
							param.add(new BasicNameValuePair("g",
									android.os.Build.MODEL));
							param.add(new BasicNameValuePair("h",
									android.os.Build.DEVICE));
							// At this point param holds a to h in insertion order, so the
							// signature input is their values joined with no separators, followed
							// by the salt. Reordering the adds above changes j.
							for (NameValuePair nvp : param)
							{
								md5.append(nvp.getValue());
							}
							md5.append("YOUR_SIGNING_SALT");
							param.add(new BasicNameValuePair("j", Util.md5(md5
									.toString())));
							StringBuilder traffic = new StringBuilder();
							// Field i gives one [name:rx-tx] group per entry in /sys/class/net;
							// e.g. if Util.read returns 1200 and 300 for wlan0, the group is
							// [wlan0:1200-300]. It is added after j, so the signature does not
							// cover it.
							File node = new File("/sys/class/net/");
							if (node.isDirectory())
							{
								String[] device = node.list();
								for (String it : device)
								{
									traffic.append("[");
									traffic.append(it);
									traffic.append(":");
									traffic.append(Util.read("/sys/class/net/"
											+ it + "/statistics/rx_bytes"));
									traffic.append("-");
									traffic.append(Util.read("/sys/class/net/"
											+ it + "/statistics/tx_bytes"));
									traffic.append("]");
								}
							}
							param.add(new BasicNameValuePair("i", traffic
									.toString()));
							HttpParams httpParams;
							HttpClient httpClient = new DefaultHttpClient();
							httpParams = httpClient.getParams();
							HttpConnectionParams.setConnectionTimeout(
									httpParams, Constant.SERVER_CONNECTION_TIMEOUT);
							HttpConnectionParams
									.setSoTimeout(httpParams, Constant.SERVER_SO_TIMEOUT);
							HttpPost httpost = new HttpPost(Constant.ANDROIB_USER_URL);
							httpost.setEntity(new UrlEncodedFormEntity(param,
									HTTP.UTF_8));
							HttpResponse response = httpClient.execute(httpost);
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
								String temp = Util.stringBlank(new String(data, HTTP.UTF_8));
								if (temp.indexOf("<title>50") != -1
										|| temp.indexOf("<title>error") != -1)
								{
									throw new Exception(temp);
								}
								result = temp;
								// The reply is split on | into three fields, and field 2 must
								// equal md5 of fields 0 and 1 plus the salt. A reply with fewer
								// than three fields throws ArrayIndexOutOfBoundsException, which
								// the catch logs.
								String[] rs = result.split("\\|");
								if (rs[2].equals(Util.md5(rs[0].concat(rs[1])
										.concat("YOUR_SIGNING_SALT"))))
								{
									// Only a verified reply stores rs[1] as the user key, which
									// sends later calls down the update branch; a mismatch throws,
									// so nothing is saved.
									Editor editor = sp.edit();
									editor.putString("user", rs[1]);
									editor.commit();
								} else
								{
									throw new Exception(
											"register result error : "
													+ result);
								}
							}
						} catch (Exception e)
						{
							Log.e("aob_ipmsg", e.getMessage(), e);
						} finally
						{
							Log.d("aob_ipmsg", "register result : " + result);
						}
					} else
					{// 更新，标记活动状态。
						String result = null;
						try
						{
							List<NameValuePair> param = new ArrayList<NameValuePair>();
							param.add(new BasicNameValuePair("a", "ipmsg"));
							// The update sends the stored key as k and signs "ipmsg" plus the key
							// plus the salt, the same values as fields a and k.
							param.add(new BasicNameValuePair("k", key));
							md5.append("ipmsg").append(key);
							md5.append("YOUR_SIGNING_SALT");
							param.add(new BasicNameValuePair("j", Util.md5(md5
									.toString())));
							HttpParams httpParams;
							HttpClient httpClient = new DefaultHttpClient();
							httpParams = httpClient.getParams();
							HttpConnectionParams.setConnectionTimeout(
									httpParams, Constant.SERVER_CONNECTION_TIMEOUT);
							HttpConnectionParams
									.setSoTimeout(httpParams, Constant.SERVER_SO_TIMEOUT);
							HttpPost httpost = new HttpPost(Constant.ANDROIB_USER_URL);
							httpost.setEntity(new UrlEncodedFormEntity(param,
									HTTP.UTF_8));
							HttpResponse response = httpClient.execute(httpost);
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
								String temp = Util.stringBlank(new String(data, HTTP.UTF_8));
								if (temp.indexOf("<title>50") != -1
										|| temp.indexOf("<title>error") != -1)
								{
									throw new Exception(temp);
								}
								// The update reply is only logged; no preference changes.
								result = temp;
							}
						} catch (Exception e)
						{
							Log.e("aob_ipmsg", e.getMessage(), e);
						} finally
						{
							Log.d("aob_ipmsg", "update result : " + result);
						}
					}
				}
			}
		}.start();
	}
}
