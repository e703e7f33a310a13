/*
 * Single tax record result; the HFTaxRecord content is created at construction so it is never
 * null.
 */
package com.dorridex.hnfm.finance.bean;

import com.dorridex.hnfm.finance.model.HFTaxRecord;

public class TaxRecordContentBean extends ResultBean {
    public HFTaxRecord content;

    public TaxRecordContentBean(){
        super();

        content = new HFTaxRecord();
    }
}
