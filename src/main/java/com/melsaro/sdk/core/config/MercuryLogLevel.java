/*
 * Log levels with a public integer value, from -1 for CUSTOM through 10 for MAX.
 */
package com.melsaro.sdk.core.config;

/**
 * Mercury SDK 的日志等级
 */
public enum MercuryLogLevel {

    CUSTOM(-1),
    NONE(0),
    DEFAULT(1),
    SIMPLE(2),
    HIGH(3),
    MAX(10);

    public int level;

    MercuryLogLevel(int level) {
        this.level = level;
    }

}
