/*
 * Holds one flat record built from a JSON object whose keys mix dotted, prefixed names such as
 * "a.City", "i.ph", "l.Zip" and "t.Id" with plain names such as "Nm", "Bed" and "Imgs". Data comes
 * in through the static create method, which reads each key as text and passes it to the matching
 * setter, so once it returns every one of the 78 fields is set. An object made with the
 * no-argument constructor starts with every field null. The getters and setters only store and
 * hand back values; nothing is parsed, checked or shared between instances.
 */
package net.brisavel.app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String, including those filled from keys that read like numbers or coordinates
 * such as "listprice", "SqFt", "YrBlt", "lat" and "lng", so any conversion, range check or
 * empty-text handling falls to the caller.
 */
public class Inquiry {
    /**
     * Field names track the keys create reads: a dotted key such as "a.Addrs" drops the dot and
     * lowercases its prefix letter to give aAddrs, and most plain keys keep their spelling with
     * the first letter lowercased, as "Ph2" gives ph2.
     */
    private String nm;
    private String aID;
    private String aAddrs;
    private String aCity;
    private String aSt;
    private String aZip;
    private String aPh;
    private String ph2;
    private String eml;
    private String lender;
    private String photoLink;
    private String officeDir;
    private String franchisePic;
    private String franchise;
    private String officeID;
    private String officeName;
    private String photoTrans;
    /**
     * aActive, lActive and tActive come from three separate keys, "a.Active", "l.Active" and
     * "t.Active", and are independent values; setting one never changes the others.
     */
    private String aActive;
    private String tmplts;
    /**
     * Subscription and Expires keep a leading capital, unlike most fields, and their setters rely
     * on that difference to assign without this.
     */
    private String Subscription;
    private String Expires;
    private String textCodes;
    private String assignedPh;
    /**
     * Fields iID through iCdt are filled from "i."-prefixed keys, except sentTo and propID, which
     * are read from plain keys, and lID, which is declared here but read from "l.ID" after the
     * "i." keys.
     */
    private String iID;
    private String iph;
    private String iaddrs;
    private String sentTo;
    private String lID;
    private String propID;
    private String iAgentId;
    private String iCdt;
    private String status;
    private String mlsnumber;
    private String address;
    private String lCity;
    private String lSt;
    private String lZip;
    private String listprice;
    private String bed;
    /**
     * Bath keeps a capital first letter, so its setter assigns without this; the key it is read
     * from is also "Bath".
     */
    private String Bath;
    private String sqFt;
    private String yrBlt;
    private String lot;
    private String showInst;
    private String occupant;
    private String showPH;
    private String lockbox;
    private String listingOffice;
    private String listAgent;
    private String listAgentLic;
    private String listAgentCell;
    private String listAgentEmail;
    private String listDate;
    /**
     * DOM and COE are all capitals in field, getter, setter and key alike, so their setters take a
     * parameter with the same name and must qualify the field with this.
     */
    private String DOM;
    private String COE;
    private String orgPrice;
    private String prevPrice;
    private String sellOffice;
    private String sellAgent;
    private String sellAgentLic;
    private String sellAgentCell;
    private String sellAgentEmail;
    private String agentCell;
    /**
     * Imgs and videos come from the keys "Imgs" and "Videos"; only Imgs keeps the capital in its
     * field name, which decides whether its setter needs this.
     */
    private String Imgs;
    private String videos;
    private String pth;
    private String lng;
    private String lat;
    private String lCdt;
    private String errs;
    private String lActive;
    /**
     * tId, tAgentId and tActive come from "t."-prefixed keys, while phForCode, txtCode, listingId
     * and listingTyp, declared between them, come from plain keys.
     */
    private String tId;
    private String tAgentId;
    private String phForCode;
    private String txtCode;
    private String listingId;
    private String listingTyp;
    private String tActive;

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getaAddrs() {
        return aAddrs;
    }

    public void setaAddrs(String aAddrs) {
        this.aAddrs = aAddrs;
    }

    public String getaCity() {
        return aCity;
    }

    public void setaCity(String aCity) {
        this.aCity = aCity;
    }

    public String getaSt() {
        return aSt;
    }

    public void setaSt(String aSt) {
        this.aSt = aSt;
    }

    public String getaZip() {
        return aZip;
    }

