/*
 * Wraps every server call as a static method that passes name/value pairs to one private post
 * helper. post builds RequestParams from them. File and File[] values become file parts, and every
 * other value is sent as a string. The request goes to the base URL from resources plus the path.
 * The given ApiResponseHandler receives the reply and also supplies the context that tags the
 * request, which the activities use to cancel it in onPause. If a file cannot be opened, the
 * handler gets onFailure and onFinish and no network call is made.
 */
package com.dallevio.travelbank.api;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.utils.UIUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Description: 服务器接口。每个调用把参数作为表单字段（文件为 multipart）POST 到
 * api_base_url 下与方法同名的路径，服务器的应答交给 ApiResponseHandler。
 */
public class Api {

	/**
	 * 发送请求
	 *
	 * @param path   接口路径（方法名）
	 * @param h      应答处理
	 * @param fields 字段名与值交替排列；值可为 File 或 File[]
	 */
	private static void post(String path, ApiResponseHandler h, Object... fields) {
		RequestParams params = new RequestParams();
		try {
			// fields must alternate name and value. An odd count makes fields[i + 1] throw, and a
			// name that is not a String fails the cast. Example: ("userId", 7, "content", "hi")
			// produces userId=7 and content=hi.
			for (int i = 0; i < fields.length; i += 2) {
				String name = (String) fields[i];
				Object value = fields[i + 1];
				if (value instanceof File) {
					params.put(name, (File) value);
				} else if (value instanceof File[]) {
					params.put(name, (File[]) value);
				} else {
					// Null becomes an empty string, so the field is still sent. Other values go
					// through String.valueOf, so a double 120.0 is sent as "120.0" and a
					// StringBuilder as its text.
					params.put(name, value == null ? "" : String.valueOf(value));
				}
			}
		} catch (FileNotFoundException e) {
			// Ends the exchange through the same two handler calls as a network reply, so callers
			// that dismiss dialogs in onFinish still do.
			h.onFailure("文件不存在");
			h.onFinish();
			return;
		}
		// No separator is added between the base URL and the path, so the base resource has to end
		// with one.
		ApiHttpClient.getHttpClient().post(h.getContext(), UIUtils.getString(R.string.api_base_url) + path, params, h);
	}

	// ---------------------------------------------------------------- 账号

	/** 手机号登录，应答 UserAccountInfo */
	public static void login(String phone, String password, String deviceToken, String deviceType, ApiResponseHandler h) {
		// deviceToken and deviceType are passed through as given; null values become empty fields.
		post("login", h, "phone", phone, "password", password, "deviceToken", deviceToken, "deviceType", deviceType);
	}

	/** 第三方登录，应答 UserAccountInfo；未注册的 openId 应答失败 */
	public static void otherLogin(double lng, double lat, String openId, String type, ApiResponseHandler h) {
		post("otherLogin", h, "lng", lng, "lat", lat, "openId", openId, "type", type);
	}

	/** 第三方注册，info 为 OpenAccountInfo 的 JSON */
	public static void otherRegister(String info, double lng, double lat, String openId, String type, ApiResponseHandler h) {
		post("otherRegister", h, "info", info, "lng", lng, "lat", lat, "openId", openId, "type", type);
	}

	/** 注册 */
	public static void reg(String phone, String password, int gender, String username, String email, String avatar,
			ApiResponseHandler h) {
		post("reg", h, "phone", phone, "password", password, "gender", gender, "username", username, "email", email,
				"avatar", avatar);
	}

	/** 找回（重置）密码 */
	public static void findPwd(String password, String phone, String code, ApiResponseHandler h) {
		post("findPwd", h, "password", password, "phone", phone, "code", code);
	}

	/** 修改密码 */
	public static void updatePwd(int userId, String oldPassword, String newPassword, ApiResponseHandler h) {
		post("updatePwd", h, "userId", userId, "oldPassword", oldPassword, "newPassword", newPassword);
	}

