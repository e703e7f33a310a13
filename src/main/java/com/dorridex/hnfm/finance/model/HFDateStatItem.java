/*
 * Amount for one date; money is left at the default 0.0.
 */
package com.dorridex.hnfm.finance.model;

public class HFDateStatItem {
    public String date;
    public double money;

    public HFDateStatItem(){
        date = "";
    }
}
