/*
 * Parcelable holder for one account's id, integral and diamond values, with a name carried along.
 * The Parcel constructor must read fields in the same order writeToParcel writes them: name,
 * accountId, integral, diamond.
 */
package com.evrotia.commerce.tokencoin.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.jb.ga0.commerce.util.LogUtils;

/**
 * <br>Title: 账号信息物品
 */
public class AccountInfo implements Parcelable {
	
	/**用户帐号id*/
	private String accountId;
	
	/**积分*/
	private int integral = 0;
	
	 /*钻石*/
	private int diamond = -1;	
	private String name;
	
	/**
	 * Required by Parcelable; unmarshalling goes through the Parcel constructor below.
	 */
	public static final Parcelable.Creator<AccountInfo> CREATOR= new Creator<AccountInfo>() {

		@Override
		public AccountInfo createFromParcel(Parcel source) {
			return new AccountInfo(source);
		}

		@Override
		public AccountInfo[] newArray(int size) {
			return new AccountInfo[size];
		}
		
	};

	
	/**
	 * A default-built instance has integral 0, diamond -1, and a null id and name.
	 */
	public AccountInfo() {

	}
	
	
	/**
	 * Strings come before ints in the same sequence writeToParcel uses; swapping the two
	 * readString calls would put the account id into name.
	 */
	public AccountInfo(Parcel parcel) {
		name = parcel.readString();
		accountId = parcel.readString();
		integral = parcel.readInt();
		diamond = parcel.readInt();
	}

	/**
	 * <br>功能简述:获取帐号id
	 * @return
	 */
	public String getAccountId() {
		return accountId;
	}
	
	public void setAccountId(String id) {
		this.accountId = id;
		LogUtils.i("tokencoin", "AccountInfo::setAccountId-->accountId:" + id);
	}
	
	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
		LogUtils.i("tokencoin", "AccountInfo::setIntegral-->integral:" + integral);

	}
	
	public int getDiamond(){
		return this.diamond;
	}

	/**
	 * The parameter holds the diamond count; unlike setIntegral, this setter does not log.
	 */
	public void setDiamond(int integral){
		this.diamond = integral;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(accountId);
		dest.writeInt(integral);
		dest.writeInt(diamond);
	}
}
