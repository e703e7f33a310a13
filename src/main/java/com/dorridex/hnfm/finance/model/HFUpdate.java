/*
 * Version-check data: update and fupdate are ints left at 0, and the strings start empty.
 */
package com.dorridex.hnfm.finance.model;

public class HFUpdate {
    public int update;
    public String url;
    public String version;
    public String content;
    public int fupdate;

    public HFUpdate(){
        version = "";
        url = "";
        content = "";
    }
}
