/*
 * Keeps one process-wide store, reached through the synchronized getInstance, for API credentials,
 * the service base URL and state shared between callers. The private constructor seeds appId,
 * encodingKey and agentId with built-in values, and the setters override them. The currently
 * selected Property and SubPropertyTypeModel, the edit-mode flag, the franchise and phone-code
 * lists and the agent info live here too, so whatever one caller sets, any other caller reads
 * back. Only getInstance is synchronized; the getters and setters do no locking.
 */
package net.brisavel.app.model;

import java.util.ArrayList;

/**
 * This class contains mainly keys for APIS.
 */
public class SessionData {
    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static SessionData instance = null;
    private String appId  ;

    public ArrayList<NameValuePair> getFranchiseList() {
        return franchiseList;
    }

    public void setFranchiseList(ArrayList<NameValuePair> franchiseList) {
        this.franchiseList = franchiseList;
    }

    private String encodingKey ;
    private String agentId ;
    /**
     * Default base address of the listing service; setUrl replaces it for every later caller.
     */
    private String url = "https://listings.example/service/";
    private ArrayList<NameValuePair> franchiseList = new ArrayList<NameValuePair>();
    private boolean editMode = false;


    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    /**
     * Shared current listing, starting null until setProperty is called.
     */
    private Property property;
    private SubPropertyTypeModel subTypeModel;

    public SubPropertyTypeModel getSubTypeModel() {
        return subTypeModel;
    }

    public void setSubTypeModel(SubPropertyTypeModel subTypeModel) {
        this.subTypeModel = subTypeModel;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private SessionData() {
        encodingKey = "1234";
        appId = "123";
        agentId = "12";
    }

    public String getEncodingKeys() {
        return encodingKey;
    }

    public void setEncodingKeys(String encodingKeys) {

        this.encodingKey = encodingKeys;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAgentId() {
        return this.agentId;
    }
    /**
     * Restores only agentId to its built-in value; appId, encodingKey, url, property and the lists
     * keep their current values.
     */
    public void clear(){
        this.agentId = "12";
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    /**
     * The method lock makes two threads that race on first use still get the same instance.
     */
    public static synchronized SessionData getInstance() {
        if (instance == null) {
            instance = new SessionData();
        }
        return instance;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Always returns false, so any logging gated on it stays off.
     */
    public boolean hasLogging() {
        return false;
    }

    private ArrayList<PhCode> phoneCodeList = new ArrayList<PhCode>();
    private AgentInfo agentInfo = null ;
    public ArrayList<PhCode> getPhoneCodeList() {

        return phoneCodeList;
    }

    public void setPhoneCodeList(ArrayList<PhCode> phoneCode) {

        phoneCodeList = phoneCode;
    }

    public AgentInfo getAgentInfo() {
        return agentInfo;
    }

    public void setAgentInfo(AgentInfo pAgentInfo) {
        this.agentInfo = pAgentInfo;
    }
}
