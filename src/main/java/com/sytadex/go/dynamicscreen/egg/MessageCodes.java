/*
 * Holds four public constant arrays that sort integer message codes into groups; it has no
 * behaviour, so any meaning of a group comes from the code that reads it.
 */
package com.sytadex.go.dynamicscreen.egg;

public class MessageCodes {
	public static final int GROUP_1_IDS[] = {
			30001,
			30002,
			30013,
			30014,
			30015,
			30016,
			30017,

			30029,
			30030,
			30031,
			30032
	};

	public static final int GROUP_2_IDS[] = { 30003,
			30004, 30018 };

	public static final int GROUP_3_IDS[] = {
			30005,
			30006,

			30033,
			30034
	};

	public static final int GROUP_4_IDS[] = {

			30020,
			30021,

			30022,
			30023,

			30024,
			30025,

			30026,
			30027,
			30028,

			30037,
			30038,
			30039 };
}
