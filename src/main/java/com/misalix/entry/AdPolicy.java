/*
 * Ad policy contract; the nested AdFree variant reports unlimited free time and ignores
 * interrupts.
 */
package com.misalix.entry;

public interface AdPolicy {
    long getMaxFreeTime();
    void addInterrupt();

    public class AdFree implements AdPolicy{
        @Override
        public long getMaxFreeTime() {
            return Long.MAX_VALUE;
        }

        @Override
        public void addInterrupt() {

        }
    }
}
