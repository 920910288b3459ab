/*
 * Holds one article record in plain mutable fields with a getter and setter for each, and has no
 * validation or derived values, so each getter returns exactly what the last matching setter
 * stored. It does not override equals or hashCode, so two instances with the same articleId are
 * still different objects to collections.
 */
package com.dallevio.travelbank.bean;

/**
 * Has no declared constructor, so only the implicit no-arg one exists, and a new instance starts
 * with every int at 0 and every String at null.
 */
public class Article {
/** 主键*/
private	int articleId ;	
/** 用户ID*/
private	int userId ;	
/** 广场ID*/
private	int squareId ;	
/** 类型ID*/
private	int typeId ;	
/** 用户昵称*/
private	String userName;	
/** 用户头像*/
private	String headPic;	
/** 用户等级*/
private	String headBlack;	
/** 将要出发的地址 (普通模式)*/
private	String addAddress;	
/** 广场名称*/
private	String squareName;	
/** 类型名称*/
private	String typeName;
/** 内容*/
private	String content;	
/** 打赏金额*/
private	int	rewardsMoney ;	
/** 图片文件地址,逗号分隔*/
private	String fileUrls;	
/** 添加时间*/
private	int	addTime ;	
/** 是否点赞*/
private	String isPraise;	
/** 流水号_盖楼*/
private	int	orderNo ;
/** 评论数*/
private	int	cmmtCount ;
/** 文章类型图标*/
private String typeIcon;
/** 文章点赞数*/
private int likeCount;

public int getArticleId() {
	return articleId;
}
public void setArticleId(int articleId) {
	this.articleId = articleId;
}
public String getHeadBlack() {
	return headBlack;
}
public void setHeadBlack(String headBlack) {
	this.headBlack = headBlack;
}
/**
 * The praise flag is kept as a String rather than a boolean, so callers compare its text and must
 * allow for null when it was never set.
 */
public String getIsPraise() {
	return isPraise;
}
public void setIsPraise(String isPraise) {
	this.isPraise = isPraise;
}
public String getSquareName() {
	return squareName;
}
public void setSquareName(String squareName) {
	this.squareName = squareName;
}
public String getHeadPic() {
	return headPic;
}
public void setHeadPic(String headPic) {
	this.headPic = headPic;
}
public String getUserName() {
	return userName;
}
public void setUserName(String userName) {
	this.userName = userName;
}
public String getContent() {
	return content;
}
public void setContent(String content) {
	this.content = content;
}
public int getRewardsMoney() {
	return rewardsMoney;
}
public void setRewardsMoney(int rewardsMoney) {
	this.rewardsMoney = rewardsMoney;
}
/**
 * The image addresses stay joined in one String and nothing here splits them, so a caller
 * splitting on commas must handle null and an empty value itself.
 */
public String getFileUrls() {
	return fileUrls;
}
public void setFileUrls(String fileUrls) {
	this.fileUrls = fileUrls;
}
public int getAddTime() {
	return addTime;
}
public void setAddTime(int addTime) {
	this.addTime = addTime;
}
public String getAddAddress() {
	return addAddress;
}
public void setAddAddress(String addAddress) {
	this.addAddress = addAddress;
}
public int getCmmtCount() {
	return cmmtCount;
}
public void setCmmtCount(int cmmtCount) {
	this.cmmtCount = cmmtCount;
}
public String getTypeName() {
	return typeName;
}
public void setTypeName(String typeName) {
	this.typeName = typeName;
}
public int getUserId() {
	return userId;
}
public void setUserId(int userId) {
	this.userId = userId;
}
public int getSquareId() {
	return squareId;
}
public void setSquareId(int squareId) {
	this.squareId = squareId;
}
public int getTypeId() {
	return typeId;
}
public void setTypeId(int typeId) {
	this.typeId = typeId;
}
public int getOrderNo() {
	return orderNo;
}
public void setOrderNo(int orderNo) {
	this.orderNo = orderNo;
}
public String getTypeIcon() {
    return typeIcon;
}
public void setTypeIcon(String typeIcon) {
    this.typeIcon = typeIcon;
}
public int getLikeCount() {
    return likeCount;
}
public void setLikeCount(int likeCount) {
    this.likeCount = likeCount;
}

}
