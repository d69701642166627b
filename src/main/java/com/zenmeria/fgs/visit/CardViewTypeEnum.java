/*
 * Defines the integer view types that tell the RecyclerView which kind of card each item is.
 */
package com.zenmeria.fgs.visit;

/**
 * Integer constants for the RecyclerView card types.
 */

public class CardViewTypeEnum {
	public static final int PHOTO_ALBUM = 1;
	public static final int NEARBY = 2;
	public static final int WEB_URL = 3;
	public static final int PANORAMA = 4;
	public static final int SERVICE_ITEM = 5;
	public static final int GAME = 6;
	public static final int AR_TOUR = 7;
	public static final int ATTENTION = 8;
	public static final int GAME_QUESTION = 9;
	/**
	 * FOOT and BUTTON sit at the top of the int range, well apart from the numbered card types 1
	 * to 9.
	 */
	public static final int FOOT=Integer.MAX_VALUE-1;
	public static final int BUTTON=Integer.MAX_VALUE;

}
