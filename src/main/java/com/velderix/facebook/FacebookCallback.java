/*
 * Callback set through which login and sharing code reports user data, errors, friend lists and
 * readiness to share.
 */
package com.velderix.facebook;

import com.facebook.model.GraphUser;

import java.util.List;

public interface FacebookCallback {
	
	public void FbafterLogin(FacebookBean bean);
	public void fbErrorOccured(String msg);
	public void gotFacebookFriends(List<GraphUser> freindsList);
	public void FbreadyToShare(int facebookPurpose);
}
