/*
 * Saves the tourist user as one serialized string in two places, the "TouristLogin" store and the
 * shared token store. It reads the user back from the first place that yields a value.
 */
package com.obratix.android.model;

import android.content.Context;

import com.obratix.android.utils.SerializeUtil;

public class TouristLoginCache extends SecureCache{
	
	public TouristLoginCache(Context context) {
		super(context, "TouristLogin", false);
	}
	
	public void saveTouristUser(TouristUserParceable touristUser) {
		// 保存游客登录信息
		String tokenUser = SerializeUtil
				.serialize(touristUser);
		put("tourist_user", tokenUser);
		putToken("tourist", tokenUser);
	}
	
	/**
	 * 获取游客用户
	 * @return TouristUserParceable
	 */
	public TouristUserParceable getTouristUser()
	{
		// Lookup order is "tourist_user" in this store, then the "tourist" token entry, then a new
		// TouristUserParceable, so the result is never null.
		TouristUserParceable user = (TouristUserParceable) SerializeUtil
				.deserialize(get("tourist_user"));
		if (user == null) {
			user = (TouristUserParceable)SerializeUtil.deserialize(getToken("tourist"));
			if (user == null) {
				user = new TouristUserParceable();
			}
		}
		return user;
	}

}
