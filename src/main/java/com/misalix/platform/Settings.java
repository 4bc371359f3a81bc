/*
 * Keeps the player's saved state in a libGDX Preferences store: audio and notification switches,
 * coins, consumable counts, level progress, stars, high scores and one-shot flags. init must run
 * first. It binds the store and copies most values into fields; after that, getters read those
 * fields and setters update a field together with its key. High scores, coin boxes, the endless
 * unlock index, and the tutorial and first-open flags are read straight from the store on each
 * call instead. Writes last only once the store is flushed; some methods flush themselves and
 * others leave it to flush().
 */
package com.misalix.platform;

import com.badlogic.gdx.Preferences;
import com.misalix.stickboy.newworld.Levels;

import java.util.HashMap;
import java.util.Map;

public class Settings
{
    private static final String S_SOUND = "soundOn";
    private static final String S_MUSIC = "musicOn";
    private static final String S_NOTIFICATION = "notificationOn";
    private static final String HAS_RATE = "rat";

    private static final String HIGH_SCORE = "hs";

    /**
     * Per-level keys append the level number, so level 3's stars live under "s3". FIRST_PLAY and
     * FIRST_WIN are used bare for the story-level marks and with an endless level number appended
     * for the endless flags.
     */
    private static final String LV_STAR = "s";
    private static final String FIRST_PLAY = "FP";
    private static final String FIRST_WIN = "FW";
    private static final String LOCKED_LV = "l";
    private static final String COIN_VALUE = "c";
    /**
     * Coin balance reported when no COIN_VALUE entry exists yet.
     */
    private static final long DEFAULT_COIN_VALUE = 500;
    /**
     * Consumable counts are stored under this prefix plus the id, for example "b3" for id 3.
     */
    private static final String TAG_BUF = "b";
    private static final String B_TUTORIAL = "tut";
    private static final String FIRST_OPEN = "FM";
    private static final String AD_FREE = "wtf";
    private final static String SHOPPING = "sh";
    private static final String COIN_BOX = "cb";
    private static final String LIMIT_SALE_TIME = "S";

    private static final String LOCKED_ENDLESS_INDEX = "lei";

    boolean adFree;
    /**
     * In-memory copy of the consumable counts, keyed by ids 0 to 5 and filled by initBuf; addBuf
     * and tryUseBuf update it and the store together.
     */
    Map<Integer, Integer> bufCount;//FIXME flush

    boolean sound_on;
    boolean music_on;
    boolean notification_on;

    boolean has_rate;

    /**
     * Best star count per story level at index lv-1. Only levels below lv_locked are loaded at
     * init; later levels stay 0 until updateLvStar raises them.
     */
    byte[] stars;
    int lv_locked;//[1,1+level_count]
    /**
     * Highest story level for which testAndSetFirstPlay has returned true, or -1 when there is
     * none.
     */
    int first_play_lv;
    /**
     * Highest story level for which testAndSetFirstWon has returned true, or -1 when there is
     * none.
     */
    int first_win;

    /**
     * Flags for the endless levels numbered just past the story levels; each flag stays true until
     * testAndSetFirstPlay consumes it.
     */
    private HashMap<Integer, Boolean> first_play_endless = new HashMap<Integer, Boolean>();
    private HashMap<Integer, Boolean> first_win_endless = new HashMap<Integer, Boolean>();

    long coinValue;

    Preferences db;

    long limitSaleTime;//<0:买过了,>0:出现时间

    public Preferences getPreferences()
    {
        return db;
    }

    /*
    * id:[0,5]个,整数,正数
    * count:1
    * */
    private void initBuf(Preferences db)
    {
        // Loads the six counts for ids 0 to 5, each 0 when its key is absent; the order of the
        // puts does not change the result.
        bufCount = new HashMap<Integer, Integer>(6);

        int count = db.getInteger(TAG_BUF + 0, 0);
        bufCount.put(0, count);

        count = db.getInteger(TAG_BUF + 3, 0);
        bufCount.put(3, count);

        count = db.getInteger(TAG_BUF + 1, 0);
        bufCount.put(1, count);

        count = db.getInteger(TAG_BUF + 2, 0);
        bufCount.put(2, count);

        count = db.getInteger(TAG_BUF + 5, 0);
        bufCount.put(5, count);

        count = db.getInteger(TAG_BUF + 4, 0);
        bufCount.put(4, count);
    }

