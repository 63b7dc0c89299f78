/*
 * Holds the fields of an upgrade check result. Every value, including the flag and the counts, is
 * a String, so callers must parse them before comparing or branching. Each getter and setter only
 * reads or assigns its field.
 */
package com.pelvoto.zhuangjibibei.model;

public class Upgrade {
	
	private String NotCheckZip;
	private String UpdateInfo;
	private String Version;
	/**
	 * A String rather than a boolean; any text is stored, and how it is read is left to the
	 * caller.
	 */
	private String Forced;
	/**
	 * Counts are kept as text, like ManufacturerCount.
	 */
	private String PhoneCount;
	private String ManufacturerCount;
	private String NewVerDownload;
	
	
	public String getNotCheckZip() {
		return NotCheckZip;
	}
	public void setNotCheckZip(String notCheckZip) {
		NotCheckZip = notCheckZip;
	}
	public String getPhoneCount() {
		return PhoneCount;
	}
	public void setPhoneCount(String phoneCount) {
		PhoneCount = phoneCount;
	}
	public String getForced() {
		return Forced;
	}
	public void setForced(String forced) {
		Forced = forced;
	}
	public String getManufacturerCount() {
		return ManufacturerCount;
	}
	public void setManufacturerCount(String manufacturerCount) {
		ManufacturerCount = manufacturerCount;
	}
	
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public String getNewVerDownload() {
		// Returns null until set.
		return NewVerDownload;
	}
	public void setNewVerDownload(String newVerDownload) {
		NewVerDownload = newVerDownload;
	}
	public String getUpdateInfo() {
		return UpdateInfo;
	}
	public void setUpdateInfo(String updateInfo) {
		UpdateInfo = updateInfo;
	}
	
	
}
