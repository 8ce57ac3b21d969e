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
	public Object createFromParcel(Parcel p1)
	{
		return createModel(p1);
	}

	@Override
	public Object[] newArray(int p1)
	{
		return newModelArray(p1);
	}
	
}
