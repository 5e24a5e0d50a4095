/*
 * Describes one account operation sent by TokenCoinOperHttpHandler, with static factories for four
 * kinds of operation. Each factory reads the account id from AccountManager, so account info must
 * be available there before any factory is called. createAccountOper and createSignInOper use the
 * current time in milliseconds as the transaction id, while the award and commodity factories call
 * generateTransactionId. The handler reads every field through the getters when it builds the oper
 * parameter.
 */
package com.evrotia.commerce.tokencoin.http;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jb.ga0.commerce.util.encrypt.MD5;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 金币操作对象
 * 
 */
public class TokenCoinOperation {
	private String userAccount;
	/** 操作类型：1：开户，2：开奖励，3：兑换商品，6：签到 */
	private int operType;
	private int operNum;
	/** 商品id */
	private String commodityId;
	private String transactionId;
	/** 说明 */
	private String description;
	/** 有效期，-1表示不上传 */
	private int effectiveTime;
	/** 时区，默认为0 */
	private int timeZoneOffset = 0;
	
	/**
	 * Leaves every field at its default, so effectiveTime is 0 rather than -1, and buildOperParams
	 * will send it.
	 */
	public TokenCoinOperation() {
	}

	public TokenCoinOperation(String userAccount, int operationType, int operationNum,
			String transactionId, String description, int effectiveTime, String commodityId) {
		this.userAccount = userAccount;
		this.operType = operationType;
		this.operNum = operationNum;
		this.transactionId = transactionId;
		this.description = description;
		this.effectiveTime = effectiveTime;
		this.commodityId = commodityId;
	}

	/**
	 * Only this constructor sets timeZoneOffset; the shorter one leaves it at 0.
	 */
	public TokenCoinOperation(String userAccount, int operationType, int operationNum,
			String transactionId, String description, int effectiveTime, String commodityId, int timeZoneOffset) {
		this(userAccount, operationType, operationNum, transactionId, description, effectiveTime, commodityId);
		this.timeZoneOffset = timeZoneOffset;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public int getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(int effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public String getCommodityId() {
		return commodityId;
	}

	public void setCommodityId(String commodityId) {
		this.commodityId = commodityId;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public int getOperNum() {
		return operNum;
	}

	public void setOperNum(int operNum) {
		this.operNum = operNum;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTimeZoneOffset() {
		return timeZoneOffset;
	}

	/**
	 * 创建开户操作
	 */
	public static TokenCoinOperation createAccountOper(Context context) {
		return new TokenCoinOperation(AccountManager.getInstance(context).getAccountInfo().getAccountId(),
				1, 0, "" + System.currentTimeMillis(), "", -1, "");
	}

	/**
	 * 创建开奖励操作
	 * 
	 * @param operNum
	 *            操作数量
	 * @param itemName
	 *            奖励名字
	 */
	public static TokenCoinOperation createOpenAwardOper(Context context, int operNum,
			String itemName) {
		// Example: operNum 50 and itemName "box" give the description "open box to get 50 coins".
		// itemName is also used as the commodity id and in the transaction id.
		String description = "open " + itemName + " to get " + operNum + " coins";
		return new TokenCoinOperation(AccountManager.getInstance(context).getAccountInfo().getAccountId(),
				2, operNum, TokenCoinOperation
						.generateTransactionId(context, itemName), description, -1, itemName);
	}

	/**
	 * 创建商品操作
	 * 
	 * @param commodityInfo
	 *            商品信息
	 */
	public static TokenCoinOperation createCommodityOper(Context context, CommodityInfo commodityInfo) {
		// operNum is the commodity's coin cost, and its effectiveTime is passed through. This is
		// the only factory that can send a validity period.
		return new TokenCoinOperation(AccountManager.getInstance(context).getAccountInfo().getAccountId(),
				3, commodityInfo.coins, TokenCoinOperation
						.generateTransactionId(context, commodityInfo.id), "use " + commodityInfo.coins
						+ " coins to get " + commodityInfo.id, commodityInfo.effectiveTime,
				commodityInfo.id);
	}
	
	/**
	 * 创建签到操作
	 */
	public static TokenCoinOperation createSignInOper(Context context) {
		// Only sign-in sets a time zone: the default zone's raw offset in milliseconds, which
		// leaves out daylight saving. For example, UTC+8 gives 28800000.
		return new TokenCoinOperation(AccountManager.getInstance(context).getAccountInfo().getAccountId(),
				6, 0, "" + System.currentTimeMillis(), "sign in", -1, "",
				java.util.TimeZone.getDefault().getRawOffset());
	}

	@Override
	public String toString() {
		// Only the account id is printed, so the handler's log lines identify the account but not
		// the operation type.
		return "id:" + userAccount;
	}
	
	/**
	 * 根据商品或服务id生成交易标示
	 * 格式:日期-cid-md5(时间-账号id-商品id)
	 */
	@SuppressLint("SimpleDateFormat")
	public static String generateTransactionId(Context context, String commodityId) {
		// The current time, account id and commodity id are hashed together, so calls a
		// millisecond apart get different ids. The result has the form <yyyyMMdd local
		// date>-<product id>-<MD5 string>.
		String origintransactionId = System.currentTimeMillis() + "-" + AccountManager.getInstance(context).getAccountInfo().getAccountId() + "-" + commodityId;
		String cid = TokenCoinManager.getInstance().getProduct().id;
		return new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-" + cid + "-" + MD5.to32BitString(origintransactionId, false, "UTF-8");
	}
}
