/*
 * Share of a named type with its amount; rate and type start as empty strings and money defaults
 * to 0.0.
 */
package com.dorridex.hnfm.finance.model;

public class HFTradeRare {
    public String rate;
    public String type;
    public double money;

    public HFTradeRare(){
        rate = "";
        type = "";
    }
}
