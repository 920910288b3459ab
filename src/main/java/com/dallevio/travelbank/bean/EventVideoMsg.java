/*
 * Immutable message pairing a list position with the edited VideoBean, so the receiver can replace
 * the item at that index.
 */
package com.dallevio.travelbank.bean;

// 视频详情改动后发回列表的消息
public class EventVideoMsg {
    private int position;
    private VideoBean videoBean;	   //视频item对象

    public EventVideoMsg(int position, VideoBean bean) {
        this.position = position;
        this.videoBean = bean;
    }

    public int getPosition() {
        return position;
    }

    public VideoBean getVideoBean() {
        return videoBean;
    }
}
