/*
 * Carries the game's order between activities as a Parcelable. writeToParcel writes the seventeen
 * fields in declaration order, and the Parcel constructor reads them back in that same order.
 */
package com.obratix.android.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's order as ObraTix.pay received it; SdkActivityHelper.prePay puts it into the "request" extra
 * for PrePayActivity, PaymentActivity and TouristActivity.
 */
public class PayRequest implements Parcelable {
    public long uid;
    public String username;
    public String role;
    public String channel_id;
    public String game_id;
    /**
     * game_money and money are ints, and uid and timestemp are longs; each must be read back with
     * the same typed call it was written with.
     */
    public int game_money;
    public String merchant_id;
    public int money;
    public long timestemp;
    public String out_trade_no;
    public String item_name;
    public String item_desc;
    public String version;
    public String zone_id;
    public String extension_info;
    public String notify_url;
    public String order_sign;

    public PayRequest() {
    }

    /**
     * Reads must follow writeToParcel field by field; a field added, removed or moved in only one
     * of the two shifts every later value.
     */
    protected PayRequest(Parcel in) {
        uid = in.readLong();
        username = in.readString();
        role = in.readString();
        channel_id = in.readString();
        game_id = in.readString();
        game_money = in.readInt();
        merchant_id = in.readString();
        money = in.readInt();
        timestemp = in.readLong();
        out_trade_no = in.readString();
        item_name = in.readString();
        item_desc = in.readString();
        version = in.readString();
        zone_id = in.readString();
        extension_info = in.readString();
        notify_url = in.readString();
        order_sign = in.readString();
    }

    @Override
    public int describeContents() {
        // None of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(uid);
        out.writeString(username);
        out.writeString(role);
        out.writeString(channel_id);
        out.writeString(game_id);
        out.writeInt(game_money);
        out.writeString(merchant_id);
        out.writeInt(money);
        out.writeLong(timestemp);
        out.writeString(out_trade_no);
        out.writeString(item_name);
        out.writeString(item_desc);
        out.writeString(version);
        out.writeString(zone_id);
        out.writeString(extension_info);
        out.writeString(notify_url);
        out.writeString(order_sign);
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR to rebuild a PayRequest when the
     * "request" extra is read.
     */
    public static final Creator<PayRequest> CREATOR = new Creator<PayRequest>() {
        @Override
        public PayRequest createFromParcel(Parcel in) {
            return new PayRequest(in);
        }

        @Override
        public PayRequest[] newArray(int size) {
            // Only sizes the array; its slots stay null.
            return new PayRequest[size];
        }
    };
}
