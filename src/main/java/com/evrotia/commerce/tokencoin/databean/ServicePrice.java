/*
 * Plain holder pairing a service id and an ad position id with a price and a price type; all
 * fields are public and set by the constructor.
 */
package com.evrotia.commerce.tokencoin.databean;

/**
 * 服务价格：某广告位上某服务的价格
 */
public class ServicePrice {
	public int serviceId;
	public int advPosId;
	public double price;
	/** 价格类型，大于0 */
	public int type;

	public ServicePrice(int serviceId, int advPosId, double price, int type) {
		this.serviceId = serviceId;
		this.advPosId = advPosId;
		this.price = price;
		this.type = type;
	}

	@Override
	public String toString() {
		return "[ServicePrice: serviceId=" + serviceId + ", advPosId=" + advPosId + ", price=" + price + ", type="
				+ type + "]";
	}
}
