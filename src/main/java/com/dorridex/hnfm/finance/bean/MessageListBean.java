/*
 * Paged message result: an empty list is created up front, and count is left at its default of
 * zero.
 */
package com.dorridex.hnfm.finance.bean;

import com.dorridex.hnfm.finance.model.HFMessage;

import java.util.ArrayList;

public class MessageListBean extends ResultBean {
    public ArrayList<HFMessage> list;
    public int count;

    public MessageListBean(){
        super();
        list = new ArrayList<HFMessage>();
    }
}
