/*
 * Describes one template entry, built from a JSON object by create or filled through setters. All
 * fields are plain values with no derived state or checks.
 */
package net.brisavel.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Templets {
    private String id;
    private String templete;
    private String tmplateDir;
    private String Franchises;
    private boolean active;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTemplete() {
        return templete;
    }

    public void setTemplete(String templete) {
        this.templete = templete;
    }

    public String getTmplateDir() {
        return tmplateDir;
    }

    public void setTmplateDir(String tmplateDir) {
        this.tmplateDir = tmplateDir;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getFranchises() {
        return Franchises;
    }

    public void setFranchises(String franchises) {
        Franchises = franchises;
    }

    /**
     * Each of the five keys is required and a missing one throws JSONException. The JSON key
     * "tmplate" fills the templete field and "ID" fills id. org.json's getBoolean also accepts the
     * strings "true" and "false" in any letter case.
     */
    public static Templets create(JSONObject obj) throws JSONException {
        Templets model = new Templets();
        model.id=obj.getString("ID");
        model.templete=obj.getString("tmplate");
        model.tmplateDir=obj.getString("tmplateDir");
        model.Franchises=obj.getString("Franchises");
        model.active=obj.getBoolean("active");

        return model;
    }
}
