/*
 * One payment or receipt record, with string codes for its direction and pay type and a lookup
 * that turns the pay type code into display text using a list of HFTransType entries. Every String
 * field starts as "" and area as a new HFArea, so RequestArgument can put id and dataType into
 * queries without producing the text null. checkState is an int and starts at 0.
 */
package com.dorridex.hnfm.finance.model;

import java.util.ArrayList;

public class HFTaxRecord {
    /**
     * Expected values of sign; being strings, compare them with equals.
     */
    public static final String SIGN_INCOME = "1";
    public static final String SIGN_OUTCOME = "2";

    /**
     * Expected values of payType; getPayTypeString resolves a code through the trans type list,
     * not through these constants.
     */
    public static final String PAY_TYPE_ONLINE_BANK_TRANSFER = "1";     //转账（网银）
    public static final String PAY_TYPE_POS_OUTCOME = "2";              //现金、POS取款
    public static final String PAY_TYPE_WXPAY = "3";                    //微信
    public static final String PAY_TYPE_ALIPAY = "4";                   //支付宝
    public static final String PAY_TYPE_POS_BANK_CARD = "5";            //银行卡解款

    public int checkState;
    public String id;
    public String companyName;
    public String payType;
    public String payTime;
    public String money;
    public String toName;   //收款方
    public String toAcnt;
    public String num;
    public String sMoney;
    public String sign;     //1进账2支出
    public HFArea area;
    public boolean isInStatus;
    /**
     * dataType is sent as the type parameter by getTaxRecordContent and getTaxRecordCheck.
     */
    public String dataType;
    public String fundTime; //到帐时间
    public String checkTime;
    public String checkUserName;

    public HFTaxRecord(){
        id = "";
        companyName = "";
        payType = "";
        payTime = "";
        money = "";
        toName = "";
        toAcnt = "";
        num = "";
        sMoney = "";
        sign = "";
        area = new HFArea();
        isInStatus = false;
        dataType = "";
        fundTime = "";
        checkTime = "";
        checkUserName = "";
    }

    /**
     * Linear scan that returns the value of the first entry whose type equals payType, or "" when
     * none matches. For example, payType "3" with entries of type "1" and "3" returns the second
     * entry's value; if two entries share a type, the earlier one wins.
     */
    public String getPayTypeString(ArrayList<HFTransType> transTypes){
        for(int i = 0;i < transTypes.size();i++){
            HFTransType item = transTypes.get(i);
            if(payType.equals(item.type)){
                return item.value;
            }
        }
        return "";
    }
}
