/*
 * Represents one property listing, filled in bulk from a JSON object by create or field by field
 * through setters, and carries four photo categories of images found on disk. update scans a cache
 * subfolder named after the listing's L.ID value and sorts files into the categories by file name
 * prefix. It flags the listing as having images once any category is non-empty.
 * getPlaceHolderImage then picks a first image to show, and isMapPresent checks whether usable
 * coordinates were supplied. The class is Serializable, so the whole record, category lists
 * included, can travel as one object.
 */
package net.brisavel.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;

import net.brisavel.app.forms.BaseForm;

import org.json.JSONException;
import org.json.JSONObject;

public class Property implements Serializable {
    private String AgentId = "";
    private String agentName = "";

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    /**
     * Starts false; update sets it to true after finding images, and only setImagesDownloaded ever
     * sets it back to false.
     */
    private boolean imagesDownloaded;

    public boolean isImagesDownloaded() {
        return imagesDownloaded;
    }

    public void setImagesDownloaded(boolean imagesDownloaded) {
        this.imagesDownloaded = imagesDownloaded;
    }

    /**
     * Returns the L.ID value, which update also uses as the cache subfolder name, so it should be
     * set through create or setlID before update runs.
     */
    public String getId() {
        return getlID();
    }

    private boolean Active;
    private String Address = "", Bath = "", Bed = "", COE = "";
    private String Cdt = "", City = "", DOM = "", Imgs = "";
    /**
     * Gson maps this field to the JSON key "L.ID", which is not a legal Java identifier; create
     * reads the same key by hand with org.json.
     */
    @SerializedName("L.ID")
    private String lID = "";
    /**
     * Unlike lID this has no default, so it stays null until create reads "T.ID" or settID is
     * called.
     */
    @SerializedName("T.ID")
    private String tID;
    private String ListAgent = "", ListAgentCell = "";
    private String ListAgentEmail = "", ListAgentLic = "";
    private String ListDate = "";
    private String ListingId = "";
    private String ListingOffice = "", ListingTyp = "";
    /**
     * status and listprice have no default and stay null until create or a setter fills them.
     */
    private String status;
    private String listprice, lat = "", lng = "";
    private String Lockbox       = "";
    private String Lot           = "";
    private String Occupant     = "";
    private String OrgPrice      = "";
    private String PrevPrice     = "";
    private String mlsnumber, PhForCode = "";
    //Extra
    private String comment = "";

    /**
     * Pth, errs and mlsnumber are never read by create, so they stay null unless a setter is
     * called.
     */
    private String Pth, SellAgent;
    private String SellAgentCell;
    private String SellAgentEmail, SellAgentLic;
    private String SellOffice, ShowInst, ShowPH, SqFt;
    private String St, Videos, YrBlt, Zip, errs;
    public String getPhForCode() {
        return PhForCode;
    }