    /**
     * Restores level progress, with the unlocked level defaulting to 2 and the first-play and
     * first-win marks to -1. Stars are read for levels 1 to lv_locked-1, capped at level_count:
     * with lv_locked 5 and 30 levels, keys s1 to s4 are read.
     */
    private void initLv(Preferences db)
    {
        lv_locked = db.getInteger(LOCKED_LV, 2);

        first_play_lv = db.getInteger(FIRST_PLAY, -1);
        first_win = db.getInteger(FIRST_WIN, -1);
        int count = Levels.level_count();
        stars = new byte[count];

        int tmax = Math.min(count + 1, lv_locked);
        for (int i = 1; i < tmax; i++)
        {
            stars[i - 1] = (byte) db.getInteger(LV_STAR + i, 0);
        }
        // Six endless entries follow the story levels; with 30 story levels they are numbered 31
        // to 36, and each flag defaults to true.
        int index = Levels.level_count() + 1;
        for (int i = 0; i < 6; i++)
        {
            first_play_endless.put(index, db.getBoolean(FIRST_PLAY + index, true));
            first_win_endless.put(index, db.getBoolean(FIRST_WIN + index, true));
            index++;
        }
    }

    /**
     * Adds count to the current amount (a negative count lowers it) and returns the new total; the
     * map and store are written but not flushed here.
     */
    public int addBuf(int id, int count)
    {
        int add = getBufNumber(id);
        add += count;
        bufCount.put(id, add);
        db.putInteger(TAG_BUF + id, add);
        return add;
    }

    /**
     * Adds to the balance and stores it without flushing; returns this so calls can be chained.
     */
    public Settings addCoin(long value)
    {
        coinValue += value;
        db.putLong(COIN_VALUE, coinValue);
        return this;
    }

    /**
     * One-way switch: the first call stores and flushes the flag, and later calls do nothing.
     */
    public void adFree()
    {
        if (!adFree)
        {
            adFree = true;
            db.putBoolean(AD_FREE, true);
            db.flush();
        }
    }

    /**
     * Unlocks the level two numbers past the one given: finish(3) calls updateLockedLv(5), which
     * can only raise lv_locked.
     */
    public void finish(int lv)
    {
        lv++;
        updateLockedLv(lv + 1);
    }

    public void flush()
    {
        db.flush();
    }

    /**
     * Ids that were never loaded or added report 0.
     */
    public int getBufNumber(int id)
    {
        Integer has = bufCount.get(id);
        return has != null ? has : 0;
    }

    public long getCoin()
    {
        return coinValue;
    }

    /**
     * Read from the store on every call under "hs" plus the level, with 0 when absent.
     */
    public long getHighScore(int lv)
    {
        return getPreferences().getLong(HIGH_SCORE + lv, 0);
    }

    public long getLimitSaleTime()
    {
        return limitSaleTime;
    }

    /**
     * Highest endless index recorded by triggerEndless, or 0 before any.
     */
    public int getLockedEndlessIndex()
    {
        return db.getInteger(LOCKED_ENDLESS_INDEX, 0);
    }

    public int getLockedLv()
    {
        return lv_locked;
    }

    /**
     * Levels outside 1 to level_count return 0 rather than indexing the array.
     */
    public int getLvStar(int lv)
    {
        return (lv < 1 || lv > Levels.level_count()) ? 0 : stars[lv - 1];
    }

    /**
     * Sums the in-memory array, so the total covers levels loaded at init plus any later
     * updateLvStar changes.
     */
    public int getTotalStar()
    {
        int star = 0;
        for (byte s : stars)
        {
            star += s;
        }
        return star;
    }

    public boolean hasGuideShopping()
    {
        return db.getBoolean(SHOPPING, false);
    }

