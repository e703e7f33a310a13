/*
 * Area id and name pair; HFTaxRecord holds one and HFUser keeps a list of them.
 */
package com.dorridex.hnfm.finance.model;

public class HFArea {
    public String id;
    public String name;

    public HFArea(){
        id = "";
        name = "";
    }
}
