/*
 * Callback that ScheduleAction calls each tick with the prior call count; returning true ends the
 * schedule.
 */
package com.misalix.common.action;

public interface ScheduleUnit {
    /** count是当前的调度次数，返回true表示结束调度 **/
    boolean schedule(int count);
}
