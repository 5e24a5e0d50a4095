package com.tortetix.firebasesdk.statistic;

/**
 * Base of the push SDK's statistic uploaders (protocols 27 and 28).
 */
public class StatisticBase {
}
