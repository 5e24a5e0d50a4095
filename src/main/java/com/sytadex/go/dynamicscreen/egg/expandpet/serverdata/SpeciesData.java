package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

/**
 * 类描述: 扩展仔物种数据（species_table 的一行）
 * <br>The pet-dex screens read the same values under their own names: id and status hold the
 * code, ot holds the attribute. Readers of the table fill both namings.
 */
public class SpeciesData {
	public int code;
	public String name;
	public String attribute;
	public String description;
	public String tag;
	public String iconUrl;
	public int iconHash;
	public String sourceUrl;
	public boolean available;
	public boolean isNew;

	public int id;
	public int status;
	public String ot;
}
