/*
 * Data holder filled by PetConfigParser from a pet XML file: a version string and code, a
 * two-element location, and one list of image names per animation state. The array and lists are
 * created up front, so the parser can append without null checks. Any element absent from the file
 * leaves its list empty and its location at 0.
 */
package com.sytadex.go.dynamicscreen.egg.expandpet;

import java.util.ArrayList;

/**
 * 养成宠物的配置信息数据类
 * 
 * 
 */
public class PetConfig {
	/**
	 * PetConfigParser does not set this, so configs it returns keep the default 0.
	 */
	public int petId;
	/**
	 * Taken from the Version attribute of the ExpandPet root; null if that attribute is absent.
	 */
	public String version;
	/**
	 * Parsed from the VersionCode attribute; a missing or non-numeric value makes the whole parse
	 * fail.
	 */
	public int versionCode;

	/**
	 * Index 0 holds x and index 1 holds y, both from PetLocation attributes.
	 */
	public float[] location = new float[2];

	/**
	 * Each list holds the imageName attribute of every Item inside the matching element, in
	 * document order; an Item without that attribute adds null.
	 */
	public ArrayList<String> normalBitmapPaths = new ArrayList<String>();// 健康时动画播放的图片路径
	public ArrayList<String> sickBitmapPaths = new ArrayList<String>();// 生病时动画播放的图片路径
	public ArrayList<String> heavySickBitmapPaths = new ArrayList<String>();// 重症时动画播放的图片路径
	public ArrayList<String> thinkBitmapPaths = new ArrayList<String>();// 点击思考时动画播放的图片路径
	public ArrayList<String> touchBitmapPaths = new ArrayList<String>();// 点击抚摸时动画播放的图片路径
	public ArrayList<String> jumpBitmapPaths = new ArrayList<String>();// 点击跳起时动画播放的图片路径
	public ArrayList<String> feedBitmapPaths = new ArrayList<String>();// 喂食时动画播放的图片路径
	public ArrayList<String> drinkBitmapPaths = new ArrayList<String>();// 喝水时动画播放的图片路径
	public ArrayList<String> cleanBatheBitmapPaths = new ArrayList<String>();// 洗澡时动画播放的图片路径
	public ArrayList<String> cleanSweepBitmapPaths = new ArrayList<String>();// 清扫时动画播放的图片路径
	public ArrayList<String> cleanTowelBitmapPaths = new ArrayList<String>();// 擦拭时动画播放的图片路径
	public ArrayList<String> treatPillBitmapPaths = new ArrayList<String>();// 服药时动画播放的图片路径
	public ArrayList<String> treatInjectionBitmapPaths = new ArrayList<String>();// 注射时动画播放的图片路径
	public ArrayList<String> sleepBitmapPaths = new ArrayList<String>();// 入睡时动画播放的图片路径
	public ArrayList<String> dieBitmapPaths = new ArrayList<String>();// 死亡时动画播放的图片路径

	/**
	 * Filled from the PetAnimaitonHand element, like the animation lists above.
	 */
	public ArrayList<String> handBitmapPaths = new ArrayList<String>();// 手的动画图路径

	@Override
	public String toString() {
		// Builds one line from every field for logging, calling toString on each list so its
		// entries appear in brackets.
		return "mPetId: " + this.petId + " mVersion: " + this.version + " mVersionCode: " + this.versionCode
				+ " mPetLocationX: " + this.location[0] + " mPetLocationY" + this.location[1]
				+ " mPetNormalBitmapPaths: " + this.normalBitmapPaths.toString() + " mPetSickBitmapPaths: "
				+ this.sickBitmapPaths.toString() + " mPetHeavySickBitmapPaths: "
				+ this.heavySickBitmapPaths.toString() + " mPetThinkBitmapPaths: " + this.thinkBitmapPaths.toString()
				+ " mPetTouchBitmapPaths: " + this.touchBitmapPaths.toString() + " mPetJumpBitmapPaths: "
				+ this.jumpBitmapPaths.toString() + " mPetFeedBitmapPaths: " + this.feedBitmapPaths.toString()
				+ " mPetDrinkBitmapPaths: " + this.drinkBitmapPaths.toString() + " mPetCleanBatheBitmapPaths: "
				+ this.cleanBatheBitmapPaths.toString() + " mPetCleanSweepBitmapPaths: "
				+ this.cleanSweepBitmapPaths.toString() + " mPetCleanTowelBitmapPaths: "
				+ this.cleanTowelBitmapPaths.toString() + " mPetTreatPillBitmapPaths: "
				+ this.treatPillBitmapPaths.toString() + " mPetTreatInjectionBitmapPaths: "
				+ this.treatInjectionBitmapPaths.toString() + " mPetSleepBitmapPaths: "
				+ this.sleepBitmapPaths.toString() + " mPetDieBitmapPaths: " + this.dieBitmapPaths.toString()
				+ " mPetHandBitmapPath: " + this.handBitmapPaths.toString();
	}
}
