/*
 * Wraps a single string identifier so it can cross Android process boundaries as a Parcel or be
 * stored with Java serialization. writeToParcel writes only that string, and CREATOR reads it back
 * through the public constructor. Adding a field therefore means changing both sides, in the same
 * order.
 */
package com.letv.tracker.msg.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ID implements Parcelable, Serializable
{
	private static final long serialVersionUID = 1L;
	public static final Parcelable.Creator<ID> CREATOR = new Parcelable.Creator<ID>()
	{
		public ID parseFromParcel(Parcel paramAnonymousParcel)
		{
			return new ID(paramAnonymousParcel.readString());
		}
		
		public ID[] newIdArray(int paramAnonymousInt)
		{
			return new ID[paramAnonymousInt];
		}
		
		@Override
		public ID createFromParcel(Parcel paramAnonymousParcel)
		{
			return parseFromParcel(paramAnonymousParcel);
		}
		
		@Override
		public ID[] newArray(int paramAnonymousInt)
		{
			return newIdArray(paramAnonymousInt);
		}
	};
	private String id;
	
	/**
	 * Leaves id null and is reachable only from inside this package.
	 */
	ID()
	{
	}
	
	public ID(String paramString)
	{
		this.id = paramString;
	}
	
	public int describeContents()
	{
		return 0;
	}
	
	public String getId()
	{
		return this.id;
	}
	
	public void setId(String paramString)
	{
		this.id = paramString;
	}
	
	public void writeToParcel(Parcel paramParcel, int paramInt)
	{
		paramParcel.writeString(this.id);
	}
}
