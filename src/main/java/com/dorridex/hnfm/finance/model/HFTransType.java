/*
 * Pay type code and its display text, convertible to and from a JSON object with the keys "type"
 * and "value".
 */
package com.dorridex.hnfm.finance.model;

import org.json.JSONObject;

public class HFTransType {
    public String type;
    public String value;

    public HFTransType(){
        type = "";
        value = "";
    }

    /**
     * Fields are reset before reading so a failed parse leaves "" rather than null. The reads run
     * in order: if "type" is missing, the exception skips both and both stay "", while if only
     * "value" is missing, type is kept and value stays "".
     */
    public HFTransType(JSONObject object){
        type = "";
        value = "";
        try{
            type = object.getString("type");
            value = object.getString("value");
        }
        catch (Exception e){

        }
    }

    /**
     * Any exception from put is swallowed and the object is still returned, so its output can be
     * fed back to the JSON constructor for a round trip.
     */
    public JSONObject getJSONObject(){
        JSONObject result = new JSONObject();
        try{
            result.put("type",type);
            result.put("value",value);
        }
        catch (Exception e){

        }
        return result;
    }
}
