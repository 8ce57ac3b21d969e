/*
 * Keeps the logged-in user serialized under "user" in the uncompressed "login" store. getUser
 * never returns null and falls back to a new UserParcelable when nothing can be deserialized.
 */
package com.obratix.android.model;

import android.content.Context;

import com.obratix.android.utils.SerializeUtil;

public class UserCache extends SecureCache{
	
	public UserCache(Context context) {
		super(context, "login", false);
	}
	
	public void saveUser(UserParcelable user) {
		// 保存登录信息
		String userStr = SerializeUtil
				.serialize(user);
		put("user", userStr);
	}
	
	/**
	 * 获取已登录用户
	 * @return UserParcelable
	 */
	public UserParcelable getUser()
	{
		UserParcelable user = (UserParcelable) SerializeUtil
				.deserialize(get("user"));
		if (user == null) {
			user = new UserParcelable();
		}
		return user;
	}

}
