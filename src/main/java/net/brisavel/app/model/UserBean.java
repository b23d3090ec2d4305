/*
 * Holds a user's registration flag along with their agent id, app id, encryption key, share image
 * and version strings, all starting as empty strings. getShareImage and getVersion replace a
 * stored null with an empty string on read and keep that replacement in the field. The other
 * getters return null if null was set.
 */
package net.brisavel.app.model;

public class UserBean {

    private boolean registered;
    private String version ="";

    /**
     * Repairs a null left by setShareImage(null), so callers always receive a non-null string.
     */
    public String getShareImage() {
        if (shareImage == null)
            shareImage = "";
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    private String agentId ="" ;
    private String appID ="";
    private String shareImage ="";

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    private String encriptionKey ="";

    public String getEncriptionKey() {
        return encriptionKey;
    }

    public void setEncriptionKey(String encriptionKey) {
        this.encriptionKey = encriptionKey;
    }

    /**
     * Same null repair as getShareImage: a version set to null reads back, and is then stored, as
     * an empty string.
     */
    public String getVersion() {
        if(version==null){
            version="";
        }
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
