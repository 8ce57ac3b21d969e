/*
 * Parcelable captcha parameters. The public constructor fills nine fields, writeToParcel writes
 * them, and the Parcel constructor reads them back in the same order; CREATOR uses that
 * constructor to rebuild the object on the receiving side. Only captchaType onward have getters:
 * code and message travel in the parcel but no method here returns them.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务器下发的验证码参数，交给 CaptchaWebActivity 显示
 */
public class CaptchaInfo implements Parcelable {
    private int code;
    private String message;
    private int captchaType;
    private String token;
    private String url;
    private String challenge;
    private String userId;
    private String gs;
    private String gt;

    public CaptchaInfo(int code, String message, int captchaType, String token, String url,
                       String challenge, String userId, String gs, String gt) {
        this.code = code;
        this.message = message;
        this.captchaType = captchaType;
        this.token = token;
        this.url = url;
        this.challenge = challenge;
        this.userId = userId;
        this.gs = gs;
        this.gt = gt;
    }

    protected CaptchaInfo(Parcel in) {
        // Reads must match writeToParcel field for field and type for type. Swapping two strings
        // would silently exchange their values, and an int/string mismatch would misalign every
        // later read.
        code = in.readInt();
        message = in.readString();
        captchaType = in.readInt();
        token = in.readString();
        url = in.readString();
        challenge = in.readString();
        userId = in.readString();
        gs = in.readString();
        gt = in.readString();
    }

    public int getCaptchaType() {
        return captchaType;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getUserId() {
        return userId;
    }

    public String getGs() {
        return gs;
    }

    public String getGt() {
        return gt;
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        out.writeString(message);
        out.writeInt(captchaType);
        out.writeString(token);
        out.writeString(url);
        out.writeString(challenge);
        out.writeString(userId);
        out.writeString(gs);
        out.writeString(gt);
    }

    public static final Creator<CaptchaInfo> CREATOR = new Creator<CaptchaInfo>() {
        @Override
        public CaptchaInfo createFromParcel(Parcel in) {
            return new CaptchaInfo(in);
        }

        @Override
        public CaptchaInfo[] newArray(int size) {
            // Used for typed arrays; the entries start null.
            return new CaptchaInfo[size];
        }
    };
}
