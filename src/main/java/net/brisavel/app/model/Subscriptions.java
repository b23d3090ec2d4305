/*
 * Describes one subscription plan, built from a JSON object by create or filled through setters.
 * Amount is held as a double and CodeCnt as an int, while every other field stays a string as
 * received. Nothing is validated or converted beyond what org.json does when reading the values.
 */
package net.brisavel.app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscriptions implements Serializable{
    private int CodeCnt;
    private double Amount;
    private String ID;
    private String Type;
    private String ResPh;
    private String ResPhCnt;
    private String timedur;

    private String Desc;
    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public int getCodeCnt() {
        return CodeCnt;
    }

    public void setCodeCnt(int codeCnt) {
        CodeCnt = codeCnt;
    }

    public String getResPh() {
        return ResPh;
    }

    public void setResPh(String resPh) {
        ResPh = resPh;
    }

    public String getResPhCnt() {
        return ResPhCnt;
    }

    public void setResPhCnt(String resPhCnt) {
        ResPhCnt = resPhCnt;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getTimedur() {
        return timedur;
    }

    public void setTimedur(String timedur) {
        this.timedur = timedur;
    }

    /**
     * All eight keys are required; any missing key throws JSONException and no object is returned.
     * org.json's getDouble and getInt also accept numeric strings, so "Amount":"9.99" gives 9.99.
     * getInt truncates a fractional number, so "CodeCnt":5.7 gives 5.
     */
    public static Subscriptions create(JSONObject obj) throws JSONException {
        Subscriptions subscrip = new Subscriptions();
        subscrip.ID=obj.getString("ID");
        subscrip.Type=obj.getString("Type");
        subscrip.Amount=obj.getDouble("Amount");
        subscrip.CodeCnt=obj.getInt("CodeCnt");
        subscrip.ResPh=obj.getString("ResPh");
        subscrip.ResPhCnt=obj.getString("ResPhCnt");
        subscrip.Desc=obj.getString("Desc");
        subscrip.timedur=obj.getString("timedur");
        return subscrip;
    }
}
