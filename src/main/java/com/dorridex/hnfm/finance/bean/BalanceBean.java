/*
 * Result wrapper carrying one HFBalance, created empty so content is never null after
 * construction.
 */
package com.dorridex.hnfm.finance.bean;

import com.dorridex.hnfm.finance.model.HFBalance;

public class BalanceBean extends ResultBean {
    public HFBalance content;

    public BalanceBean(){
        super();

        content = new HFBalance();
    }
}
