/*
 * A plain message record whose getTimeString renders the creation time in milliseconds as
 * minutes-precision text, using the default time zone.
 */
package com.dorridex.hnfm.finance.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HFMessage {
    public String id;
    public String content;
    public int readType;    //0未读，其它已读
    public long time;       //创建时间（毫秒）

    public HFMessage(){
        id = "";
        content = "";
    }

    //格式化时间，如 2018-01-01 12:00
    public String getTimeString(){
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
