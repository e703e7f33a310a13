/*
 * Result holding the HFTransType entries that HFTaxRecord.getPayTypeString searches to label a pay
 * type code.
 */
package com.dorridex.hnfm.finance.bean;

import com.dorridex.hnfm.finance.model.HFTransType;

import java.util.ArrayList;

public class TransTypeListBean extends ResultBean{
    public ArrayList<HFTransType> list;

    public TransTypeListBean(){
        super();
        list = new ArrayList<HFTransType>();
    }
}
