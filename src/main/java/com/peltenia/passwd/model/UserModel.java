/*
 * Plain data holder for a user record, with recommend kept as a string flag.
 */
package com.peltenia.passwd.model;

import android.text.TextUtils;

public class UserModel {
	public String token;
	public String user_id;
	public String username;
	public String recommend;

	public String useralias;

	public int expiration;
	public int login_at;

	/**
	 * Only a non-empty value ending in "true" counts, so "true" passes and "false" or null does
	 * not.
	 */
	public boolean isRecommended() {
		return !TextUtils.isEmpty(recommend) && recommend.endsWith("true");
	}
}
