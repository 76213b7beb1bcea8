package com.velvebex.apphandler;

import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.CommonSettings;

/**
 * The logged in portal user of the running session (singleton). Holds the credentials and the
 * identifier and key the portal issues at login.
 */
public class User {

	private static User user;
	private String username;
	private String password;
	private String identifier;
	private String key;
	private String createdDate;
	private boolean guestUser = true;

	private User() {
	}

	/**
	 * @return the single instance of <code>User</code>
	 */
	public synchronized static User getInstance() {
		if (user == null) {
			user = new User();
		}
		return user;
	}

	/**
	 * Loads username and password stored in the preferences.
	 */
	public void prepareUser() {
		username = CommonSettings.getInstance().getUsername();
		password = CommonSettings.getInstance().getPassword();
	}

	/**
	 * Stores username and password in the preferences.
	 */
	public void updateUserPreferences() {
		CommonSettings.getInstance().setUsername(username);
		CommonSettings.getInstance().setPassword(password);
	}

	/**
	 * Forgets the session: credentials, identifier, key and creation date.
	 */
	public void clearUserData() {
		username = null;
		password = null;
		identifier = null;
		key = null;
		createdDate = null;
		guestUser = true;
	}

	/**
	 * @return true when the login has issued an identifier and a key
	 */
	public boolean isValidUser() {
		return identifier != null && identifier.trim().length() > 0 && key != null && key.trim().length() > 0;
	}

	/**
	 * @return true when the user logged in with the demo account
	 */
	public boolean isUserIsDemoAccount() {
		return AppConstants.DEMO_USERNAME.equalsIgnoreCase(username);
	}

	/**
	 * @return true until a plant grants the logbook privilege
	 */
	public boolean isGuestUser() {
		return guestUser;
	}

	public void setIsGuestUser(boolean guestUser) {
		this.guestUser = guestUser;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
}
