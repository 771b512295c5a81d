package com.google.ads;

/**
 * Stand-in for the AdSense for Mobile Apps request description; it keeps what it is given.
 */
public class AdSenseSpec {

	public enum AdType { TEXT, IMAGE, TEXT_IMAGE }

	private final String clientId;
	private String companyName;
	private String appName;
	private String keywords;
	private String channel;
	private AdType adType;
	private boolean adTestEnabled;

	public AdSenseSpec(String clientId) {
		this.clientId = clientId;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setAdType(AdType adType) {
		this.adType = adType;
	}

	public void setAdTestEnabled(boolean adTestEnabled) {
		this.adTestEnabled = adTestEnabled;
	}
}
