/*
 * Mutable bean for one download task: which app it is, where its file goes, and how far it has
 * got. It only stores values; no setter checks a range or keeps related fields in step.
 */
package com.pelvoto.zhuangjibibei.ui.download;

/**
 * One download task, as stored in download_info and kept in MyApplication's maps.
 */
public class DownLoadItem {
	private int ID;
	private String Name;
	private int GameID;
	private String PkgName;
	private String IconUrl;
	/**
	 * Size is text for display, kept apart from the numeric TotalByte; setting one does not change
	 * the other.
	 */
	private String Size;
	private String Version;
	private String Path;
	private String Uri;
	private int Status;
	private int Type;
	/**
	 * Byte counts are longs, so sizes past the int range fit.
	 */
	private long CurrentByte;
	private long TotalByte;
	/**
	 * Progress is stored on its own, not computed from CurrentByte and TotalByte, so a caller that
	 * changes the byte counts must set it too; 44050 of 88101 bytes would be 50.
	 */
	private int Progress;

	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getGameID() {
		return GameID;
	}
	public void setGameID(int gameID) {
		GameID = gameID;
	}
	public String getPkgName() {
		return PkgName;
	}
	public void setPkgName(String pkgName) {
		PkgName = pkgName;
	}
	public String getIconUrl() {
		return IconUrl;
	}
	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}
	public String getSize() {
		return Size;
	}
	public void setSize(String size) {
		Size = size;
	}
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public String getPath() {
		return Path;
	}
	public void setPath(String path) {
		Path = path;
	}
	public String getUri() {
		return Uri;
	}
	public void setUri(String uri) {
		Uri = uri;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public long getCurrentByte() {
		return CurrentByte;
	}
	public void setCurrentByte(long currentByte) {
		CurrentByte = currentByte;
	}
	public long getTotalByte() {
		return TotalByte;
	}
	public void setTotalByte(long totalByte) {
		TotalByte = totalByte;
	}
	public int getProgress() {
		return Progress;
	}
	public void setProgress(int progress) {
		Progress = progress;
	}
}