    public void setPhForCode(String phForCode) {
        PhForCode = phForCode;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getlID() {
        return lID;
    }

    public void setlID(String lID) {
        this.lID = lID;
    }
    public String gettID() {
        return tID;
    }

    public void settID(String tID) {
        this.tID = tID;
    }

    public boolean getActive() {
        return Active;
    }

    public void setActive(boolean active) {
        Active = active;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getBath() {
        return Bath;
    }

    public void setBath(String bath) {
        Bath = bath;
    }

    public String getBed() {
        return Bed;
    }

    public void setBed(String bed) {
        Bed = bed;
    }

    public String getCOE() {
        return COE;
    }

    public void setCOE(String cOE) {
        COE = cOE;
    }

    public String getCdt() {
        return Cdt;
    }

    public void setCdt(String cdt) {
        Cdt = cdt;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getDOM() {
        return DOM;
    }

    public void setDOM(String dOM) {
        DOM = dOM;
    }

    public String getImgs() {
        return Imgs;
    }

    public void setImgs(String imgs) {
        Imgs = imgs;
    }

    public String getListAgent() {
        return ListAgent;
    }

    public void setListAgent(String listAgent) {
        ListAgent = listAgent;
    }

    public String getListAgentCell() {
        return ListAgentCell;
    }

    public void setListAgentCell(String listAgentCell) {
        ListAgentCell = listAgentCell;
    }

    public String getListAgentEmail() {
        return ListAgentEmail;
    }

    public void setListAgentEmail(String listAgentEmail) {
        ListAgentEmail = listAgentEmail;
    }

    public String getListAgentLic() {
        return ListAgentLic;
    }

    public void setListAgentLic(String listAgentLic) {
        ListAgentLic = listAgentLic;
    }

    public String getListDate() {
        return ListDate;
    }

    public void setListDate(String listDate) {
        ListDate = listDate;
    }
    public String getListingOffice() {
        return ListingOffice;
    }

    public void setListingOffice(String listingOffice) {
        ListingOffice = listingOffice;
    }

    public String getListingTyp() {
        return ListingTyp;
    }

    public void setListingTyp(String listingTyp) {
        ListingTyp = listingTyp;
    }

    public String getLockbox() {
        return Lockbox;
    }

    public void setLockbox(String lockbox) {
        Lockbox = lockbox;
    }

    public String getLot() {
        return Lot;
    }

    public void setLot(String lot) {
        Lot = lot;
    }

    public String getOccupant() {
        return Occupant;
    }

    public void setOccupant(String occupant) {
        Occupant = occupant;
    }

    public String getOrgPrice() {
        return OrgPrice;
    }

    public void setOrgPrice(String orgPrice) {
        OrgPrice = orgPrice;
    }

    public String getPrevPrice() {
        return PrevPrice;
    }

    public void setPrevPrice(String prevPrice) {
        PrevPrice = prevPrice;
    }

    public String getPth() {
        return Pth;
    }

    public void setPth(String pth) {
        Pth = pth;
    }

    public String getSellAgent() {
        return SellAgent;
    }

    public void setSellAgent(String sellAgent) {
        SellAgent = sellAgent;
    }

    public String getSellAgentCell() {
        return SellAgentCell;
    }

    public void setSellAgentCell(String sellAgentCell) {
        SellAgentCell = sellAgentCell;
    }

    public String getSellAgentEmail() {
        return SellAgentEmail;
    }

    public void setSellAgentEmail(String sellAgentEmail) {
        SellAgentEmail = sellAgentEmail;
    }

    public String getSellAgentLic() {
        return SellAgentLic;
    }

    public void setSellAgentLic(String sellAgentLic) {
        SellAgentLic = sellAgentLic;
    }

    public String getSellOffice() {
        return SellOffice;
    }

    public void setSellOffice(String sellOffice) {
        SellOffice = sellOffice;
    }

    public String getShowInst() {
        return ShowInst;
    }

    public void setShowInst(String showInst) {
        ShowInst = showInst;
    }

    public String getShowPH() {
        return ShowPH;
    }

    public void setShowPH(String showPH) {
        ShowPH = showPH;
    }

    public String getSqFt() {
        return SqFt;
    }

    public void setSqFt(String sqFt) {
        SqFt = sqFt;
    }

    public String getSt() {
        return St;
    }

    public void setSt(String st) {
        St = st;
    }

    public String getVideos() {
        return Videos;
    }

    public void setVideos(String videos) {
        Videos = videos;
    }

    public String getYrBlt() {
        return YrBlt;
    }

    public void setYrBlt(String yrBlt) {
        YrBlt = yrBlt;
    }

    public String getZip() {
        return Zip;
    }

    public void setZip(String zip) {
        Zip = zip;
    }

    public String getErrs() {
        return errs;
    }

    public void setErrs(String errs) {
        this.errs = errs;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getListprice() {
        return listprice;
    }

    public void setListprice(String listprice) {
        this.listprice = listprice;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getMlsnumber() {
        return mlsnumber;
    }

    public void setMlsnumber(String mlsnumber) {
        this.mlsnumber = mlsnumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Each category model is created empty with its Property and filled later by update; the
     * getters hand out these same instances, so images added or removed through them change this
     * listing directly.
     */
    private SubPropertyTypeModel mHouseExteriorModel = new SubPropertyTypeModel(
            SubPropertyTypeModel.TYPE_HOUSE_EXTERIOR);

    public SubPropertyTypeModel getHouseExteriorModel() {
        return mHouseExteriorModel;
    }

    private SubPropertyTypeModel mBedBathModel = new SubPropertyTypeModel(
            SubPropertyTypeModel.TYPE_BEDROOM_BATH);

    public SubPropertyTypeModel getBedBathModel() {
        return mBedBathModel;
    }

    private SubPropertyTypeModel mKitchenModel = new SubPropertyTypeModel(
            SubPropertyTypeModel.TYPE_KITCHEN);

    public SubPropertyTypeModel getKitchenModel() {
        return mKitchenModel;
    }

    private SubPropertyTypeModel mOutdoorLivingModel = new SubPropertyTypeModel(
            SubPropertyTypeModel.TYPE_OUTDOOR_LIVING);

    public SubPropertyTypeModel getOutdoorLivingModel() {
        return mOutdoorLivingModel;
    }

    /**
     * Every key read with getString or getBoolean is required: one missing key throws
     * JSONException and no Property is returned. Fields with no key here (comment, Pth, errs,
     * mlsnumber, imagesDownloaded) keep their initial values, and the image categories start
     * empty.
     */
    public static Property create(JSONObject obj) throws JSONException {
        Property model = new Property();
        model.Active = obj.getBoolean("Active");
        model.Address = obj.getString("Address");
        model.listprice = obj.getString("listprice");
        model.Lot = obj.getString("Lot");
        model.AgentId = obj.getString("AgentId");
        // AgentName is the only optional key; optString yields an empty string when it is absent
        // instead of throwing.
        model.agentName = obj.optString("AgentName");
        model.Bath = obj.getString("Bath");
        model.Bed = obj.getString("Bed");
        model.COE = obj.getString("COE");
        model.Cdt = obj.getString("Cdt");
        model.City = obj.getString("City");
        model.DOM = obj.getString("DOM");
        model.Imgs = obj.getString("Imgs");
        // This value becomes getId(), which update later uses to find the listing's cached images.
        model.lID = obj.getString("L.ID");
        model.ListAgent = obj.getString("ListAgent");
        model.ListAgentCell = obj.getString("ListAgentCell");
        model.ListAgentEmail = obj.getString("ListAgentEmail");
        model.ListAgentLic = obj.getString("ListAgentLic");
        model.ListDate = obj.getString("ListDate");
        model.ListingId = obj.getString("ListingId");
        model.ListingOffice = obj.getString("ListingOffice");
        model.ListingTyp = obj.getString("ListingTyp");
        model.Lockbox = obj.getString("Lockbox");
        model.Occupant = obj.getString("Occupant");
        model.OrgPrice = obj.getString("OrgPrice");
        model.PrevPrice = obj.getString("PrevPrice");
        model.SellAgent = obj.getString("SellAgent");
        model.SellAgentCell = obj.getString("SellAgentCell");
        model.SellAgentEmail = obj.getString("SellAgentEmail");
        model.SellAgentLic = obj.getString("SellAgentLic");
        model.ShowInst = obj.getString("ShowInst");
        model.ShowPH = obj.getString("ShowPH");
        model.SqFt = obj.getString("SqFt");
        model.St = obj.getString("St");
        model.tID = obj.getString("T.ID");
        model.TxtCode = obj.getString("TxtCode");
        model.Videos = obj.getString("Videos");
        model.YrBlt = obj.getString("YrBlt");
        model.Zip = obj.getString("Zip");
        model.agentCell = obj.getString("agentCell");
        model.lat = obj.getString("lat");
        model.lng = obj.getString("lng");
        model.status = obj.getString("status");
        model.PhForCode = obj.getString("PhForCode");

        return model;
    }

    public String getAgentId() {
        return AgentId;
    }

    public void setAgentId(String agentId) {
        AgentId = agentId;
    }

    public String getListingId() {
        return ListingId;
    }

    public void setListingId(String listingId) {
        ListingId = listingId;
    }

    public String getTxtCode() {
        return TxtCode;
    }

    public void setTxtCode(String txtCode) {
        TxtCode = txtCode;
    }

    public String getAgentCell() {
        return agentCell;
    }

    public void setAgentCell(String agentCell) {
        this.agentCell = agentCell;
    }

    /**
     * Declared below create but ordinary instance fields; they are filled only from "TxtCode" and
     * "agentCell" in create or through the setters.
     */
    private String TxtCode;
    private String agentCell;


    /**
     * Checks bed/bath first, then house exterior, then kitchen, and returns a File for the first
     * image path of the first non-empty list. It returns null when none of these has images;
     * outdoor living images are never used here.
     */
    public File getPlaceHolderImage() {
        if (mBedBathModel.getImageList().size() > 0) {
            return new File(mBedBathModel.getImageList().get(0).getFilePath());
        } else if (mHouseExteriorModel.getImageList().size() > 0) {
            return new File(mHouseExteriorModel.getImageList().get(0).getFilePath());
        } else if (mBedBathModel.getImageList().size() > 0) {
            return new File(mBedBathModel.getImageList().get(0).getFilePath());
        } else if (mKitchenModel.getImageList().size() > 0) {
            return new File(mKitchenModel.getImageList().get(0).getFilePath());
        } else return null;
    }

    /**
     * Must run after the L.ID is set, because getId() names the subfolder searched. Each call
     * appends to the category lists without clearing them, so calling it twice adds the same files
     * again.
     */
    public void update(BaseForm context) {
        // The cache root comes from the form passed in, so the same listing can resolve to
        // different folders depending on the caller.
        File dir = context.getCacheFolder();
        File dirProperty = new File(dir, getId());
        // When the listing has no cache subfolder, nothing is added and imagesDownloaded keeps
        // whatever value it had.
        if (dirProperty.exists()) {
            File files[] = dirProperty.listFiles();
            for (int i = 0; i < files.length; i++) {
                // the file name prefix tells which category an image belongs to
                if (files[i].getName().toLowerCase().startsWith("bnb")) {
                    // true marks the image as already synced, since it came from the download
                    // cache rather than a new capture.
                    mBedBathModel.addImage(files[i], true);
                } else if (files[i].getName().toLowerCase().startsWith("fronthm")) {
                    mHouseExteriorModel.addImage(files[i], true);
                } else if (files[i].getName().toLowerCase().startsWith("outdoor")) {
                    mOutdoorLivingModel.addImage(files[i], true);
                } else if (files[i].getName().toLowerCase().startsWith("living")) {
                    mKitchenModel.addImage(files[i], true);
                }
            }
            // The flag is only ever turned on here; a folder holding only unrecognised files
            // leaves it unchanged.
            if (mBedBathModel.getImageList().size() > 0
                    || mOutdoorLivingModel.getImageList().size() > 0
                    || mKitchenModel.getImageList().size() > 0
                    || mHouseExteriorModel.getImageList().size() > 0) {
                setImagesDownloaded(true);
            }
        }
    }

    /**
     * Reports true only when both lat and lng parse as floats and are not both zero.
     */
    public boolean isMapPresent(){
        boolean present = false;
        try{
            // Float.parseFloat throws on null or non-numeric text such as "" or "N/A", and the
            // catch below turns that into false.
            float lati = Float.parseFloat(lat);
            float lngi = Float.parseFloat(lng);
            // With lat "0" and lng "0" the result is false; with lat "0" and lng "151.2" it is
            // true, since only the both-zero pair counts as missing.
            if (lati==0 && lngi==0) {
                present = false;
            }else {
                present = true;
            }
        }catch (Exception e) {
            present = false;
        }
         return  present;
    }
}
