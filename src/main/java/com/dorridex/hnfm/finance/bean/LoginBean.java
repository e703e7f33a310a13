/*
 * Login result wrapper whose HFUser content is created up front, so it can be read before any
 * response fills it.
 */
package com.dorridex.hnfm.finance.bean;

import com.dorridex.hnfm.finance.model.HFUser;

public class LoginBean extends ResultBean{
    public HFUser content;

    public LoginBean(){
        super();
        content = new HFUser();
    }
}
