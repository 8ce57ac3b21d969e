/*
 * Parcelable creator that rebuilds ParcelableModel objects from a Parcel; the untyped
 * createFromParcel and newArray overrides just forward to the typed createModel and newModelArray
 * helpers.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ModelCreator
	implements Parcelable.Creator
{
	
	public ParcelableModel createModel(Parcel in){
		return new ParcelableModel(in);
	}
	
	public ParcelableModel[] newModelArray(int size){
		return new ParcelableModel[size];
	}
	
	
	@Override
	public Object createFromParcel(Parcel in)
	{
		return createModel(in);
	}

	@Override
	public Object[] newArray(int size)
	{
		return newModelArray(size);
	}
	
}
