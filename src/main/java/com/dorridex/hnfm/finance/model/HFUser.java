/*
 * Logged-in user state plus local login settings. Only username, password and sessionId are
 * written to a JSON string by getJSONString and read back by the HFUser(String) constructor. Every
 * other field is left at its default when restored that way.
 */
package com.dorridex.hnfm.finance.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class HFUser {
    public String id;
    public String username;
    public String password;
    public String smsCode;
    public String sessionId;
    public String dName;
    public String uName;
    public String countryName;
    /**
     * uType and the two boolean flags are not set in the constructor, so they start at 0 and
     * false.
     */
    public int uType;
    public ArrayList<HFArea> areaList;

    public String gesturePasswordContent;
    public boolean isSetGesturePassword;
    public boolean isSetFingerprintLogin;

    public HFUser(){
        id = "";
        username = "";
        password = "";
        smsCode = "";
        sessionId = "";
        dName = "";
        uName = "";
        countryName = "";
        areaList = new ArrayList<HFArea>();

        gesturePasswordContent = "";
    }

    /**
     * this() runs first so every field has its default before parse overwrites the saved ones; on
     * bad input the object keeps those defaults.
     */
    public HFUser(String stringData){
        this();
        parse(stringData);
    }

    /**
     * Reads stop at the first failure: if "password" is missing, username is kept, password stays
     * "" and sessionId is not read. sessionId is optional and is read only when present.
     */
    private void parse(String stringData){
        try{
            JSONObject jsonObject = new JSONObject(stringData);

            username = jsonObject.getString("username");
            password = jsonObject.getString("password");
            if(jsonObject.has("sessionId")){
                sessionId = jsonObject.getString("sessionId");
            }
        }
        catch (Exception ex){

        }
    }

    /**
     * All three keys are written even when empty, so parse will find them; any exception is
     * swallowed and whatever was put so far is returned.
     */
    public String getJSONString(){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("username",username);
            jsonObject.put("password",password);
            jsonObject.put("sessionId",sessionId);
        }
        catch (Exception ex){

        }

        return jsonObject.toString();
    }
}
