package com.brasarex.gameofwords.common;

/**
 * Holds the game-wide settings: lifeline point costs and type ids, bonuses, level thresholds,
 * intent extra keys and the mask letter. The fields are static but not final, so they can be
 * changed at runtime.
 */
public class Constants {
    //configurable constants for game
    public static int minWordToUnlockLetter = 6;
    public static int pointsForShowWord = 3;
    public static int pointsForBonusLetter = 10;
    public static int pointsForUnlockLetter = 5;
    public static int pointsForShowOnce = 15;

    public static int LifeLineUnlockLetter = 1;
    public static int LifeLineShowWord = 2;
    public static int LifeLineBonusLetter = 3;
    public static int LifeLineShowOnce = 4;

    public static int JoinBonus = 50;
    public static int DailyBonusPercent = 5;
    public static int AdRewardPoints = 10;
    public static int LevelEnableCount = 8;
    public static int LevelShowWordCount = 5;
    /**
     * StartActivity shows the rate dialog when the stored visit counter equals this value.
     */
    public static int PromptRateMeAfter = 9;

    /**
     * This extra carries a level's _qid to MainActivity.
     */
    public static String ExtraLevel = "level";

    public static String ExtraLevelName = "level_name";

    public static String MaskLetter = "-";
}
