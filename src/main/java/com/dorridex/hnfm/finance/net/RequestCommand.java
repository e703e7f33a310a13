package com.dorridex.hnfm.finance.net;

/**
 * Byte codes naming each network request. Every constant has a field of the same name in
 * RequestURL, and all values are distinct, so each code selects one request unambiguously.
 */
public interface RequestCommand {
    //网络请求命令
    public static final byte BACK_DATA = 0x07;
    public static final byte BALANCE = 0x0a;
    public static final byte LOGIN = 0x01;
    public static final byte MESSAGE_CONTENT = 0x2a;
    public static final byte MESSAGE_LIST = 0x28;
    public static final byte MESSAGE_READED = 0x2c;
    public static final byte MODIFY_PASSWORD = 0x66;
    public static final byte MONTH_STAT = 0x1e;
    public static final byte MONTH_STAT_DETAIL = 0x20;
    public static final byte SEND_SMS_CODE = 0x3;
    public static final byte SMS_CODE_LOGIN = 0x05;
    public static final byte TAX_RECORD_CHECK = 0x18;
    public static final byte TAX_RECORD_CONTENT = 0x16;
    public static final byte TAX_RECORD_LIST = 0x14;
    public static final byte TRANS_TYPE_LIST = 0x64;
    public static final byte UPDATE = 0x68;
}
