/*
 * Value object holding an EventType plus two ints and a string, readable only through getters.
 * Every shorter constructor delegates to the four-argument one and fills the unset ints with 0 and
 * the unset string with an empty string.
 */
package com.zenlevio.ivd.component;

public class MessageEvent {
    /**
     * The class gives no meaning to the values; a receiver decides how to read the ints and the
     * string from this type.
     */
    public enum EventType {
        NONE, DEFAULT, PAY_CANCEL, PAY_SUCCESS, PAY_FAILED, PAY_BACK_CANCEL,
        PROGRESS, FINISH, SHOW, GET_TITLE, RETURN_TITLE, TI_XIAN_CHENG_GONG;
    }
    private EventType mEventType;
    private int mValueInt;
    private int mValueInt1;
    private String mValueStr;
    
    public EventType getEventType() {
        return mEventType;
    }
    
    public int getValueInt() {
        return mValueInt;
    }
    
    public int getValueInt1() {
        return mValueInt1;
    }
    
    public String getValueStr() {
        return mValueStr;
    }
    
    public MessageEvent(EventType eventType) {
        // The ints default to 0 and the string to empty, so getValueStr does not return null for
        // an event built this way.
        this(eventType, "");
    }
    
    public MessageEvent(EventType eventType, int valueInt) {
        this(eventType, valueInt, 0, "");
    }
    
    public MessageEvent(EventType eventType, int valueInt, int valueInt1){
        this(eventType, valueInt, valueInt1, "");
    }
    
    public MessageEvent(EventType eventType, String valueStr) {
        this(eventType, 0, 0, valueStr);
    }
    
    public MessageEvent(EventType eventType, int valueInt, String valueStr) {
        this(eventType, valueInt, 0, valueStr);
    }
    
    public MessageEvent(EventType eventType, int valueInt, int valueInt1, String valueStr) {
        this.mEventType = eventType;
        this.mValueInt = valueInt;
        this.mValueInt1 = valueInt1;
        this.mValueStr = valueStr;
    }
    
    /**
     * Example: new MessageEvent(EventType.PROGRESS, 40) prints as EventType:PROGRESS, valueInt:40,
     * valueInt1:0, valueStr: and a null eventType would throw here through name().
     */
    public String toString() {
        return "EventType:" + mEventType.name() + ", valueInt:" + mValueInt + ", valueInt1:" + mValueInt1 + ", valueStr:" + mValueStr;
    }
}
