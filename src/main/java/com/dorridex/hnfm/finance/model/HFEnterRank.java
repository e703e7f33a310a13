/*
 * Named amount entry; name starts as "" and money defaults to 0.0.
 */
package com.dorridex.hnfm.finance.model;

public class HFEnterRank {
    public String name;
    public double money;

    public HFEnterRank(){
        name = "";
    }
}
