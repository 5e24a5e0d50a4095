package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

/**
 * 类描述: 道具数据（props_table 的一行）
 * <br>The pet screen reads the code under the name id; readers of the table fill both.
 */
public class PropData {
	public int code;
	public String name;
	public String iconUrl;
	public int iconHash;
	public String description;
	public String tag;
	public String type;
	public int weight;

	public int id;
}
