/*
 * Date range chosen for a query; startDate and endDate go unencoded into RequestArgument's stime
 * and etime, and dateIndex starts at 0.
 */
package com.dorridex.hnfm.finance.model;

public class HFDatePeriod {
    public String showName;
    public String startDate;
    public String endDate;
    public int dateIndex;

    public HFDatePeriod(){
        showName = "";
        startDate = "";
        endDate = "";
        dateIndex = 0;
    }
}
