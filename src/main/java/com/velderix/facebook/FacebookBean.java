/*
 * Holds the signed-in user's data as plain strings: token, names, birthday, sex, email, id and
 * picture address, with no checks. Each field is null until its setter runs. In the login test it
 * receives the token, first name, sex and email from the profile, and a picture address built from
 * the user id.
 */
package com.velderix.facebook;

/**
 * The signed-in Facebook user, as FacebookMainWork fills it after a login.
 */
public class FacebookBean {
	private String accessToken;
	private String userName;
	private String firstName;
	private String lastName;
	private String userBday;
	private String userSex;
	private String emailId;
	private String userID;
	/**
	 * An address of the user's large profile picture; in the login test it is derived from the
	 * user id, not read from the profile.
	 */
	private String profilePic;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getUserBday() {
		return userBday;
	}

	public void setUserBday(String userBday) {
		this.userBday = userBday;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}
}
