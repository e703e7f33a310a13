/*
 * Common base for the response beans, holding the status code, message, secret and success flag,
 * with defaults set before any response is applied.
 */
package com.dorridex.hnfm.finance.bean;

public class ResultBean {
    /**
     * The success and not-logged-in codes are strings, so compare them to code with equals rather
     * than ==.
     */
    public static final String CODE_SUCCESS = "1";
    public static final String CODE_NOT_LOGIN = "200";
    public String code;
    public String msg;
    public String secret;
    /**
     * success is not set in the constructor and so starts false.
     */
    public boolean success;

    public ResultBean(){
        code = "";
        // msg starts as a fixed error text, so a bean that no response ever fills still reports an
        // error.
        msg = "数据错误";
        secret = "";
    }
}
