/*
 * Holds one peer's ip, name, group and host. The ip is set only by the constructor and cannot
 * change afterwards, while name, group and host have setters so they can be updated later.
 */
package eldetor.model;

/**
 * One online peer, keyed by its ip in GlobalVar's user list.
 */
public class User {

	private String ip;
	private String name;
	private String group;
	private String host;

	public User(String ip, String name, String group, String host) {
		this.ip = ip;
		this.name = name;
		this.group = group;
		this.host = host;
	}

	public String getIp() {
		return ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
}
