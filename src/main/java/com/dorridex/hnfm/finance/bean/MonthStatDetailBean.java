/*
 * Per-month detail result bundling three lists, each created empty so absent data reads as an
 * empty list rather than null.
 */
package com.dorridex.hnfm.finance.bean;

import com.dorridex.hnfm.finance.model.HFDateStatItem;
import com.dorridex.hnfm.finance.model.HFEnterRank;
import com.dorridex.hnfm.finance.model.HFTradeRare;

import java.util.ArrayList;

public class MonthStatDetailBean extends ResultBean {
    public ArrayList<HFDateStatItem> datStatList;
    public ArrayList<HFTradeRare> tradeRareList;
    public ArrayList<HFEnterRank> enterRankList;

    public MonthStatDetailBean(){
        super();
        datStatList = new ArrayList<HFDateStatItem>();
        tradeRareList = new ArrayList<HFTradeRare>();
        enterRankList = new ArrayList<HFEnterRank>();
    }
}
