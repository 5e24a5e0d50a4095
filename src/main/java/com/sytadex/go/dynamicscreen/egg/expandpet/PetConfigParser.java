/*
 * Reads a pet configuration XML file from external storage into a PetConfig. loadPetConfig opens
 * the file and hands an XmlPull parser to parseExpandPet. That method walks every event and, by
 * element name, sets the version and location fields or calls parseImageList. parseImageList
 * collects Item imageName attributes until the matching end tag. A missing file or a failed parse
 * yields null.
 */
package com.sytadex.go.dynamicscreen.egg.expandpet;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xml文档解析类
 * 
 * 
 */
public class PetConfigParser {

	/**
	 * The path is relative to the external storage root, as in BitmapCache. An
	 * XmlPullParserException from creating the parser or setting its input reaches the caller
	 * instead of being caught.
	 */
	public PetConfig loadPetConfig(String path) throws XmlPullParserException {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		File f = new File(root + path);
		PetConfig petConfig = null;
		if (f.exists()) {
			FileInputStream xmlPath = null;
			BufferedInputStream buffStream = null;
			try {
				xmlPath = new FileInputStream(root + path);
				buffStream = new BufferedInputStream(xmlPath);

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlPullParser = factory.newPullParser();
				xmlPullParser.setInput(buffStream, "UTF-8");
				// Created before parsing so that parseExpandPet fills it in place; on failure it
				// is dropped.
				petConfig = new PetConfig();

				// 判断文件是否是合法的配置文件
				if (xmlPullParser != null && !parseExpandPet(xmlPullParser, petConfig)) {
					return null;
				}
			} catch (FileNotFoundException e) {
			} finally {
				// Runs on the early null return as well, so both streams are closed on every path;
				// an IOException while closing is ignored.
				try {
					if (xmlPath != null) {
						xmlPath.close();
					}
					if (buffStream != null) {
						buffStream.close();
					}
				} catch (IOException e1) {
				}
			}
		}
		// Still null when the file does not exist or could not be opened.
		return petConfig;
	}

	/**
	 * <br>
	 * 功能简述:判断xml文件的合法行（如果读取到的第一个节点属性都没有，则不合法） <br>
	 * 功能详细描述: <br>
	 * 注意:
	 * 
	 * @param parser
	 * @param petConfig
	 * @return
	 */
	private boolean parseExpandPet(XmlPullParser parser, PetConfig petConfig) {
		// Any exception stops the walk and returns false; examples are Integer.valueOf or
		// Float.valueOf on a missing or non-numeric attribute, or a read error. One bad attribute
		// therefore discards the whole config.
		try {
			if (parser != null) {
				int eventType = parser.getEventType();
				// Returns true once END_DOCUMENT is reached, even if no ExpandPet element
				// appeared, so a well-formed file with no known elements yields a config with only
				// its defaults.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT :
							break;

						case XmlPullParser.START_TAG : {
							String nodeName = parser.getName();
							// Element names are matched exactly and case-sensitively, spelling
							// included, so the XML must use these same names.
							if (nodeName.equals("ExpandPet")) {// 根节点
								petConfig.version = parser.getAttributeValue(null, "Version");// 配置文件版本
								petConfig.versionCode = Integer.valueOf(parser.getAttributeValue(null, "VersionCode"));// 配置文件版本代码
							} else if (nodeName.equals("PetLocation")) {

								String xLocation = parser.getAttributeValue(null, "x");
								petConfig.location[0] = Float.valueOf(xLocation);
								String yLocation = parser.getAttributeValue(null, "y");
								petConfig.location[1] = Float.valueOf(yLocation);
							} else if (nodeName.equals("PetAnimaitonNormal")) {
								// parseImageList consumes events up to this element's end tag, so
								// the outer loop resumes after it and never sees the Item
								// children.
								parseImageList(parser, petConfig.normalBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonSick")) {

								parseImageList(parser, petConfig.sickBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonHeavySick")) {

								parseImageList(parser, petConfig.heavySickBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonThink")) {

								parseImageList(parser, petConfig.thinkBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonTouch")) {

								parseImageList(parser, petConfig.touchBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonJump")) {

								parseImageList(parser, petConfig.jumpBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonFeed")) {

								parseImageList(parser, petConfig.feedBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonDrink")) {

								parseImageList(parser, petConfig.drinkBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonCleanBathe")) {

								parseImageList(parser, petConfig.cleanBatheBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonCleanSweep")) {

								parseImageList(parser, petConfig.cleanSweepBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonCleanTowel")) {

								parseImageList(parser, petConfig.cleanTowelBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonTreatPill")) {

								parseImageList(parser, petConfig.treatPillBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonTreatInjection")) {

								parseImageList(parser, petConfig.treatInjectionBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonSleep")) {

								parseImageList(parser, petConfig.sleepBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonDie")) {

								parseImageList(parser, petConfig.dieBitmapPaths);
							} else if (nodeName.equals("PetAnimaitonHand")) {

								parseImageList(parser, petConfig.handBitmapPaths);
							}
						}
							break;
						case XmlPullParser.END_TAG : {

						}
							break;
					}
					// Advances to the next event; the switch ignores any event type that is not a
					// start tag.
					eventType = parser.next();
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * <br>
	 * 功能简述: 保存动画的图片信息 <br>
	 * 功能详细描述: <br>
	 * 注意:
	 * 
	 * @param parser
	 * @param pathList
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private void parseImageList(XmlPullParser parser, ArrayList<String> pathList) throws XmlPullParserException, IOException {
		// The opening name is captured before advancing, because after next() the parser reports
		// the name of the following event.
		String startTageName = parser.getName();
		int tageType = parser.next();

		String nodeName;
		// For <PetAnimaitonSleep><Item imageName="a.png"/><Item
		// imageName="b.png"/></PetAnimaitonSleep> the list gains "a.png" and then "b.png".
		while (XmlPullParser.END_DOCUMENT != tageType) {
			nodeName = parser.getName();
			if (XmlPullParser.END_TAG == tageType) {
				// Returns at the first end tag bearing the opening name, which leaves the outer
				// loop just past this element.
				if (nodeName.equals(startTageName)) {
					return;
				}
			} else if (XmlPullParser.START_TAG == tageType) {
				// Item elements at any depth inside the block are collected; other start tags are
				// skipped.
				if (nodeName.equals("Item")) {
					pathList.add(parser.getAttributeValue(null, "imageName"));
				}
			}

			tageType = parser.next();
		}
	}
}
