package com.zenbevio.ads;

/**
 * The wall clock in whole seconds, the unit of Ads' banner, video and splash gaps.
 */
public class SecondsClock {

    public static long currentSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
