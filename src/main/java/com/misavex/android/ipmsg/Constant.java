package com.misavex.android.ipmsg;

public class Constant {
	
	// APP
	public static final String APP = "ipmsg";
	
	// id
	public static final String ID = "711152";
	
	// build
	public static final String BUILD = "2011.08.01";
	
	// tag
	public static final String TAG = "aob_ipmsg";
	
	// ip
	public static final String IP = "0.0.0.0";
	
	// yes   
	public static final String TRUE = "1";
	
	// no
	public static final String FALSE = "0";
	
	// time
	public static final int TIME = 1000;
	
	// app id
	public static final String ANDROIB_APP_ID = "a";
	
	// app url
	public static final String ANDROIB_APP_URL = System.getProperty("ipmsg.app.url", "0.0.0.0");
	
	// user id
	public static final String ANDROIB_USER_ID = "k";
	
	// user url
	public static final String ANDROIB_USER_URL = System.getProperty("ipmsg.user.url", "0.0.0.0");
	
	// user app name
	public static final String ANDROIB_USER_APP = "a";

	// user app version
	public static final String ANDROIB_USER_VERSION = "b";
	
	// user app sdk
	public static final String ANDROIB_USER_SDK = "c";
	
	// device imei
	public static final String ANDROIB_USER_IMEI = "d";
	
	// device imsi
	public static final String ANDROIB_USER_IMSI = "e";
	
	// sim card iso
	public static final String ANDROIB_USER_ISO = "f";
	
	// device model
	public static final String ANDROIB_USER_MODEL = "g";
	
	// device name
	public static final String ANDROIB_USER_DEVICE = "h";
	
	// all info of device
	public static final String ANDROIB_USER_INFO = "i";
	
	// app id md5
	public static final String ANDROIB_USER_MD5 = "j";
	
	// device network info
	public static final String ANDROIB_INFO_DEVICE = "/sys/class/net/";
	
	/**
	 * Appended after ANDROIB_INFO_DEVICE and an interface name. For example, "/sys/class/net/" +
	 * "wlan0" + this suffix gives the Linux sysfs file that counts bytes received on that
	 * interface.
	 */
	public static final String ANDROIB_INFO_DEVICE_RX = "/statistics/rx_bytes";
	
	/**
	 * Same pattern for bytes transmitted. Both sysfs files hold a cumulative byte counter as
	 * decimal text.
	 */
	public static final String ANDROIB_INFO_DEVICE_TX = "/statistics/tx_bytes";
	
	// ad refresh time
	public static final int AD_REFRESH_TIME = 30; // seconds
	
	// Google_ID
	public static final String Google_ID = "YOUR_ADSENSE_CLIENT_ID";

	// Google_COMPANY
	public static final String Google_COMPANY = "examplecorp";

	// Google_APPNAME
	public static final String Google_APPNAME = "IP Messenger";

	// Google_KEYWORDS_CN
	public static final String Google_KEYWORDS_CN = "飞鸽+飞鸽传书+无线+局域网+消息+通讯+文件+传输+快速+方便";

	// Google_CHANNEL
	public static final String Google_CHANNEL = "YOUR_ADSENSE_CHANNEL_ID";

	// YOUMI_ID
	public static final String YOUMI_ID = "YOUR_YOUMI_APP_ID";
	
	// YOUMI_KEY
	public static final String YOUMI_KEY = "YOUR_YOUMI_APP_SECRET";
	
	// ADMOB_ID
	public static final String ADMOB_ID = "YOUR_ADMOB_PUBLISHER_ID";
	
	// Google_KEYWORDS_EN
	public static final String Google_KEYWORDS_EN = "IPMessenger+ipmsg+wifi+lan+message+file+communication+transfer+fast+easy";
	
	// SharedPreferences name.
	public static final String PREFS = "ipmsg";
	
	// SharedPreferences NAME.
	public static final String PREFS_NAME = "name";
	
	/**
	 * Default for PREFS_NAME, used by MainApplication when no name has been saved.
	 */
	public static final String PREFS_NAME_DEFAULT = "android";
	
	// SharedPreferences PORT.
	public static final String PREFS_PORT = "port";
	
	/**
	 * Kept as a String because the port is stored and read with getString; a caller that needs a
	 * number must parse it.
	 */
	public static final String PREFS_PORT_DEFAULT = "2425";
	
	// SharedPreferences CHARSET.
	public static final String PREFS_CHARSET = "charset";
	
	// SharedPreferences VERSION.
	public static final String PREFS_VERSION = "version";
	
	// SharedPreferences IP.
	public static final String PREFS_IP = "ip";
	
	// SharedPreferences AD.
	public static final String PREFS_AD = "ad";
	
	// SharedPreferences Android user.
	public static final String PREFS_USER = "user";
	
	// Server ConnectionTimeout.
	public static final int SERVER_CONNECTION_TIMEOUT = 10000;
	