    public boolean hasRate()
    {
        return has_rate;
    }

    /**
     * Must be called before any other method, because every other method reads db or the fields
     * loaded here. When no sale time is stored, limitSaleTime starts at the current clock time
     * without being saved.
     */
    public Settings init(Preferences preferences)
    {
        db = preferences;
        sound_on = preferences.getBoolean(S_SOUND, true);
        music_on = preferences.getBoolean(S_MUSIC, true);
        notification_on = preferences.getBoolean(S_NOTIFICATION, true);
        adFree = preferences.getBoolean(AD_FREE, false);
        has_rate = preferences.getBoolean(HAS_RATE, false);
        coinValue = preferences.getLong(COIN_VALUE, DEFAULT_COIN_VALUE);
        limitSaleTime = preferences.getLong(LIMIT_SALE_TIME, System.currentTimeMillis());
        initLv(preferences);
        initBuf(preferences);

        return this;
    }

    private void debugInit()
    {
        lv_locked = 2;
        coinValue = 99000;
    }

    public boolean isAdFree()
    {
        return adFree;
    }

    public boolean isBuyLimitSale()
    {
        return limitSaleTime > 0;
    }

    /**
     * Each box has its own key, "cb" plus its id, and reads as closed until setOpened runs.
     */
    public boolean isCoinBoxOpen(int boxId)
    {
        return db.getBoolean(COIN_BOX + boxId, false);
    }

    public boolean isMusicOn()
    {
        return music_on;
    }

    public boolean isNotificationOn()
    {
        return notification_on;
    }

    public boolean isSoundOn()
    {
        return sound_on;
    }

    /*
    * return the higher of the stored and the new score.*/
    public long pushHighScore(int lv, long new_high_score)
    {
        // Only a strictly higher score is written, and it is flushed at once; an equal or lower
        // score leaves the store untouched.
        long highScore = getHighScore(lv);
        if (highScore < new_high_score)
        {
            getPreferences().putLong(HIGH_SCORE + lv, new_high_score);
            flush();
            highScore = new_high_score;
        }
        return highScore;
    }

    /*买过了*/
    public void setBuyLimitSale()
    {
        // Sets both the field and the stored value to -1 without flushing.
        limitSaleTime = -1;
        db.putLong(LIMIT_SALE_TIME, -1L);
    }

    /**
     * Replaces the balance and flushes, but only when the new value differs from the current one.
     */
    public Settings setCoin(long value)
    {
        if (coinValue != value)
        {
            coinValue = value;
            db.putLong(COIN_VALUE, value);
            db.flush();
        }
        return this;
    }

    /**
     * Returns true only on the call that first sets the flag; later calls return false and write
     * nothing.
     */
    public boolean setGuideShopping()
    {
        boolean result = false;
        if (!hasGuideShopping())
        {
            result = true;
            db.putBoolean(SHOPPING, true);
            db.flush();
        }
        return result;
    }

    /**
     * The store is written only when the value changes and is not flushed here; setNotification
     * and setSound follow the same pattern.
     */
    public void setMusic(boolean on)
    {
        if (music_on != on)
        {
            music_on = on;
            db.putBoolean(S_MUSIC, on);
        }
    }

    public void setNotification(boolean on)
    {
        if (notification_on != on)
        {
            notification_on = on;
            db.putBoolean(S_NOTIFICATION, on);
        }
    }

    /**
     * Marks the box opened and flushes at once; no method here closes it again.
     */
    public void setOpened(int boxId)
    {
        db.putBoolean(COIN_BOX + boxId, true);
        db.flush();
    }

    public void setRate()
    {
        if (!has_rate)
        {
            has_rate = true;
            db.putBoolean(HAS_RATE, has_rate);
            db.flush();
        }
    }

    public void setSound(boolean on)
    {
        if (sound_on != on)
        {
            sound_on = on;
            db.putBoolean(S_SOUND, on);
        }
    }

