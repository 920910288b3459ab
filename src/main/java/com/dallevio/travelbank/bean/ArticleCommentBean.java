package com.dallevio.travelbank.bean;

/**
 * 视频文章评论（字段与视频评论相同）
 */
public class ArticleCommentBean extends VideoCommentBean {
}
