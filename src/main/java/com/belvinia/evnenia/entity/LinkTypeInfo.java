/*
 * Holds a Subject, an AreaInfo and an int type and flattens them into a Parcel, with the Parcel
 * constructor and CREATOR rebuilding an instance from one.
 */
package com.belvinia.evnenia.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkTypeInfo implements Parcelable {
	
	private Subject subject;
	private AreaInfo areaInfo;
	private int type;
	
	public LinkTypeInfo(){}
	
	public LinkTypeInfo(Parcel src){
		// Subject and AreaInfo are Serializable; a null written by writeSerializable reads back as null.
		subject = (Subject) src.readSerializable();
		areaInfo = (AreaInfo) src.readSerializable();
		type = src.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor: subject, areaInfo, then
		// type. Swapping any two would misread the parcel.
		dest.writeSerializable(subject);
		dest.writeSerializable(areaInfo);
		dest.writeInt(type);
	}
	
	/**
	 * Android looks up this static field by name to unparcel the type, and newArray lets typed
	 * arrays be read too.
	 */
	public static final Parcelable.Creator<LinkTypeInfo> CREATOR
	= new Parcelable.Creator<LinkTypeInfo>(){

		@Override
		public LinkTypeInfo createFromParcel(Parcel source) {
			return new LinkTypeInfo(source);
		}

		@Override
		public LinkTypeInfo[] newArray(int size) {
			return new LinkTypeInfo[size];
		}
		
	};

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public AreaInfo getAreaInfo() {
		return areaInfo;
	}

	public void setAreaInfo(AreaInfo areaInfo) {
		this.areaInfo = areaInfo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
