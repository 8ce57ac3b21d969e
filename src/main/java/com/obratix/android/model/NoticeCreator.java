/*
 * Parcelable.Creator that rebuilds Notice objects from a Parcel through Notice's Parcel
 * constructor; the raw-type overrides hand off to the typed createNotice and newNoticeArray
 * helpers.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class NoticeCreator
	implements Parcelable.Creator
{
	
	public Notice createNotice(Parcel in){
		return new Notice(in);
	}
	
	public Notice[] newNoticeArray(int size){
		return new Notice[size];
	}
	
	
	@Override
	public Object createFromParcel(Parcel in)
	{
		return createNotice(in);
	}

	@Override
	public Object[] newArray(int size)
	{
		return newNoticeArray(size);
	}
	
}
