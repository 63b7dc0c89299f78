/*
 * Holds one app or game listing as plain data: identifiers, market details, counters, flags,
 * dates, text, several URLs and an in-memory icon. Every field has a matching getter and setter
 * that only reads or assigns it, with no checks. Unset fields keep the Java defaults: 0 for
 * numbers, false for IsCheck and null for strings and the Drawable. Fields are named in capitals,
 * so accessors take the usual get/set prefix plus the field name, and parameters start in lower
 * case.
 */
package com.pelvoto.zhuangjibibei.model;

import android.graphics.drawable.Drawable;

public class App {
	/**
	 * Numeric identifier, kept apart from the text ProductID below; nothing here ties the two
	 * together.
	 */
	private int ID;
	private String ProductID;
	private String Name;
	private int CategoryID;
	private int LowerScreenTypeID;
	private int LowerOSVersionID;
	private String InMarketAppName;
	/**
	 * Declared float despite the Is prefix, so it can hold a fractional value rather than a 0/1
	 * flag.
	 */
	private float InMarketIsMoney;
	private String Tags;
	private int Star;//推荐指数
	/**
	 * Dates stay as raw text, as with CreateDate and LiBaoDate, so nothing here parses or compares
	 * them.
	 */
	private String UpdateDate;
	/**
	 * Kept as text, so the size cannot be summed or compared without parsing it first.
	 */
	private String FileSize;
	private String Author;
	
	private String AuthorUrl;
	private String SharePeople;//分享人
	private String EditorSay;//小编点评
	private String Description;
	private int ViewNums;
	/**
	 * A plain int with no upper bound check; the setter stores whatever count it is given.
	 */
	private int DownloadNums;//下载次数
	/**
	 * IsBest, IsHot, IsTop, IsCommend and IsMark are ints, not booleans, so any value other than 0
	 * or 1 is stored as given.
	 */
	private int IsBest;
	private int IsHot;
	private int IsTop;
	/**
	 * The only boolean among the Is fields; its getter reads isIsCheck because the boolean prefix
	 * is added to the field name.
	 */
	private boolean IsCheck;
	private int IsCommend;
	private int IsMark;
	private String Version;
	private String Language;
	private String CreateDate;
	private int IsInstall;
	private int XingZhi;
	/**
	 * A numeric sort value; nothing in this class orders App objects by it.
	 */
	private int Order;
	/**
	 * DownloadUrl, IconUrl, VideoUrl, PreviewUrl, AuthorUrl and DataPacketUrl are stored as plain
	 * strings with no format check.
	 */
	private String DownloadUrl;
	private String NamePinYin;
	private String UpdateContent;
	private int GameStatus;
	private String Domain;
	private int CMode; 
	private int CPID;
	private String LiBaoDate;
	/**
	 * SoftTop, GameTop and IndexTop are separate int values, so one listing can carry a different
	 * value for each of the three.
	 */
	private int SoftTop;
	private int GameTop;

	private int IndexTop;
	private String IconUrl; 
	private String VideoUrl;
	private String PreviewUrl;
	/**
	 * Stores another numeric id, separate from ID; this class does not look it up.
	 */
	private int ToGameID;
	private String DataPacketUrl;
	
