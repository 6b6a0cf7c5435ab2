/*
 * Maps each event type to the integer code stored in the event_type column.
 */
package com.ixvirio.EvalContentProvider;

public enum EvalMsgType {
    EVAL_TYPE_UNKNOWN(-1),
    EVAL_TYPE_DECISION(0),
    EVAL_TYPE_SYSTEM_CHANGE(1),
    EVAL_TYPE_WIFI_STATS(2),
    EVAL_TYPE_MOBILE_STATS(3);

    int value;

    EvalMsgType(int value) {
        this.value = value;
    }

    /**
     * Scans every constant in turn. An unmatched code such as 7 gives null, not EVAL_TYPE_UNKNOWN.
     */
    public static EvalMsgType fromValue(int value) {
        for (EvalMsgType type : EvalMsgType.values()) {
            if (type.value == value)
                return type;
        }
        return null;
    }
    public int getValue() { return value; }

};
