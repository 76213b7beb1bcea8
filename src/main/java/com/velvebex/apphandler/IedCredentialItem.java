/*
 * Bean holding the username, domain and preshared key of a SIP account; each field starts null and
 * the setters store whatever they are given, with no checks.
 */
package com.velvebex.apphandler;

/**
 * SIP credentials of a plant's home manager for the live connection.
 */
public class IedCredentialItem {

	private String username;
	private String domain;
	private String presharedKey;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPresharedKey() {
		return presharedKey;
	}

	public void setPresharedKey(String presharedKey) {
		this.presharedKey = presharedKey;
	}
}
