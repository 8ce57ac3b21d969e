/*
 * A notice record that can be passed as a Parcelable: response code, message, login and notice
 * flags, title, type, image URL, content, and start and end times. It has no setters, so values
 * come only from the field constructor or from a Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in the same order and with the same int, String or long type, because a
 * Parcel carries no field names.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Notice implements Parcelable
{
	private int code;
	private String message;
	private int openLogin;
	private int hasNotice;
	private String title;
	private int type;
	private String imageUrl;
	private String content;
	private long startTime;
	private long endTime;
	
	public Notice(
			int code,
			String message,
			int open_login,
			int has_notice,
			String title,
			int type,
			String image_url,
			String content,
			long start_time,
			long end_time){
		this.code = code;
		this.message = message;
		this.openLogin = open_login;
		this.hasNotice = has_notice;
		this.title = title;
		this.type = type;
		this.imageUrl = image_url;
		this.content = content;
		this.startTime = start_time;
		this.endTime = end_time;
	}
	/**
	 * 返回 是否可以登录
	 */
	public int getOpenLogin()
	{
		return openLogin;
	}
	/**
	 * 是否有公告
	 */
	public int getHasNotice() {
		return hasNotice;
	}
	/**
	 * 获取公告类型
	 */
	public int getType()
	{
		return type;
	}
	/**
	 * 获取公告图片地址
	 */
	public String getImageUrl()
	{
		return imageUrl;
	}
	
	public String getContent(){
		return content;
	}
	
	@Override
	public String toString()
	{

		return "Notice [code=" + code + ", message=" + message + ", " +
				"open_login="	+ openLogin + ", has_notice=" + hasNotice + ", title=" + title + ", type=" + type + ", " +
				"image_url=" + imageUrl + ", content=" + content + ", start_time=" + startTime +
				", end_time=" + endTime + "]";
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
	 * side only shifts every later read.
	 */
	protected Notice(Parcel in)
	{
		code = in.readInt();
		message = in.readString();
		openLogin = in.readInt();
		hasNotice = in.readInt();
		title = in.readString();
		type = in.readInt();
		imageUrl = in.readString();
		content = in.readString();
		startTime =in.readLong();
		endTime = in.readLong();
		
	}
	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	
	/**
	 * Must stay public, static and named CREATOR, because the Parcelable framework looks it up by
	 * that name to rebuild Notice objects.
	 */
	public static final Creator CREATOR = new NoticeCreator();
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(code);
		out.writeString(message);
		out.writeInt(openLogin);
		out.writeInt(hasNotice);
		out.writeString(title);
		out.writeInt(type);
		out.writeString(imageUrl);
		out.writeString(content);
		out.writeLong(startTime);
		out.writeLong(endTime);
		
	}
}
