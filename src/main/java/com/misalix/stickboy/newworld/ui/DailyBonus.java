/*
 * Static helpers that turn second-based timestamps from a BonusIntf into day numbers by integer
 * division by 86400. getBonusIndex keeps the stored count when the last claim fell on the same day
 * or the day before, and resets it to 0 otherwise. isClaimedToday checks only for the same day.
 */
package com.misalix.stickboy.newworld.ui;

/**
 * 每日奖励：根据上次领奖时间和当前时间计算奖励状态。
 */
public class DailyBonus {

    /**
     * 24小时，单位：秒
     */
    static final long DAY_SECONDS = 24 * 3600L;

    /**
     * 返回当前时刻应当获得的奖励级的索引。
     * 距上次领奖超过一天时重置为0。
     */
    public static int getBonusIndex(BonusIntf settings) {
        long last_time = settings.getLastBonusTime();
        long this_time = settings.getCurrentTime();

        int r = settings.getBonusCountDay();
        // A negative last time or a non-positive current time skips the check and returns the
        // stored count. Example: a last time of 90000 is day 1 and a current time of 260000 is day
        // 3, so the count resets to 0.
        if( last_time >= 0 && this_time > 0 ) {
            System.out.printf("last time=%d, this = %d\n", last_time, this_time);

            // 将 时间戳 转换为 日期单位
            long last_day = last_time / DAY_SECONDS;
            long this_day = this_time / DAY_SECONDS;
            if(last_day == this_day || last_day+1 == this_day) {
                // 同一天或相邻的一天，保持不变
            } else {
                // 间隔两天以上，重置
                r = 0;
            }
        }
        return r;
    }

    /**
     * 今天已经领取
     */
    public static boolean isClaimedToday(BonusIntf intf) {
        long last_time = intf.getLastBonusTime();
        // A last time of 0 or less counts as never claimed.
        boolean is_today = last_time > 0;
        if(is_today) {
            long this_time = intf.getCurrentTime();
            long this_day = this_time / DAY_SECONDS;
            long last_day = last_time / DAY_SECONDS;
            is_today = last_day == this_day;
        }
        return is_today;
    }

    public static boolean shouldShowBonus(BonusIntf intf) {
        return false;
    }

    /**
     * 提供领奖所需数据的接口。
     */
    public static interface BonusIntf {

        int getPeriodDay();
        long getLastBonusTime();
        int getBonusCountDay();
        /**
         * 回调，表示领取一个奖励。
         *
         * @param currentTime
         */
        void onClaimBonus(long currentTime);

        /**
         * 当前时间，单位：秒
         * @return
         */
        long getCurrentTime();
    }
}
