/*
 * Status codes for thread and Handler messages: general results sit in the 1000 range, message
 * events in the 6000 range, and ERROR is -1. Each of the seventeen values is distinct, so a
 * handler can switch on them without overlap.
 */
package com.zenlevio.ivd.android;

/**
 * 说明 所有线程的状态码。
 */
public class ThreadState {

    // 通用
    public static final int SUCCESS = 1000;
    /**
     * Although declared short, this value belongs to the same 6000-range sequence as the Handler
     * codes below, falling between PROGRESSION_UPDATE and REFERSH.
     */
    public static final short FAILED = 6004;
    public static final int START = 1003;
    public static final int CAR_SUCCESS = 1004;
    public static final int PHOTO_SUCCESS = 1005;
    public static final short ERROR = -1;


    public static final short DIALOG_DISMISS = 6007; // dialog dismiss

    // handler消息处理
    public static final short OUT_OF_MEMORY = 6000; // 内存溢出
    public static final short STARTED = 6001; // 线程已启动
    public static final short FINISHED = 6002; // 线程已结束
    public static final short PROGRESSION_UPDATE = 6003; // 有进度

    public static final short REFERSH = 6005; // 刷新
    public static final short TIME_OUT = 6006; // dialog timer out
    public static final int LOGIN_SUCCESS = 1007; // 登录成功

    public static final short BREAK = 6008; // 中断请求
    public static final short NULL = 6009; // 没有操作
    public static final short NET_ERROR = 6010; // 网络中断
}