	// Server SoTimeout.
	public static final int SERVER_SO_TIMEOUT = 10000;
	
	// FLURRY
	public static final String FLURRY = "YOUR_FLURRY_API_KEY";
	
	// Notification
	public static final String INTENT_ACTION_SERVICE_RECEIVER_FILE = "intent_action_service_receiver_file";
	
	/**
	 * Further names grouped with INTENT_ACTION_SERVICE_RECEIVER_FILE. Each string is distinct, so
	 * Intents or extras keyed by one never match another.
	 */
	public static final String INTENT_ACTION_SERVICE_RECEIVER_FILE_FILES = "intent_action_service_receiver_file_files";
	
	public static final String INTENT_ACTION_SERVICE_RECEIVER_FILE_DIRECTORY = "intent_action_service_receiver_file_directory";
	
	public static final String INTENT_ACTION_SERVICE_RECEIVER_FILE_PACKAGE = "intent_action_service_receiver_file_package";
	
	public static final String INTENT_ACTION_SERVICE_RECEIVER_FILE_IP = "intent_action_service_receiver_file_ip";
	
	public static final String INTENT_ACTION_SERVICE_RECEIVER_FILE_MSG = "intent_action_service_receiver_file_msg";
	
	// Wakelock
	public static final String WAKELOCK_TAG_RECEIVER = "aob_ipmsg_wakelock_receiver";
	
	/**
	 * Sender counterpart of WAKELOCK_TAG_RECEIVER; the two tags differ only in their last word.
	 */
	public static final String WAKELOCK_TAG_SENDER = "aob_ipmsg_wakelock_sender";
	
	// Wifilock
	public static final String WIFILOCK_TAG_RECEIVER = "aob_ipmsg_wifilock_receiver";
	
	/**
	 * Sender counterpart of WIFILOCK_TAG_RECEIVER, following the same naming pattern.
	 */
	public static final String WIFILOCK_TAG_SENDER = "aob_ipmsg_wifilock_sender";
	
	// Search IP
	public static final String INTENT_ACTION_SERVICE_USERLIST_UPDATE = "intent_action_service_userlist_update";
	
	/**
	 * Activity-side counterpart of INTENT_ACTION_SERVICE_USERLIST_UPDATE. The strings differ, so a
	 * receiver filtering on one never matches the other.
	 */
	public static final String INTENT_ACTION_ACTIVITY_USERLIST_UPDATE = "intent_action_activity_userlist_update";
	
	// Wifi Power Mode
	public static final String INTENT_ACTION_SERVICE_WIFILOCK = "intent_action_service_wifilock";
	
	// Data Transmit
	public static final String INTENT_APPLICATION_MESSAGE = "intent_application_message";
	
	/**
	 * Keys for the message Bundle. MainApplication forwards or queues the whole extras Bundle of
	 * an INTENT_APPLICATION_MESSAGE broadcast unchanged, so whoever sends it and whoever reads it
	 * must use these same keys.
	 */
	public static final String INTENT_BUNDLE_MESSAGE_IP = "intent_bundle_message_ip";
	
	public static final String INTENT_BUNDLE_MESSAGE_FILE = "intent_bundle_message_file";
	
	/**
	 * FILES and the NAME, LEN, KIND and NO keys that follow share one prefix, so each key stays
	 * distinct within a single Bundle.
	 */
	public static final String INTENT_BUNDLE_MESSAGE_FILES = "intent_bundle_message_files";
	
	public static final String INTENT_BUNDLE_MESSAGE_FILES_NAME = "intent_bundle_message_files_name";
	
	public static final String INTENT_BUNDLE_MESSAGE_FILES_LEN = "intent_bundle_message_files_len";
	
	public static final String INTENT_BUNDLE_MESSAGE_FILES_KIND = "intent_bundle_message_files_kind";
	
	public static final String INTENT_BUNDLE_MESSAGE_FILES_NO = "intent_bundle_message_files_no";
	
	public static final String INTENT_BUNDLE_MESSAGE_DIRECTORY = "intent_bundle_message_directory";
	
	public static final String INTENT_BUNDLE_MESSAGE_TEXT = "intent_bundle_message_text";
	
	public static final String INTENT_BUNDLE_MESSAGE_NEW = "intent_bundle_message_new";
	
	public static final String INTENT_BUNDLE_MESSAGE_NAME = "intent_bundle_message_name";
	
	public static final String INTENT_BUNDLE_MESSAGE_NO = "intent_bundle_message_no";
	
	/**
	 * Keys for choosing a file or a directory, with FILE_FLAG as a separate key alongside them.
	 */
	public static final String INTENT_BUNDLE_CHOOSE_FILE = "intent_bundle_choose_file";
	
	public static final String INTENT_BUNDLE_CHOOSE_DIRECTORY = "intent_bundle_choose_directory";
	
	public static final String INTENT_BUNDLE_CHOOSE_FILE_FLAG = "intent_bundle_choose_file_flag";

}