    /**
     * Returns true at most once per level. An endless level uses its own flag, and an endless
     * number outside the six loaded entries returns false. Story levels use a high-water mark:
     * with first_play_lv at 4, seq 5 returns true and moves the mark to 5, while seq 3 returns
     * false.
     */
    public boolean testAndSetFirstPlay(int seq)
    {
        boolean first = false;
        if (Levels.isEndlessLv(seq))
        {
            Boolean get = first_play_endless.get(seq);
            if (get != null)
            {
                first = get;
                if (get)
                {
                    first_play_endless.put(seq, false);
                    db.putBoolean(FIRST_PLAY + seq, false);
                    db.flush();
                }
            }
        }
        else
        {
            first = seq > first_play_lv;
            if (first)
            {
                first_play_lv = seq;
                db.putInteger(FIRST_PLAY, first_play_lv);
                db.flush();
            }
        }
        return first;
    }

    /**
     * Same scheme as testAndSetFirstPlay, tracked separately for wins under the FIRST_WIN keys.
     */
    public boolean testAndSetFirstWon(int seq)
    {
        boolean first = false;

        if (Levels.isEndlessLv(seq))
        {
            Boolean get = first_win_endless.get(seq);
            if (get != null)
            {
                first = get;
                if (get)
                {
                    first_win_endless.put(seq, false);
                    db.putBoolean(FIRST_WIN + seq, false);
                    db.flush();
                }
            }
        }
        else
        {
            first = seq > first_win;
            if (first)
            {
                first_win = seq;
                db.putInteger(FIRST_WIN, first_win);
                db.flush();
            }
        }
        return first;
    }

    /*return true if triggered successful.*/
    public boolean triggerEndless(int index)
    {
        // The stored index only grows. With 2 stored, an index of 2 or lower returns false, while
        // 3 is written, flushed and returns true.
        if (index <= getLockedEndlessIndex())
        {
            return false;
        }

        db.putInteger(LOCKED_ENDLESS_INDEX, index);
        db.flush();
        return true;
    }

    /*
    * @param reset
    * @return true if first called*/
    public boolean tryFirstOpen(boolean reset)
    {
        // With reset false this only reads the flag; with reset true, the first call that sees
        // true clears it, so every later call returns false.
        boolean first = db.getBoolean(FIRST_OPEN, true);
        if (reset && first)
        {
            db.putBoolean(FIRST_OPEN, false);
            db.flush();
        }
        return first;
    }

    /*
    * @param type
    * @return true if show success.*/
    public boolean tryShowTutorial(int type)
    {
        // Each tutorial type gets its own key built from its name; the first call returns true and
        // clears that key.
        String key = B_TUTORIAL + Levels.levelTypeToName(type);
        boolean success = db.getBoolean(key, true);
        if (success)
        {
            db.putBoolean(key, false);
            flush();
        }
        return success;
    }

    /*
    * @param type
    * @return true if OK*/
    public boolean tryUseBuf(int type)
    {
        // Uses one unit when at least one is held and writes the lower count to the map and store
        // without flushing; a count of 0 returns false and changes nothing.
        boolean success = true;
        int c = getBufNumber(type);
        if (c < 1)
        {
            success = false;
        }
        else
        {
            c -= 1;
            bufCount.put(type, c);
            db.putInteger(TAG_BUF + type, c);
        }
        return success;
    }

    /*lv:[1,level_count]*/
    public int updateLvStar(int lv, int star)
    {
        // Keeps the best result: an equal or lower star leaves the stored value in place and
        // returns it, and an out-of-range level returns 0.
        if (lv < 1 || lv > Levels.level_count())
        {
            return 0;
        }

        if (stars[lv - 1] < star)
        {
            stars[lv - 1] = (byte) star;
            db.putInteger(LV_STAR + lv, star);
        }
        else
        {
            star = stars[lv - 1];
        }

        return star;
    }

    /*
    * lv:[1+]*/
    private int updateLockedLv(int lv)
    {
        // Only raises the unlocked level and returns the resulting value; the store write is not
        // flushed here.
        if (lv_locked < lv)
        {
            lv_locked = lv;
            db.putInteger(LOCKED_LV, lv);
        }
        else
        {
            lv = lv_locked;
        }
        return lv;
    }
}
