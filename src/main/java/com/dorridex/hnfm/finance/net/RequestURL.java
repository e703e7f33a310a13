/*
 * Server endpoint addresses are built once when the class initialises. The host and port can be
 * overridden with the hnfm.server and hnfm.port system properties, and the port defaults to 8149.
 */
package com.dorridex.hnfm.finance.net;

public class RequestURL {
    /**
     * PORT and SERVER must stay declared above HTTP_SERVER, because static initialisers run in
     * source order and HTTP_SERVER reads both.
     */
    public static String PORT = System.getProperty("hnfm.port", "8149");
    public static String SERVER = System.getProperty("hnfm.server", "203.0.113.10");

    /**
     * The fields are not final, but reassigning SERVER or PORT later does not update HTTP_SERVER
     * or any endpoint, since each string is concatenated only once when the class loads.
     */
    public static String HTTP_SERVER = "http://" + SERVER + ":" + PORT;

    public static String LOGIN = HTTP_SERVER + "/kyt/app/finance/login.action";
    public static String SEND_SMS_CODE = HTTP_SERVER + "/kyt/common/sendSmsCode.action";
    public static String SMS_CODE_LOGIN = HTTP_SERVER + "/kyt/app/finance/codeLogin.action";
    public static String BACK_DATA = HTTP_SERVER + "/kyt/common/backDataMsg.action";
    public static String BALANCE = HTTP_SERVER + "/kyt/app/finance/balance.action";
    public static String TAX_RECORD_LIST = HTTP_SERVER + "/kyt/app/finance/page.action";
    public static String TAX_RECORD_CONTENT = HTTP_SERVER + "/kyt/app/finance/detail.action";
    public static String TAX_RECORD_CHECK = HTTP_SERVER + "/kyt/app/finance/check.action";
    public static String MONTH_STAT = HTTP_SERVER + "/kyt/app/finance/monthStat.action";
    public static String MONTH_STAT_DETAIL = HTTP_SERVER + "/kyt/app/finance/statByMonth.action";
    public static String MESSAGE_LIST = HTTP_SERVER + "/kyt/common/getPushMsgList.action";
    /**
     * Same path as MESSAGE_LIST; RequestArgument tells the two apart with reqType 1 or 2.
     */
    public static String MESSAGE_CONTENT = HTTP_SERVER + "/kyt/common/getPushMsgList.action";
    public static String MESSAGE_READED = HTTP_SERVER + "/kyt/common/editReadState.action";
    public static String TRANS_TYPE_LIST = HTTP_SERVER + "/kyt/app/finance/getTradeType.action";
    public static String UPDATE = HTTP_SERVER + "/kyt/common/version.action";
    public static String MODIFY_PASSWORD = HTTP_SERVER + "/kyt/app/finance/updatePwd.action";
}
