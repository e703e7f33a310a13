/*
 * One month's income and outcome totals with an int time, all starting at zero.
 */
package com.dorridex.hnfm.finance.model;

public class HFMonthStatItem {
    public double income;
    public double outcome;
    public int time;

    public HFMonthStatItem(){
        income = 0;
        outcome = 0;
        time = 0;
    }
}
