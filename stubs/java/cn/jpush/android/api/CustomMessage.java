package cn.jpush.android.api;

/**
 * Stand-in for JPush's CustomMessage (the JPush push service can't be had here).
 */
public class CustomMessage {
    public String message;
}