    public void setaZip(String aZip) {
        this.aZip = aZip;
    }

    public String getaPh() {
        return aPh;
    }

    public void setaPh(String aPh) {
        this.aPh = aPh;
    }

    public String getPh2() {
        return ph2;
    }

    public void setPh2(String ph2) {
        this.ph2 = ph2;
    }

    public String getEml() {
        return eml;
    }

    public void setEml(String eml) {
        this.eml = eml;
    }

    public String getLender() {
        return lender;
    }

    public void setLender(String lender) {
        this.lender = lender;
    }

    public String getPhotoLink() {
        return photoLink;
    }

    public void setPhotoLink(String photoLink) {
        this.photoLink = photoLink;
    }

    public String getOfficeDir() {
        return officeDir;
    }

    public void setOfficeDir(String officeDir) {
        this.officeDir = officeDir;
    }

    public String getFranchisePic() {
        return franchisePic;
    }

    public void setFranchisePic(String franchisePic) {
        this.franchisePic = franchisePic;
    }

    public String getFranchise() {
        return franchise;
    }

    public void setFranchise(String franchise) {
        this.franchise = franchise;
    }

    public String getOfficeID() {
        return officeID;
    }

    public void setOfficeID(String officeID) {
        this.officeID = officeID;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getPhotoTrans() {
        return photoTrans;
    }

    public void setPhotoTrans(String photoTrans) {
        this.photoTrans = photoTrans;
    }

    public String getaActive() {
        return aActive;
    }

    public void setaActive(String aActive) {
        this.aActive = aActive;
    }

    public String getTmplts() {
        return tmplts;
    }

    public void setTmplts(String tmplts) {
        this.tmplts = tmplts;
    }

    public String getSubscription() {
        return Subscription;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the bare name
     * on the left resolves to the field; renaming the parameter to Subscription would shadow the
     * field and make this a self-assignment that leaves it unchanged.
     */
    public void setSubscription(String subscription) {
        Subscription = subscription;
    }

    public String getExpires() {
        return Expires;
    }

    /**
     * Same case difference as setSubscription: expires is the parameter, Expires the field.
     */
    public void setExpires(String expires) {
        Expires = expires;
    }

    public String getTextCodes() {
        return textCodes;
    }

    public void setTextCodes(String textCodes) {
        this.textCodes = textCodes;
    }

    public String getAssignedPh() {
        return assignedPh;
    }

    public void setAssignedPh(String assignedPh) {
        this.assignedPh = assignedPh;
    }

    /**
     * Getter and setter names keep the lowercase prefix letter right after get or set, as in
     * getiID rather than getIID, so callers have to use this exact spelling.
     */
    public String getiID() {
        return iID;
    }

    public void setiID(String iID) {
        this.iID = iID;
    }

    public String getIph() {
        return iph;
    }

    public void setIph(String iph) {
        this.iph = iph;
    }

    public String getIaddrs() {
        return iaddrs;
    }

    public void setIaddrs(String iaddrs) {
        this.iaddrs = iaddrs;
    }

    public String getSentTo() {
        return sentTo;
    }

    public void setSentTo(String sentTo) {
        this.sentTo = sentTo;
    }

    public String getPropID() {
        return propID;
    }

    public void setPropID(String propID) {
        this.propID = propID;
    }

    public String getiAgentId() {
        return iAgentId;
    }

    public void setiAgentId(String iAgentId) {
        this.iAgentId = iAgentId;
    }

    /**
     * iCdt holds the text of the "i.Cdt" key as given; no date parsing or format check is done
     * here.
     */
    public String getiCdt() {
        return iCdt;
    }

    public void setiCdt(String iCdt) {
        this.iCdt = iCdt;
    }

    public String getlID() {
        return lID;
    }

    public void setlID(String lID) {
        this.lID = lID;
    }

    /**
     * status is read in create from the lowercase key "status" and is separate from the aActive,
     * lActive and tActive values.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMlsnumber() {
        return mlsnumber;
    }

    public void setMlsnumber(String mlsnumber) {
        this.mlsnumber = mlsnumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getlCity() {
        return lCity;
    }

    public void setlCity(String lCity) {
        this.lCity = lCity;
    }

    public String getlSt() {
        return lSt;
    }

    public void setlSt(String lSt) {
        this.lSt = lSt;
    }

    public String getlZip() {
        return lZip;
    }

    public void setlZip(String lZip) {
        this.lZip = lZip;
    }

    public String getListprice() {
        return listprice;
    }

    public void setListprice(String listprice) {
        this.listprice = listprice;
    }

    public String getBed() {
        return bed;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getBath() {
        return Bath;
    }

    /**
     * Parameter bath and field Bath differ only in case, so the unqualified assignment stores into
     * the field.
     */
    public void setBath(String bath) {
        Bath = bath;
    }

    public String getSqFt() {
        return sqFt;
    }

    public void setSqFt(String sqFt) {
        this.sqFt = sqFt;
    }

    public String getYrBlt() {
        return yrBlt;
    }

    public void setYrBlt(String yrBlt) {
        this.yrBlt = yrBlt;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public String getShowInst() {
        return showInst;
    }

    public void setShowInst(String showInst) {
        this.showInst = showInst;
    }

    public String getOccupant() {
        return occupant;
    }

    public void setOccupant(String occupant) {
        this.occupant = occupant;
    }

    public String getShowPH() {
        return showPH;
    }

    public void setShowPH(String showPH) {
        this.showPH = showPH;
    }

    public String getLockbox() {
        return lockbox;
    }

    public void setLockbox(String lockbox) {
        this.lockbox = lockbox;
    }

    public String getListingOffice() {
        return listingOffice;
    }

    public void setListingOffice(String listingOffice) {
        this.listingOffice = listingOffice;
    }

    public String getListAgent() {
        return listAgent;
    }

    public void setListAgent(String listAgent) {
        this.listAgent = listAgent;
    }

    public String getListAgentLic() {
        return listAgentLic;
    }

    public void setListAgentLic(String listAgentLic) {
        this.listAgentLic = listAgentLic;
    }

    public String getListAgentCell() {
        return listAgentCell;
    }

    public void setListAgentCell(String listAgentCell) {
        this.listAgentCell = listAgentCell;
    }

    public String getListAgentEmail() {
        return listAgentEmail;
    }

    public void setListAgentEmail(String listAgentEmail) {
        this.listAgentEmail = listAgentEmail;
    }

    public String getListDate() {
        return listDate;
    }

    public void setListDate(String listDate) {
        this.listDate = listDate;
    }

    public String getDOM() {
        return DOM;
    }

    /**
     * Here the parameter has the field's exact name, which is why this.DOM is required; dropping
     * this would assign the parameter to itself and leave the field null.
     */
    public void setDOM(String DOM) {
        this.DOM = DOM;
    }

    public String getCOE() {
        return COE;
    }

    public void setCOE(String COE) {
        this.COE = COE;
    }

    public String getOrgPrice() {
        return orgPrice;
    }

    public void setOrgPrice(String orgPrice) {
        this.orgPrice = orgPrice;
    }

    public String getPrevPrice() {
        return prevPrice;
    }

    public void setPrevPrice(String prevPrice) {
        this.prevPrice = prevPrice;
    }

    public String getSellOffice() {
        return sellOffice;
    }

    public void setSellOffice(String sellOffice) {
        this.sellOffice = sellOffice;
    }

    public String getSellAgent() {
        return sellAgent;
    }

    public void setSellAgent(String sellAgent) {
        this.sellAgent = sellAgent;
    }

    public String getSellAgentLic() {
        return sellAgentLic;
    }

    public void setSellAgentLic(String sellAgentLic) {
        this.sellAgentLic = sellAgentLic;
    }

    public String getSellAgentCell() {
        return sellAgentCell;
    }

    public void setSellAgentCell(String sellAgentCell) {
        this.sellAgentCell = sellAgentCell;
    }

    public String getAgentCell() {
        return agentCell;
    }

    public void setAgentCell(String agentCell) {
        this.agentCell = agentCell;
    }

    public String getImgs() {
        return Imgs;
    }

    /**
     * The unqualified assignment reaches the field because the parameter is lowercase imgs;
     * whatever text the "Imgs" key held is stored as one String.
     */
    public void setImgs(String imgs) {
        Imgs = imgs;
    }

    public String getVideos() {
        return videos;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }

    public String getPth() {
        return pth;
    }

    public void setPth(String pth) {
        this.pth = pth;
    }

    /**
     * lng and lat are stored as text, so a value like "-122.4" stays a string until a caller
     * parses it, and a non-numeric value is kept without complaint.
     */
    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getlCdt() {
        return lCdt;
    }

    public void setlCdt(String lCdt) {
        this.lCdt = lCdt;
    }

    public String getErrs() {
        return errs;
    }

    public void setErrs(String errs) {
        this.errs = errs;
    }

    public String getlActive() {
        return lActive;
    }

    public void setlActive(String lActive) {
        this.lActive = lActive;
    }

    /**
     * The getter name doubles the t because get is joined to the field name tId unchanged;
     * gettAgentId and gettActive follow the same rule.
     */
    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String gettAgentId() {
        return tAgentId;
    }

    public void settAgentId(String tAgentId) {
        this.tAgentId = tAgentId;
    }

    public String getPhForCode() {
        return phForCode;
    }

    public void setPhForCode(String phForCode) {
        this.phForCode = phForCode;
    }

    public String getTxtCode() {
        return txtCode;
    }

    public void setTxtCode(String txtCode) {
        this.txtCode = txtCode;
    }

    public String getListingId() {
        return listingId;
    }

    public void setListingId(String listingId) {
        this.listingId = listingId;
    }

    public String getListingTyp() {
        return listingTyp;
    }

    public void setListingTyp(String listingTyp) {
        this.listingTyp = listingTyp;
    }

    public String gettActive() {
        return tActive;
    }

    public void settActive(String tActive) {
        this.tActive = tActive;
    }

    /**
     * getaID and setaID are placed near the end of the accessors, apart from the other a fields,
     * but behave like every other pair.
     */
    public String getaID() {
        return aID;
    }

    public void setaID(String aID) {
        this.aID = aID;
    }

    public String getSellAgentEmail() {
        return sellAgentEmail;
    }

    public void setSellAgentEmail(String sellAgentEmail) {
        this.sellAgentEmail = sellAgentEmail;
    }

    /**
     * Leaves all 78 fields null; only create or the setters fill them, and getters return null for
     * anything not yet set.
     */
    public Inquiry() {
    }

    /**
     * Builds a fully populated Inquiry by calling getString once per field, 78 reads in all, each
     * feeding its own setter. JSONObject.getString throws JSONException when a key is absent, so
     * one missing key aborts the build: the exception leaves before return and the half-filled
     * model is dropped, never handed to the caller. Keys are matched case-sensitively, so a source
     * that sends "MlsNumber" instead of "mlsnumber" fails the same way.
     */
    public static Inquiry create(JSONObject jsonObject) throws JSONException {
        Inquiry model = new Inquiry();
        // Each setter touches only its own field, so the order of reads does not change the
        // result; it only decides which missing key is reported first, and "a.ID" is checked
        // before all others.
        model.setaID(jsonObject.getString("a.ID"));
        model.setNm(jsonObject.getString("Nm"));
        model.setaAddrs(jsonObject.getString("a.Addrs"));
        model.setaCity(jsonObject.getString("a.City"));
        model.setaSt(jsonObject.getString("a.St"));
        model.setaZip(jsonObject.getString("a.Zip"));
        model.setaPh(jsonObject.getString("a.Ph"));
        model.setPh2(jsonObject.getString("Ph2"));
        model.setEml(jsonObject.getString("Eml"));
        model.setLender(jsonObject.getString("lender"));
        model.setPhotoLink(jsonObject.getString("PhotoLink"));
        model.setOfficeDir(jsonObject.getString("OfficeDir"));
        model.setFranchisePic(jsonObject.getString("FranchisePic"));
        model.setFranchise(jsonObject.getString("Franchise"));
        model.setOfficeID(jsonObject.getString("OfficeID"));
        model.setOfficeName(jsonObject.getString("OfficeName"));
        model.setPhotoTrans(jsonObject.getString("PhotoTrans"));
        model.setaActive(jsonObject.getString("a.Active"));
        model.setTmplts(jsonObject.getString("tmplts"));
        model.setSubscription(jsonObject.getString("Subscription"));
        model.setExpires(jsonObject.getString("Expires"));
        model.setTextCodes(jsonObject.getString("TextCodes"));
        model.setAssignedPh(jsonObject.getString("AssignedPh"));
        // The "i." keys follow; "SentTo" and "PropID" are read among them but have no prefix.
        model.setiID(jsonObject.getString("i.ID"));
        model.setIph(jsonObject.getString("i.ph"));
        model.setIaddrs(jsonObject.getString("i.addrs"));
        model.setSentTo(jsonObject.getString("SentTo"));
        model.setPropID(jsonObject.getString("PropID"));
        model.setiAgentId(jsonObject.getString("i.AgentId"));
        model.setiCdt(jsonObject.getString("i.Cdt"));
        // The "l." keys start here with "l.ID"; "l.City", "l.St" and "l.Zip" are distinct from the
        // "a." keys with the same suffix read earlier, and the two sets never overwrite each
        // other.
        model.setlID(jsonObject.getString("l.ID"));
        model.setMlsnumber(jsonObject.getString("mlsnumber"));
        model.setAddress(jsonObject.getString("Address"));
        model.setlCity(jsonObject.getString("l.City"));
        model.setlSt(jsonObject.getString("l.St"));
        model.setlZip(jsonObject.getString("l.Zip"));
        model.setListprice(jsonObject.getString("listprice"));
        model.setBed(jsonObject.getString("Bed"));
        model.setBath(jsonObject.getString("Bath"));
        model.setSqFt(jsonObject.getString("SqFt"));
        model.setYrBlt(jsonObject.getString("YrBlt"));
        model.setLot(jsonObject.getString("Lot"));
        model.setShowInst(jsonObject.getString("ShowInst"));
        model.setOccupant(jsonObject.getString("Occupant"));
        model.setShowPH(jsonObject.getString("ShowPH"));
        model.setLockbox(jsonObject.getString("Lockbox"));
        model.setListingOffice(jsonObject.getString("ListingOffice"));
        model.setListAgent(jsonObject.getString("ListAgent"));
        model.setListAgentLic(jsonObject.getString("ListAgentLic"));
        model.setListAgentCell(jsonObject.getString("ListAgentCell"));
        model.setListAgentEmail(jsonObject.getString("ListAgentEmail"));
        model.setListDate(jsonObject.getString("ListDate"));
        // The key is lowercase "status"; it is read here between "ListDate" and "DOM", but its
        // place in the sequence has no effect on the result.
        model.setStatus(jsonObject.getString("status"));
        model.setDOM(jsonObject.getString("DOM"));
        model.setCOE(jsonObject.getString("COE"));
        model.setOrgPrice(jsonObject.getString("OrgPrice"));
        model.setPrevPrice(jsonObject.getString("PrevPrice"));
        model.setSellOffice(jsonObject.getString("SellOffice"));
        model.setSellAgent(jsonObject.getString("SellAgent"));
        model.setSellAgentLic(jsonObject.getString("SellAgentLic"));
        model.setSellAgentCell(jsonObject.getString("SellAgentCell"));
        model.setSellAgentEmail(jsonObject.getString("SellAgentEmail"));
        // The plain key "agentCell" is separate from "ListAgentCell" and "SellAgentCell", so all
        // three values are kept side by side.
        model.setAgentCell(jsonObject.getString("agentCell"));
        model.setImgs(jsonObject.getString("Imgs"));
        // The key is "Videos" with a capital while the field is videos; lookups use the key's
        // exact case.
        model.setVideos(jsonObject.getString("Videos"));
        model.setPth(jsonObject.getString("Pth"));
        model.setLng(jsonObject.getString("lng"));
        model.setLat(jsonObject.getString("lat"));
        model.setlCdt(jsonObject.getString("l.Cdt"));
        model.setErrs(jsonObject.getString("errs"));
        model.setlActive(jsonObject.getString("l.Active"));
        // The "t." keys and the plain keys between them close the build; "t.Active" is the last
        // read, after which every field has been set.
        model.settId(jsonObject.getString("t.Id"));
        model.settAgentId(jsonObject.getString("t.AgentId"));
        model.setPhForCode(jsonObject.getString("PhForCode"));
        model.setTxtCode(jsonObject.getString("TxtCode"));
        model.setListingId(jsonObject.getString("ListingId"));
        model.setListingTyp(jsonObject.getString("ListingTyp"));
        model.settActive(jsonObject.getString("t.Active"));
        return model;
    }
}
