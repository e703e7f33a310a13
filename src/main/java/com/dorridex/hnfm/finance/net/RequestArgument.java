/*
 * Builds the query string for each server request, each starting with '?' and joining fixed
 * parameters with values from the user, filter and record models. The session id or the user id
 * identifies the caller. Only names, the device model and DES-encoded passwords pass through
 * encodeContent, and other values are concatenated raw. Model fields left at their "" defaults
 * produce empty parameters such as "&smoney=".
 */
package com.dorridex.hnfm.finance.net;

import android.os.Build;

import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.model.HFAdvanceFilter;
import com.dorridex.hnfm.finance.model.HFDatePeriod;
import com.dorridex.hnfm.finance.model.HFTaxRecord;
import com.dorridex.hnfm.finance.model.HFUser;
import com.dorridex.utils.DesUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestArgument {

    /**
     * URL-encodes as UTF-8, turning for example "a b&c" into "a+b%26c"; if encoding throws, "" is
     * returned so the parameter is sent empty instead of failing the request.
     */
    private static String encodeContent(String content){
        try {
            return URLEncoder.encode(content,"utf-8");
        } catch (Exception e){

        }
        return "";
    }

    public static String getLogin(HFUser user,int loginType){
        // Manufacturer and model are joined with no separator before encoding.
        String deviceModel = encodeContent(Build.MANUFACTURER + Build.MODEL);

        // The password is DES-encoded with the key string and then URL-encoded because the result
        // goes into the URL; ctype and location are fixed values.
        return "?username=" + encodeContent(user.username) +
                "&password=" + encodeContent(DesUtils.encode("DES_KEY_PLACEHOLDER",user.password)) +
                "&ctype=1" +
                "&dtype=" + deviceModel + "&loginType=" + loginType + "&location=0.0,0.0";
    }

    public static String getSendSMSCode(String username){
        return "?p=" + encodeContent(username) + "&type=1";
    }

    public static String getSMSCodeLogin(HFUser user){

        String deviceModel = encodeContent(Build.MANUFACTURER + Build.MODEL);

        // The SMS code is not encoded, and location is sent with an empty value.
        return "?p=" + encodeContent(user.username) +
                "&code=" + user.smsCode +
                "&ctype=1" +
                "&dtype=" + deviceModel + "&location=";
    }

    /**
     * Uses user.id rather than the session id; the token is sent unencoded as deviceNo.
     */
    public static String getBackData(HFUser user,String token){
        return "?userId=" + user.id +
                "&appType=1" +
                "&deviceNo=" + token + "&deviceOs=0";
    }

    /**
     * Start and end times are sent unencoded, so they must already be URL-safe.
     */
    public static String getBalance(HFUser user,String startTime,String endTime){
        return "?sessionid=" + user.sessionId +
                "&type=012" +
                "&stime=" + startTime +
                "&etime=" + endTime;
    }

    /**
     * Same base parameters as getBalance plus the filter fields, with the filter's type sent as
     * tradetype.
     */
    public static String getBalanceByFilter(HFUser user,String startTime,String endTime,HFAdvanceFilter filter){
        return "?sessionid=" + user.sessionId +
                "&type=012" +
                "&stime=" + startTime +
                "&etime=" + endTime +
                "&ename=" + encodeContent(filter.ename) +
                "&smoney=" + filter.smoney +
                "&emoney=" + filter.emoney +
                "&tradetype=" + filter.type +
                "&num=" + filter.num +
                "&ctyid=" + filter.ctyId +
                "&checkstate=" + filter.checkState;
    }

    /**
     * Queries only the current day: today's date, formatted as yyyy-MM-dd in the default time
     * zone, is both start and end, and the page size is fixed at 10.
     */
    public static String getTaxRecordList(HFUser user,int pageIndex){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(new Date());
        return "?sessionid=" + user.sessionId +
                "&stime=" + date +
                "&etime=" + date +
                "&pageIndex=" + pageIndex + "&pageSize=10";
    }

    /**
     * Period bounds come from datePeriod, the filter's type goes out as type, and the page size is
     * fixed at 10 as in the other overload.
     */
    public static String getTaxRecordList(HFUser user,HFDatePeriod datePeriod,HFAdvanceFilter filter,int pageIndex){
        return "?sessionid=" + user.sessionId +
                "&stime=" + datePeriod.startDate +
                "&etime=" + datePeriod.endDate +
                "&ename=" + encodeContent(filter.ename) +
                "&smoney=" + filter.smoney +
                "&emoney=" + filter.emoney +
                "&type=" + filter.type +
                "&num=" + filter.num +
                "&checkstate=" + filter.checkState +
                "&ctyid=" + filter.ctyId +
                "&pageIndex=" + pageIndex + "&pageSize=10";
    }

    /**
     * Identifies the record by id plus its dataType and yields the same string as
     * getTaxRecordCheck.
     */
    public static String getTaxRecordContent(HFUser user,HFTaxRecord taxRecord){
        return "?sessionid=" + user.sessionId +
                "&id=" + taxRecord.id +
                "&type=" + taxRecord.dataType;
    }

    /**
     * Same parameters as getTaxRecordContent; the two requests differ only in their RequestURL
     * endpoint.
     */
    public static String getTaxRecordCheck(HFUser user,HFTaxRecord taxRecord){
        return "?sessionid=" + user.sessionId +
                "&id=" + taxRecord.id +
                "&type=" + taxRecord.dataType;
    }

    /**
     * ctyId is passed unencoded.
     */
    public static String getMonthStat(HFUser user,String ctyId){
        return "?sessionid=" + user.sessionId +
                "&ctyid=" + ctyId;
    }

    /**
     * date goes out unencoded as the month parameter.
     */
    public static String getMonthStatDetail(HFUser user,String date,String ctyId){
        return "?sessionid=" + user.sessionId +
                "&month=" + date +
                "&ctyid=" + ctyId;
    }

    /**
     * Identified by user.id rather than the session id. MESSAGE_LIST and MESSAGE_CONTENT share one
     * endpoint in RequestURL, so reqType=2 is what marks this as the list request.
     */
    public static String getMessageList(HFUser user,int pageIndex){
        return "?userId=" + user.id +
                "&appType=1" +
                "&reqType=2" +
                "&pageIndex=" + pageIndex + "&pageSize=10";
    }

    /**
     * reqType=1 selects a single message on the endpoint shared with the list request.
     */
    public static String getMessageContent(HFUser user,String msgId){
        return "?sessionid=" + user.sessionId +
                "&appType=1" +
                "&reqType=1" +
                "&msgId=" + msgId;
    }

    /**
     * msgId is sent as the id parameter.
     */
    public static String getMessageReaded(HFUser user,String msgId){
        return "?sessionid=" + user.sessionId +
                "&id=" + msgId;
    }

    /**
     * Only the session id is sent.
     */
    public static String getTransTypeList(HFUser user){
        return "?sessionid=" + user.sessionId;
    }

    /**
     * Both passwords get the same DES-then-URL encoding as the login password.
     */
    public static String getModifyPassword(HFUser user,String oldPassword,String newPassword){
        return "?sessionid=" + user.sessionId +
                "&opwd=" + encodeContent(DesUtils.encode("DES_KEY_PLACEHOLDER",oldPassword)) +
                "&npwd=" + encodeContent(DesUtils.encode("DES_KEY_PLACEHOLDER",newPassword));
    }

    /**
     * Sends HFApplication.APPVER as v with a fixed apptype and needs no user.
     */
    public static String getUpdate(){
        return "?v=" + HFApplication.APPVER + "&apptype=1";
    }
}
