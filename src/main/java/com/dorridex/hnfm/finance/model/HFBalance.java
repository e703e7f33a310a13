/*
 * Balance figures and their date held as strings, all starting empty rather than null.
 */
package com.dorridex.hnfm.finance.model;

public class HFBalance {
    public String date;
    public String balance;
    public String income;
    public String outcome;

    public HFBalance(){
        date = "";
        balance = "";
        income = "";
        outcome = "";
    }
}
