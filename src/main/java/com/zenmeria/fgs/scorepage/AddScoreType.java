/*
 * Defines the score-activity type codes as string constants, each a distinct decimal value from
 * "0" to "23". Codes 0 to 14 name games and practices, and 15 to 23 name the share actions that go
 * with several of them.
 */
package com.zenmeria.fgs.scorepage;

public class AddScoreType
{
    /**
     * These codes are Strings, so compare them with equals, not ==. A new constant that reuses an
     * existing value could not be told apart from it.
     */
    public static final String SHARE = "0";
    public static final String AR_PHOTO = "1";
    public static final String QUESTION = "2";

    public static final String AR_TRACKER = "3";
    public static final String BALLOON = "4";
    public static final String AR_RUN = "5";


    public static final String ND_BLESSING = "6";

    public static final String POUR_WATER = "7";
    public static final String PART = "8";
    public static final String BELL_AR_PHOTO = "9";

    public static final String COUPLET = "10";
    public static final String CATCH = "11";
    public static final String AR_SHAMI_PHOTO = "12"; //沙米祈福
    public static final String PRACTICE = "13"; //经文练习
    public static final String STAMP = "14"; //盖印集章

    // for share
    public static final String AR_PHOTO_SHARE = "15";
    public static final String ND_BLESSING_SHARE = "16";
    public static final String POUR_WATER_SHARE = "17";
    public static final String COUPLET_SHARE = "18";
    public static final String SCENIC_CARD_SHARE = "19";
    public static final String TOUR_SHARE = "20";
    public static final String BLESSING_SHARE = "21";
    public static final String HONEYDEW_SHARE = "22";
    public static final String SITTING_PRAY_SHARE = "23";


}
