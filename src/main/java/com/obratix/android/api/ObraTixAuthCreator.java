/*
 * Rebuilds ObraTixAuth objects from a Parcel and allocates typed arrays for Android's Parcelable
 * machinery, with both overrides delegating to the two helper methods.
 */
package com.obratix.android.api;

import android.os.Parcel;
import android.os.Parcelable;

final class ObraTixAuthCreator implements Parcelable.Creator<ObraTixAuth> {

    public ObraTixAuth fromParcel(Parcel source) {
        return new ObraTixAuth(source);
    }

    public ObraTixAuth[] newAuthArray(int size) {
        return new ObraTixAuth[size];
    }

    @Override
    public ObraTixAuth createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public ObraTixAuth[] newArray(int size) {
        return newAuthArray(size);
    }
}
