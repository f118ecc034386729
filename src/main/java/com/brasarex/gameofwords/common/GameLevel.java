/*
 * Data for one level in the grid: the id passed to MainActivity, the display name, the star
 * rating, and an enabled flag where 1 means playable.
 */
package com.brasarex.gameofwords.common;

public class GameLevel {
    public String _qid;
    public String _levelName;
    public int _rating;
    public int _enabled;

    public GameLevel(String qid, String levelName, int rating, int enabled) {
        _qid = qid;
        _levelName = levelName;
        _rating = rating;
        _enabled = enabled;
    }
}
