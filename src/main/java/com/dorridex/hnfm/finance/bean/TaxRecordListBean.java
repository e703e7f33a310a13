/*
 * Paged tax record result holding the rows list and two counters, all set to empty or zero before
 * any response.
 */
package com.dorridex.hnfm.finance.bean;

import com.dorridex.hnfm.finance.model.HFTaxRecord;

import java.util.ArrayList;

public class TaxRecordListBean extends ResultBean {
    public ArrayList<HFTaxRecord> list;
    public int count;
    /**
     * Kept apart from count; nothing here derives either counter from the list.
     */
    public int noCheckCount;

    public TaxRecordListBean(){
        super();

        list = new ArrayList<HFTaxRecord>();
        count = 0;
        noCheckCount = 0;
    }
}
