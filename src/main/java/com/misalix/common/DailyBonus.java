/*
 * Contract for a daily reward: implementors report network state, period, count and last claim
 * time, and grant or save claims; the nested helper compares server and claim days.
 */
package com.misalix.common;

import com.misalix.platform.PlatformDC;

public interface DailyBonus {
	
	public static class DailyBonusUtil {
		
		/**
		 * Days are whole multiples of 86400 seconds, so times 86399 and 86400 fall on different
		 * days; a claim time <= 0 counts as never claimed.
		 */
		static boolean isClaimedToday(DailyBonus db, long serverTime) {
			PlatformDC pdc = PlatformDC.get();
			long claim_time = db.getLastBonusTime();
			if (claim_time > 0) {
				// 领取过
				// 86400 seconds per day
				if (serverTime / 86400L == claim_time / 86400L) {
					// 领取发生在今天。
					return true;
				}
			}
			return false;
		}
		
		static void onclick(DailyBonus db, int msg) {
			if (!db.isNetOpen()) {
				db.showOfflineLayer();
				return;
			}
			
			PlatformDC pdc = PlatformDC.get();
			long serverTime = pdc.getStartServerTime();
			
			if (isClaimedToday(db, serverTime)) {
				return;
			}
		}
	}
	
	public boolean isNetOpen();
	
	public void showOfflineLayer();
	
	public int getPeriodDays();
	
	public int getBonusCount();
	
	public void addAward(int day);
	
	public void onClaim();
	
	public long getLastBonusTime();
	
	public void save(long bonustime, int lastday);
}
