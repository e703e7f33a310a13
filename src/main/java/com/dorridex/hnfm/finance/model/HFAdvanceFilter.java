/*
 * Search criteria for filtered balance and record queries; every field starts as "" so an unused
 * criterion becomes an empty query parameter in RequestArgument rather than the text null.
 */
package com.dorridex.hnfm.finance.model;

public class HFAdvanceFilter {
    /**
     * Only ename is URL-encoded by RequestArgument; the other fields go into the query as they
     * are, so they must hold no '&', '=' or spaces.
     */
    public String ename;
    public String smoney;
    public String emoney;
    /**
     * type is sent as tradetype by getBalanceByFilter but as type by the filtered
     * getTaxRecordList.
     */
    public String type;
    public String num;
    public String checkState;
    public String ctyId;

    public HFAdvanceFilter(){
        ename = "";
        smoney = "";
        emoney = "";
        type = "";
        num = "";
        checkState = "";
        ctyId = "";
    }
}
