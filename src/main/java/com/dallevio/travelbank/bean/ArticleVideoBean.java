/*
 * Carries one video item's fields as a Serializable bean in which each private field has a plain
 * getter and setter, with no checks or conversions between them. Length, coordinates and labels
 * are kept as Strings and counts as ints, so any parsing or formatting happens in the callers.
 * EventArticleMsg holds one of these as the item that a click refers to.
 */
package com.dallevio.travelbank.bean;

import java.io.Serializable;

/**
 * 视频文章的item选中的对象
 */
public class ArticleVideoBean implements Serializable {

    /**
     * Fixed so that serialized instances keep matching this class when its members change;
     * changing this value makes previously serialized data fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -3270930438657364604L;
    private int id;
    private String videoLength;
    private int userid;
    private String videourl;
    private int likecount;
    private String descriptions;
    private int istop;
    /**
     * Coordinates are stored as text and never parsed here, so a malformed value is only noticed
     * by whoever converts it to a number.
     */
    private String lng;
    private String lat;
    private int commentcount;
    private String videoLocation;
    private String imageurl;
    private String label;
    private String videoTitle;
    /**
     * The only long field; it holds whatever value the setter is given, with no unit or range
     * check in this class.
     */
    private long addDate;
    private int playcount;

    /**
     * Explicit no-argument constructor that leaves every int and addDate at 0 and every String at
     * null.
     */
    public ArticleVideoBean() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public int getLikecount() {
        return likecount;
    }

    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public int getIstop() {
        return istop;
    }

    public void setIstop(int istop) {
        this.istop = istop;
    }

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

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public String getVideoLocation() {
        return videoLocation;
    }

    public void setVideoLocation(String videoLocation) {
        this.videoLocation = videoLocation;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public int getPlaycount() {
        return playcount;
    }

    public void setPlaycount(int playcount) {
        this.playcount = playcount;
    }

}