	/**
	 * The only field not a string or number: a loaded Android Drawable kept in memory, separate
	 * from the IconUrl text.
	 */
	private Drawable IconRes;
	

	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getProductID() {
		return ProductID;
	}
	public void setProductID(String productID) {
		ProductID = productID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getCategoryID() {
		return CategoryID;
	}
	public void setCategoryID(int categoryID) {
		CategoryID = categoryID;
	}
	public int getLowerScreenTypeID() {
		return LowerScreenTypeID;
	}
	public void setLowerScreenTypeID(int lowerScreenTypeID) {
		LowerScreenTypeID = lowerScreenTypeID;
	}
	public int getLowerOSVersionID() {
		return LowerOSVersionID;
	}
	public void setLowerOSVersionID(int lowerOSVersionID) {
		LowerOSVersionID = lowerOSVersionID;
	}
	public String getInMarketAppName() {
		return InMarketAppName;
	}
	public void setInMarketAppName(String inMarketAppName) {
		InMarketAppName = inMarketAppName;
	}
	/**
	 * Returns the float as stored, 0.0 until set.
	 */
	public float getInMarketIsMoney() {
		return InMarketIsMoney;
	}
	public void setInMarketIsMoney(float inMarketIsMoney) {
		InMarketIsMoney = inMarketIsMoney;
	}
	public String getTags() {
		return Tags;
	}
	public void setTags(String tags) {
		Tags = tags;
	}
	public int getStar() {
		return Star;
	}
	public void setStar(int star) {
		Star = star;
	}
	public String getUpdateDate() {
		return UpdateDate;
	}
	public void setUpdateDate(String updateDate) {
		UpdateDate = updateDate;
	}
	public String getFileSize() {
		return FileSize;
	}
	public void setFileSize(String fileSize) {
		FileSize = fileSize;
	}
	
	public String getAuthor() {
		return Author;
	}
	public void setAuthor(String author) {
		Author = author;
	}
	public String getAuthorUrl() {
		return AuthorUrl;
	}
	public void setAuthorUrl(String authorUrl) {
		AuthorUrl = authorUrl;
	}
	public String getSharePeople() {
		return SharePeople;
	}
	public void setSharePeople(String sharePeople) {
		SharePeople = sharePeople;
	}
	public String getEditorSay() {
		return EditorSay;
	}
	public void setEditorSay(String editorSay) {
		EditorSay = editorSay;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	
	public int getViewNums() {
		return ViewNums;
	}
	public void setViewNums(int viewNums) {
		ViewNums = viewNums;
	}
	public int getDownloadNums() {
		return DownloadNums;
	}
	public void setDownloadNums(int downloadNums) {
		DownloadNums = downloadNums;
	}
	public int getIsBest() {
		return IsBest;
	}
	public void setIsBest(int isBest) {
		IsBest = isBest;
	}
	
	public int getIsHot() {
		return IsHot;
	}
	public void setIsHot(int isHot) {
		IsHot = isHot;
	}
	public int getIsTop() {
		return IsTop;
	}
	public void setIsTop(int isTop) {
		IsTop = isTop;
	}
	/**
	 * Returns false until setIsCheck(true) is called.
	 */
	public boolean isIsCheck() {
		return IsCheck;
	}
	public void setIsCheck(boolean isCheck) {
		IsCheck = isCheck;
	}
	public int getIsCommend() {
		return IsCommend;
	}
	public void setIsCommend(int isCommend) {
		IsCommend = isCommend;
	}
	
	public int getIsMark() {
		return IsMark;
	}
	public void setIsMark(int isMark) {
		IsMark = isMark;
	}
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public String getLanguage() {
		return Language;
	}
	public void setLanguage(String language) {
		Language = language;
	}
	
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public int getIsInstall() {
		return IsInstall;
	}
	public void setIsInstall(int isInstall) {
		IsInstall = isInstall;
	}
	public int getXingZhi() {
		return XingZhi;
	}
	public void setXingZhi(int xingZhi) {
		XingZhi = xingZhi;
	}
	public int getOrder() {
		return Order;
	}
	public void setOrder(int order) {
		Order = order;
	}
	
	
	public String getDownloadUrl() {
		return DownloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		DownloadUrl = downloadUrl;
	}
	public String getNamePinYin() {
		return NamePinYin;
	}
	public void setNamePinYin(String namePinYin) {
		NamePinYin = namePinYin;
	}
	public String getUpdateContent() {
		return UpdateContent;
	}
	public void setUpdateContent(String updateContent) {
		UpdateContent = updateContent;
	}
	public int getGameStatus() {
		return GameStatus;
	}
	public void setGameStatus(int gameStatus) {
		GameStatus = gameStatus;
	}
	public String getDomain() {
		return Domain;
	}
	public void setDomain(String domain) {
		Domain = domain;
	}
	public String getVideoUrl() {
		return VideoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		VideoUrl = videoUrl;
	}
	public String getDataPacketUrl() {
		return DataPacketUrl;
	}
	
	public void setDataPacketUrl(String dataPacketUrl) {
		DataPacketUrl = dataPacketUrl;
	}
	public int getCMode() {
		return CMode;
	}
	public void setCMode(int cMode) {
		CMode = cMode;
	}
	public int getCPID() {
		return CPID;
	}
	public void setCPID(int cPID) {
		CPID = cPID;
	}
	public String getLiBaoDate() {
		return LiBaoDate;
	}
	public void setLiBaoDate(String liBaoDate) {
		LiBaoDate = liBaoDate;
	}
	public int getSoftTop() {
		return SoftTop;
	}
	public void setSoftTop(int softTop) {
		SoftTop = softTop;
	}
	public int getGameTop() {
		return GameTop;
	}
	public void setGameTop(int gameTop) {
		GameTop = gameTop;
	}
	public int getIndexTop() {
		return IndexTop;
	}
	public void setIndexTop(int indexTop) {
		IndexTop = indexTop;
	}
	public String getIconUrl() {
		return IconUrl;
	}
	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}
	public String getPreviewUrl() {
		return PreviewUrl;
	}
	public void setPreviewUrl(String previewUrl) {
		PreviewUrl = previewUrl;
	}
	public int getToGameID() {
		return ToGameID;
	}
	public void setToGameID(int toGameID) {
		ToGameID = toGameID;
	}
	/**
	 * Returns null until setIconRes is called; nothing here loads it from IconUrl.
	 */
	public Drawable getIconRes() {
		return IconRes;
	}
	public void setIconRes(Drawable iconRes) {
		IconRes = iconRes;
	}
	
	
	
	
}
