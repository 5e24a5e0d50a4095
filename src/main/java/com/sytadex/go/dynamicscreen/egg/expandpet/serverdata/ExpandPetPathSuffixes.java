package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

/**
 * 类描述: 扩展仔资源包内的文件名
 * <br>The four photo-frame images a downloaded pet pack holds beside expand_pet.xml, read from
 * /Pululu/ExpendPet/&lt;code&gt;/ in this order.
 */
public class ExpandPetPathSuffixes {
	public static final String[] frameFileNames = new String[] { "ex_pet_photo_frame_1.png",
			"ex_pet_photo_frame_2.png", "ex_pet_photo_frame_3.png", "ex_pet_photo_frame_4.png" };
}