	/** 切换是否在地图上显示自己，应答 UserAccountInfo */
	public static void isShowByMap(int userId, double lng, double lat, ApiResponseHandler h) {
		// Takes no flag to set. Each call asks the server to change the setting and also sends the
		// current position.
		post("isShowByMap", h, "userId", userId, "lng", lng, "lat", lat);
	}

	// ---------------------------------------------------------------- 文件，应答文件地址

	public static void uploadFile(File file, ApiResponseHandler h) {
		// A missing file does not throw from here; it ends in the handler's onFailure through
		// post.
		post("uploadFile", h, "file", file);
	}

	public static void uploadBytes(File file, ApiResponseHandler h) {
		// Sends the same single file field as uploadFile and differs only in the server path.
		post("uploadBytes", h, "file", file);
	}

	/** 上传多个文件，应答 "url1,url2,..." */
	public static void uploadFiles(ApiResponseHandler h, File[] files) {
		// files is a File[], which post sends as several parts under the one name "files". The
		// handler comes first here, unlike in the other methods.
		post("uploadFiles", h, "files", files);
	}

	// ---------------------------------------------------------------- 用户

	/** 用户详情，应答 UserDetailBean */
	public static void getUserInfo(int userId, ApiResponseHandler h) {
		post("getUserInfo", h, "userId", userId);
	}

	/** 用户收到的评价，应答 [UserCommentBean] */
	public static void getCommentInfo(int userId, ApiResponseHandler h) {
		post("getCommentInfo", h, "userId", userId);
	}

	/** 评价用户 */
	public static void addCommentInfo(int fromUserId, int toUserId, String comment, ApiResponseHandler h) {
		post("addCommentInfo", h, "fromUserId", fromUserId, "toUserId", toUserId, "comment", comment);
	}

	/** 发送约请（对方收到系统消息） */
	public static void sendInvite(int toUserId, int fromUserId, String content, ApiResponseHandler h) {
		post("sendInvite", h, "toUserId", toUserId, "fromUserId", fromUserId, "content", content);
	}

	/** 保存个人资料，应答 UserAccountInfo */
	public static void upLoadingInformation(int userId, String avatar, int gender, String vocation, String address,
			String skill, String been, String wantToGo, ApiResponseHandler h) {
		post("upLoadingInformation", h, "userId", userId, "avatar", avatar, "gender", gender, "vocation", vocation,
				"address", address, "skill", skill, "been", been, "wantToGo", wantToGo);
	}

	/** 广场里的旅伴，应答 [ContactUser] */
	public static void getContactUserList(int squareId, int page, int pageSize, ApiResponseHandler h) {
		// page and pageSize are sent as plain numbers; how pages are counted is left to the
		// server.
		post("getContactUserList", h, "squareId", squareId, "page", page, "pageSize", pageSize);
	}

	/** 系统消息，type -1 为全部，pageSize 0 为全部；应答 [SystemMsgBean] */
	public static void findSystemMsg(int userId, int type, int page, int pageSize, ApiResponseHandler h) {
		post("findSystemMsg", h, "userId", userId, "type", type, "page", page, "pageSize", pageSize);
	}

