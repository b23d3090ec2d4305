/*
 * Holds one agent's profile, office, subscription and text-code details, filled in by create from
 * a JSON object. create reads each value by a fixed key and copies it straight into its field, and
 * the getters and setters then let other code read or change single values, as
 * VideoAddPropertyForm does when it sends name, phones, photo link and office details. Every field
 * is a String, so values such as Amount or Expires are kept in whatever text form the JSON
 * supplies, with no parsing into numbers or dates.
 */
package net.brisavel.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentInfo {
	private String aId;
	private String name;
	private String address;
	private String city;
	private String st;
	private String zip;
	private String ph;
	private String ph2;
	private String email;
	private String lender;
	private String photoLink;
	/**
	 * Fields from here on are capitalised like their JSON keys, while their accessors use camel
	 * case, e.g. setOfficeDir writes OfficeDir.
	 */
	private String OfficeDir;
	private String FranchisePic;
	private String Franchise;
	private String OfficeID;
	private String OfficeName;
	private String PhotoTrans;
	private String Active;
	private String tmplts;
	private String Subscription;
	private String Expires;
	private String TextCodes;
	private String AssignedPh;
	/**
	 * Filled from the key "s.ID", just as aId comes from "a.ID".
	 */
	private String sID;
	private String Type;
	private String Amount;
	private String Desc;
	private String timedur;
	
	/**
	 * Accessors do no checks: setters accept any string, null included, and getters return null
	 * for a field never set on an instance built without create.
	 */
	public String getaId() {
		return aId;
	}
	public void setaId(String aId) {
		this.aId = aId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getSt() {
		return st;
	}
	public void setSt(String st) {
		this.st = st;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getPh() {
		return ph;
	}
	public void setPh(String ph) {
		this.ph = ph;
	}
	public String getPh2() {
		return ph2;
	}
	public void setPh2(String ph2) {
		this.ph2 = ph2;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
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
		return OfficeDir;
	}
	public void setOfficeDir(String officeDir) {
		OfficeDir = officeDir;
	}
	public String getFranchisePic() {
		return FranchisePic;
	}
	public void setFranchisePic(String franchisePic) {
		FranchisePic = franchisePic;
	}
	public String getFranchise() {
		return Franchise;
	}
	public void setFranchise(String franchise) {
		Franchise = franchise;
	}
	public String getOfficeID() {
		return OfficeID;
	}
	public void setOfficeID(String officeID) {
		OfficeID = officeID;
	}
	public String getOfficeName() {
		return OfficeName;
	}
	public void setOfficeName(String officeName) {
		OfficeName = officeName;
	}
	public String getPhotoTrans() {
		return PhotoTrans;
	}
	public void setPhotoTrans(String photoTrans) {
		PhotoTrans = photoTrans;
	}
	public String getActive() {
		return Active;
	}
	public void setActive(String active) {
		Active = active;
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
	public void setSubscription(String subscription) {
		Subscription = subscription;
	}
	public String getExpires() {
		return Expires;
	}
	public void setExpires(String expires) {
		Expires = expires;
	}
	public String getTextCodes() {
		return TextCodes;
	}
	public void setTextCodes(String textCodes) {
		TextCodes = textCodes;
	}
	public String getAssignedPh() {
		return AssignedPh;
	}
	public void setAssignedPh(String assignedPh) {
		AssignedPh = assignedPh;
	}
	public String getsID() {
		return sID;
	}
	public void setsID(String sID) {
		this.sID = sID;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String amount) {
		Amount = amount;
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
	 * Builds a new instance by reading all 28 keys with getString. A missing key throws
	 * JSONException and abandons the whole build, so the JSON must carry every key, even when its
	 * value is empty. The Android getString also turns a non-string value, such as a number, into
	 * its text form.
	 */
	public static AgentInfo create(JSONObject obj) throws JSONException {
		final AgentInfo out= new AgentInfo();
		// The dots in "a.ID" and "s.ID" are literal characters of the key, not a nested lookup.
		out.aId = obj.getString("a.ID");
		// JSON keys do not always match field names, e.g. "Nm" fills name and "Eml" fills email,
		// so renaming a field does not change which key is read.
		out.name = obj.getString("Nm");
		out.address = obj.getString("Addrs");
		out.city = obj.getString("City");
		out.st = obj.getString("St");
		out.zip = obj.getString("Zip");
		out.ph = obj.getString("Ph");
		out.ph2 = obj.getString("Ph2");
		out.email = obj.getString("Eml");
		out.lender = obj.getString("lender");
		out.photoLink = obj.getString("PhotoLink");
		out.OfficeDir = obj.getString("OfficeDir");
		out.FranchisePic = obj.getString("FranchisePic");
		out.Franchise = obj.getString("Franchise");
		out.OfficeID = obj.getString("OfficeID");
		out.OfficeName = obj.getString("OfficeName");
		out.PhotoTrans = obj.getString("PhotoTrans");
		out.Active = obj.getString("Active");
		out.tmplts = obj.getString("tmplts");
		out.Subscription = obj.getString("Subscription");
		out.Expires = obj.getString("Expires");
		out.TextCodes = obj.getString("TextCodes");
		out.AssignedPh = obj.getString("AssignedPh");
		out.sID = obj.getString("s.ID");
		out.Type = obj.getString("Type");
		out.Amount = obj.getString("Amount");
		out.Desc = obj.getString("Desc");
		out.timedur = obj.getString("timedur");
		// Only immutable strings are copied, so later edits to obj do not reach the returned
		// object.
		return out;
	}
	
	
}
