/*
 * Parcelable holder for an RSA public key, a hash and an int timestamp, written and read in that
 * order.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RSA 公钥与 hash（登录时加密密码用）
 */
public class ParcelableModel implements Parcelable
{
	public String publicKey;
	public String hash;
	/**
	 * An int cannot hold a millisecond epoch time, which exceeds its 2^31-1 range.
	 */
	public int timestamp;
	
	public ParcelableModel(){
	}
	
	public ParcelableModel(Parcel in){
		publicKey = in.readString();
		hash = in.readString();
		timestamp = in.readInt();
	}
	
	/**
	 * A raw Creator type; instances are rebuilt from a parcel by ModelCreator.
	 */
	public static final Creator CREATOR = new ModelCreator();
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(publicKey);
		out.writeString(hash);
		out.writeInt(timestamp);
	}
}
