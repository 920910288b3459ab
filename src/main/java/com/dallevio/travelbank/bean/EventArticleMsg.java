/*
 * Bundles a clicked item's position with its video bean so both travel together as one message
 * object.
 */
package com.dallevio.travelbank.bean;

// 点击条目时发送的位置消息
public class EventArticleMsg {
    public static final int ARTICLE_LIST = 0;	//文章列表
    public static final int VIDEO_LIST = 1;	   //视频列表
    private int position;
    private ArticleVideoBean videoBean;	   //视频item对象
    
    /**
    * 视频点击事件
    */
    public EventArticleMsg(int position, ArticleVideoBean bean) {
        // Both values are stored as given: the position is not range-checked and a null bean is
        // accepted.
        this.position = position;
        this.videoBean = bean;
    }
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public ArticleVideoBean getVideoBean() {
        return videoBean;
    }
    public void setVideoBean(ArticleVideoBean videoBean) {
        this.videoBean = videoBean;
    }

}
