/*
 * Holds one record of eight values read from a JSON object by the static create method, which
 * fills every field through its setter; the no-argument constructor leaves the seven String fields
 * null and reserved false.
 */
package net.brisavel.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PhCode {
    private String PhID;
    private String Ph;
    private boolean reserved;
    private String pID;
    /**
     * PhId and PhID differ only in the case of the last letter and are separate fields, filled
     * from different keys, "PhId" and "Ph.ID", with getters getPhId and getPhID.
     */
    private String PhId;
    private String TxtCode;
    private String AgentId;
    private String cDt;

    public String getPhID() {
        return PhID;
    }

    public void setPhID(String phID) {
        PhID = phID;
    }

    public String getPh() {
        return Ph;
    }

    public void setPh(String ph) {
        Ph = ph;
    }

    public boolean isReserved() {
        return reserved;
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public String getpID() {
        return pID;
    }

    public void setpID(String pID) {
        this.pID = pID;
    }

    public String getPhId() {
        return PhId;
    }

    public void setPhId(String phId) {
        PhId = phId;
    }

    public String getTxtCode() {
        return TxtCode;
    }

    public void setTxtCode(String txtCode) {
        TxtCode = txtCode;
    }

    public String getAgentId() {
        return AgentId;
    }

    public void setAgentId(String agentId) {
        AgentId = agentId;
    }

    public String getcDt() {
        return cDt;
    }

    public void setcDt(String cDt) {
        this.cDt = cDt;
    }

    public PhCode() {
    }

    public static PhCode create(JSONObject jsonObject) throws JSONException {
        PhCode model = new PhCode();
        model.setPhID(jsonObject.getString("Ph.ID"));
        model.setTxtCode(jsonObject.getString("TxtCode"));
        model.setcDt(jsonObject.getString("cDt"));
        model.setAgentId(jsonObject.getString("AgentId"));
        model.setpID(jsonObject.getString("p.ID"));
        // getBoolean is the one non-string read: it accepts a JSON boolean or the text "true" or
        // "false" in any case and throws JSONException otherwise, including when the key is
        // absent.
        model.setReserved(jsonObject.getBoolean("reserved"));
        model.setPh(jsonObject.getString("Ph"));
        model.setPhId(jsonObject.getString("PhId"));
        return model;
    }
}
