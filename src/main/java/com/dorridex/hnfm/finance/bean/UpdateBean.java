/*
 * Version-check result whose HFUpdate content is created at construction.
 */
package com.dorridex.hnfm.finance.bean;

import com.dorridex.hnfm.finance.model.HFUpdate;

public class UpdateBean extends ResultBean{
    public HFUpdate content;

    public UpdateBean(){
        super();
        content = new HFUpdate();
    }
}
