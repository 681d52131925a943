package com.naver.plug.cafe.alarm;

/**
 * A live-alarm message; timestamp is its time in epoch milliseconds, as text.
 */
public class LiveAlarmMessage {
    public String timestamp;
}