	/** 聊天成员信息，应答 [RongRewardBean] */
	public static void findRongUserInfo(List<String> ids, ApiResponseHandler h) {
		// Joins the ids with commas and no trailing separator. Example: ["3", "8", "15"] becomes
		// "3,8,15", and an empty list sends an empty field.
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			sb.append(sb.length() == 0 ? "" : ",").append(id);
		}
		// The StringBuilder is passed as it is, and post turns it into text with String.valueOf.
		post("findRongUserInfo", h, "ids", sb);
	}

	/** 意见反馈 */
	public static void feedback(int userId, String content, ApiResponseHandler h) {
		// content is sent as given; FeedbackActivity trims it and rejects empty input before
		// calling this.
		post("feedback", h, "userId", userId, "content", content);
	}

	// ---------------------------------------------------------------- 钱包与订单

	/** 钱包，应答 Wallet（记录分页） */
	public static void getMoneyList(int userId, int page, int pageSize, ApiResponseHandler h) {
		// The reply holds one page of records inside the Wallet object, not a bare array.
		post("getMoneyList", h, "userId", userId, "page", page, "pageSize", pageSize);
	}

	/** 生成充值订单，应答 {"orderNo":".."} */
	public static void addMoney(int userId, double money, String payType, ApiResponseHandler h) {
		// money is a double and goes out through String.valueOf, so 10 is sent as "10.0".
		post("addMoney", h, "userId", userId, "money", money, "payType", payType);
	}

	/** 充值付款完成 */
	public static void addMoneyUpdate(String orderNo, ApiResponseHandler h) {
		// Takes the orderNo that the addMoney reply returned.
		post("addMoneyUpdate", h, "orderNo", orderNo);
	}

	/** 提现 */
	public static void addCash(int userId, double money, String realName, String alipayAccount, String username,
			String mobile, ApiResponseHandler h) {
		// Sends the amount together with the receiving account and contact details in one form.
		post("addCash", h, "userId", userId, "money", money, "realName", realName, "alipayAccount", alipayAccount,
				"username", username, "mobile", mobile);
	}

	/** 奖励（打赏），payFlag 1 余额支付、0 第三方支付；应答订单号 */
	public static void addReward(int userId, int toUserId, double money, int payFlag, int rewardType, String payAccount,
			String tradeNo, String subject, String remark, ApiResponseHandler h) {
		// tradeNo and payAccount are also sent for a balance payment; null values become empty
		// fields.
		post("addReward", h, "userId", userId, "toUserId", toUserId, "money", money, "payFlag", payFlag,
				"rewardType", rewardType, "payAccount", payAccount, "tradeNo", tradeNo, "subject", subject, "remark", remark);
	}

	/** 奖励付款完成，status 1 为已付款 */
	public static void addRewardUpdate(String orderNo, int status, String tradeNo, ApiResponseHandler h) {
		// Completes the order that addReward created, identified by the order number it returned.
		post("addRewardUpdate", h, "orderNo", orderNo, "status", status, "tradeNo", tradeNo);
	}

	/** 购买付费视频，payBy 1 余额支付、0 第三方支付 */
	public static void giveFee(int userId, int videoId, double money, int payBy, String payMethod, ApiResponseHandler h) {
		// payMethod is sent whatever payBy is; null becomes an empty field.
		post("giveFee", h, "userId", userId, "videoId", videoId, "money", money, "payBy", payBy, "payMethod", payMethod);
	}

	/** 悬赏帖子的订单 */
	public static void createOrder(int userId, String money, int orderNo, ApiResponseHandler h) {
		// money is passed as a String and orderNo as an int here, and post sends both as text.
		post("createOrder", h, "userId", userId, "money", money, "orderNo", orderNo);
	}

	/** 悬赏付给被采纳的评论者 */
	public static void updateOrder(String orderNo, ApiResponseHandler h) {
		// orderNo is a String here, while createOrder takes an int; both reach the server as text.
		post("updateOrder", h, "orderNo", orderNo);
	}

	// ---------------------------------------------------------------- 广场与帖子

	/** 广场列表，应答 [CityModel] */
	public static void findSquareList(ApiResponseHandler h) {
		// No fields: the loop in post does nothing and an empty form is posted.
		post("findSquareList", h);
	}

	/** 帖子列表，squareId/typeId/authorId 为 -1 时不限；应答 [Article] */
	public static void getArticleList(int squareId, String keyword, int userId, int typeId, int authorId, String label,
			int page, int pageSize, ApiResponseHandler h) {
		// keyword and label may be null, which post sends as empty strings.
		post("getArticleList", h, "squareId", squareId, "keyword", keyword, "userId", userId, "typeId", typeId,
				"authorId", authorId, "label", label, "page", page, "pageSize", pageSize);
	}

	/** 帖子点赞 */
	public static void dianZanForInvitation(int userId, int articleId, ApiResponseHandler h) {
		post("dianZanForInvitation", h, "userId", userId, "articleId", articleId);
	}

	/** 帖子详情，应答 Article */
	public static void getInvitationDetail(int articleId, int userId, ApiResponseHandler h) {
		post("getInvitationDetail", h, "articleId", articleId, "userId", userId);
	}

	public static void delInvitationDetail(int articleId, ApiResponseHandler h) {
		post("delInvitationDetail", h, "articleId", articleId);
	}

	/** 帖子评论，每页 10 条；应答 [Comment] */
	public static void getCommentForInvitation(int articleId, int page, ApiResponseHandler h) {
		// Takes no page-size argument; the ten rows per page are set by the server.
		post("getCommentForInvitation", h, "articleId", articleId, "page", page);
	}

	public static void commentForInvitation(String content, int userId, int articleId, ApiResponseHandler h) {
		post("commentForInvitation", h, "content", content, "userId", userId, "articleId", articleId);
	}

	/** 删除帖子评论（仅作者） */
	public static void delComment(int userId, int commentId, ApiResponseHandler h) {
		post("delComment", h, "userId", userId, "commentId", commentId);
	}

	/** 采纳评论，应答帖子的订单号 */
	public static void setAcceptForInvitation(int commentId, ApiResponseHandler h) {
		// The order number in the reply can be passed on to updateOrder.
		post("setAcceptForInvitation", h, "commentId", commentId);
	}

	/** 是否已采纳评论，应答 "1" 或 "0" */
	public static void isAcceptForInvitation(int articleId, ApiResponseHandler h) {
		post("isAcceptForInvitation", h, "articleId", articleId);
	}

	/** 发帖，应答订单号（无悬赏时为 "0"） */
	public static void sendInvitation(String fileUrls, String address, int squareId, int typeId, int userId,
			String typeName, String content, int money, String label, ApiResponseHandler h) {
		// money is an int here, while the payment calls above use double.
		post("sendInvitation", h, "fileUrls", fileUrls, "address", address, "squareId", squareId, "typeId", typeId,
				"userId", userId, "typeName", typeName, "content", content, "money", money, "label", label);
	}

	// ---------------------------------------------------------------- 视频文章

	/** 推荐视频，应答 [ArticleVideoBean] */
	public static void getArticleVideoList(int page, int pageSize, ApiResponseHandler h) {
		// page and pageSize are both sent as given.
		post("getArticleVideoList", h, "page", page, "pageSize", pageSize);
	}

	/** 视频的全部评论，应答 [ArticleCommentBean] */
	public static void getArticleCommentList(int videoId, ApiResponseHandler h) {
		post("getArticleCommentList", h, "videoId", videoId);
	}

	public static void likeArticleVideo(int userId, int videoId, ApiResponseHandler h) {
		post("likeArticleVideo", h, "userId", userId, "videoId", videoId);
	}

	public static void addArticleComment(int videoId, int userId, String content, ApiResponseHandler h) {
		post("addArticleComment", h, "videoId", videoId, "userId", userId, "content", content);
	}

	public static void delArticleComment(int commentId, int userId, ApiResponseHandler h) {
		post("delArticleComment", h, "commentId", commentId, "userId", userId);
	}

	// ---------------------------------------------------------------- 视频

	/** 附近的视频，应答 {"contents":[VideoMapBean]} */
	public static void findVideoByMap(double lng, double lat, ApiResponseHandler h) {
		// Coordinates go out as text through String.valueOf at full double precision.
		post("findVideoByMap", h, "lng", lng, "lat", lat);
	}

	/** 广场里的视频，应答 {"contents":[VideoMapBean]} */
	public static void findVideoBySquare(int squareId, ApiResponseHandler h) {
		post("findVideoBySquare", h, "squareId", squareId);
	}

	/** 用户的视频（videoId 排在最前），应答 [VideoBean] */
	public static void findVideoByUser(int viewerId, int userId, int videoId, int page, int pageSize, ApiResponseHandler h) {
		// MyPubActivity passes the current user as both viewerId and userId, with videoId 0 and
		// ten rows per page.
		post("findVideoByUser", h, "viewerId", viewerId, "userId", userId, "videoId", videoId, "page", page,
				"pageSize", pageSize);
	}

	/** 精品视频（videoId 排在最前），应答 [ArticleVideoBean] */
	public static void findVideoByHot(int videoId, int page, int pageSize, ApiResponseHandler h) {
		post("findVideoByHot", h, "videoId", videoId, "page", page, "pageSize", pageSize);
	}

	/** 参赛视频，videoId 大于 0 时只找该视频；应答 [VideoBean] */
	public static void findVideoByGame(int videoId, int gameId, int page, int pageSize, ApiResponseHandler h) {
		// gameId is sent even when a single videoId is requested.
		post("findVideoByGame", h, "videoId", videoId, "gameId", gameId, "page", page, "pageSize", pageSize);
	}

	/** 视频评论，pageSize -1 为全部；应答 [VideoCommentBean] */
	public static void findCommentVideo(int videoId, int page, int pageSize, ApiResponseHandler h) {
		// Pass -1 as pageSize to get every comment in one reply.
		post("findCommentVideo", h, "videoId", videoId, "page", page, "pageSize", pageSize);
	}

	public static void addCommentVideo(int userId, int videoId, String content, ApiResponseHandler h) {
		post("addCommentVideo", h, "userId", userId, "videoId", videoId, "content", content);
	}

	public static void delCommentVideo(int userId, int commentId, ApiResponseHandler h) {
		post("delCommentVideo", h, "userId", userId, "commentId", commentId);
	}

	public static void likeVideo(int userId, int videoId, ApiResponseHandler h) {
		post("likeVideo", h, "userId", userId, "videoId", videoId);
	}

	public static void dislikeVideo(int userId, int videoId, ApiResponseHandler h) {
		post("dislikeVideo", h, "userId", userId, "videoId", videoId);
	}

	public static void deleteVideo(int userId, int videoId, ApiResponseHandler h) {
		post("deleteVideo", h, "userId", userId, "videoId", videoId);
	}

	/** 参加比赛（仅作者） */
	public static void joinGame(int userId, int videoId, ApiResponseHandler h) {
		post("joinGame", h, "userId", userId, "videoId", videoId);
	}

	public static void outGame(int userId, int videoId, ApiResponseHandler h) {
		post("outGame", h, "userId", userId, "videoId", videoId);
	}

	/** 发布视频（选定广场），应答视频 id */
	public static void addVideo(int userId, String location, String label, String content, int squareId, String squareName,
			double lng, double lat, String address, double price, String videoUrl, ApiResponseHandler h) {
		// This overload sends squareId and squareName and no imageUrl.
		post("addVideo", h, "userId", userId, "location", location, "label", label, "content", content, "squareId", squareId,
				"squareName", squareName, "lng", lng, "lat", lat, "address", address, "price", price, "videoUrl", videoUrl);
	}

	/** 发布视频（广场取离位置最近的），应答视频 id */
	public static void addVideo(int userId, String location, String label, String content, double lng, double lat,
			String address, double price, String imageUrl, String videoUrl, ApiResponseHandler h) {
		// This overload differs from the one above only in its fields: it has no squareId or
		// squareName and adds imageUrl before videoUrl. It posts to the same path.
		post("addVideo", h, "userId", userId, "location", location, "label", label, "content", content, "lng", lng,
				"lat", lat, "address", address, "price", price, "imageUrl", imageUrl, "videoUrl", videoUrl);
	}
}
