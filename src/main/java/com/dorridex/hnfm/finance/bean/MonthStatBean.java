/*
 * Monthly statistics result holding HFMonthStatItem rows in a list the constructor creates empty.
 */
package com.dorridex.hnfm.finance.bean;

import com.dorridex.hnfm.finance.model.HFMonthStatItem;

import java.util.ArrayList;

public class MonthStatBean extends ResultBean{
    public ArrayList<HFMonthStatItem> list;

    public MonthStatBean(){
        super();
        list = new ArrayList<HFMonthStatItem>();
    }
}
