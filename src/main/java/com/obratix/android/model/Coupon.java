/*
 * Parcelable coupon. Seven fields are set by the constructor, written by writeToParcel and read
 * back in the same order by the Parcel constructor via CREATOR. Getters expose the title, item
 * name, coupon number and usage window; itemDesc and couponStatus only travel through the parcel.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录时下发的礼券
 */
public class Coupon implements Parcelable {
    private String couponNo;
    private String title;
    private String itemName;
    private String itemDesc;
    private int couponStatus;
    private String usedBeginTime;
    private String usedEndTime;

    public Coupon(String couponNo, String title, String itemName, String itemDesc,
                  int couponStatus, String usedBeginTime, String usedEndTime) {
        this.couponNo = couponNo;
        this.title = title;
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.couponStatus = couponStatus;
        this.usedBeginTime = usedBeginTime;
        this.usedEndTime = usedEndTime;
    }

    protected Coupon(Parcel in) {
        // The order must mirror writeToParcel; couponStatus is the only int and is fifth in both.
        couponNo = in.readString();
        title = in.readString();
        itemName = in.readString();
        itemDesc = in.readString();
        couponStatus = in.readInt();
        usedBeginTime = in.readString();
        usedEndTime = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return itemName;
    }

    /**
     * 券号，领取（checkAuth）时提交
     */
    public String getValue() {
        // Returns couponNo, not an amount.
        return couponNo;
    }

    public String getStartTime() {
        // The start and end times stay as the strings received; nothing here parses or compares
        // them.
        return usedBeginTime;
    }

    public String getEndTime() {
        return usedEndTime;
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(couponNo);
        out.writeString(title);
        out.writeString(itemName);
        out.writeString(itemDesc);
        out.writeInt(couponStatus);
        out.writeString(usedBeginTime);
        out.writeString(usedEndTime);
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
