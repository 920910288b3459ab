/*
 * Shows a recorded video's capture image and offers three actions: save the video to the gallery,
 * share it to WeChat or Weibo, or publish it. Saving copies the file into a DCIM folder, then
 * registers the copy with the MediaStore and the media scanner. Publishing runs in a fixed order:
 * a title is required, a map screen returns the location (request 120), and only then does the
 * Qupai UploadService upload the video. On completion, addVideo sends the resulting URLs, title
 * and stored location to the Api, then opens MapActivity3. Location fields must be set before
 * upload because addVideo reads them.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.duanqu.qupai.bean.QupaiUploadTask;
import com.duanqu.qupai.upload.QupaiUploadListener;
import com.duanqu.qupai.upload.UploadService;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.SharedUtils;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoShareActivity extends AbstractActivity implements View.OnClickListener{
	
	private static final String TAG = "VideoShareActivity";
	/**
	 * Filled from the "path" and "capture" intent extras; either stays null when its extra is
	 * absent.
	 */
	private String mVideoPath,mVideoCapture;
	private ImageButton ibBack;
	private ImageView ivSave,ivShareCapture,ivSend,ivWeixin,ivXinlang;
	private EditText etShareContent;
	/**
	 * Starts at construction time, so a click within 800 ms of the activity being created is also
	 * ignored.
	 */
	private long lastTime = SystemClock.uptimeMillis();
	private ProgressDialog mDialog;
    /**
     * Stay 0 until the map screen returns a result; missing extras there become -1.
     */
    private double mLatitude = 0, mLongitude = 0;	
    private String mAddress;

    
	@Override
	protected int getLayoutView() {
		return R.layout.activity_video_share;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the display awake while this window is shown, so a long save or upload is not cut
		// off by screen timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return VideoShareActivity.class;
	}

	@Override
	protected void getBundle() {
		super.getBundle();
		Intent intent = getIntent();
		if (intent != null) {
			mVideoPath = intent.getStringExtra("path");
			mVideoCapture = intent.getStringExtra("capture");
		}
	}

	@Override
	protected void setupView() {
		super.setupView();
		ibBack = (ImageButton) findViewById(R.id.head_back);
		ivSave = (ImageView) findViewById(R.id.head_save);
		ivShareCapture = (ImageView) findViewById(R.id.share_capture);
		etShareContent = (EditText) findViewById(R.id.share_content);
		ivSend = (ImageView) findViewById(R.id.share_send);
		ivWeixin = (ImageView) findViewById(R.id.share_weixin);
		// The capture image gets no click listener; it is display only.
		ivXinlang = (ImageView) findViewById(R.id.share_xinlang);
	}

	@Override
	protected void setListener() {
		super.setListener();
		ibBack.setOnClickListener(this);
		ivSave.setOnClickListener(this);
		ivSend.setOnClickListener(this);
		ivWeixin.setOnClickListener(this);
		ivXinlang.setOnClickListener(this);
	}

	@Override
	protected void populateData() {
		super.populateData();
		ImageUtils.loadImage(ivShareCapture, mVideoCapture);
	}

	@Override
	public void onClick(View v) {
		// Debounce: dropped clicks do not move lastTime. Clicks at 1000, 1500 and 1900 ms: 1500 is
		// dropped (500 < 800), and 1900 is accepted (900 since 1000).
		long currTime = SystemClock.uptimeMillis();
		if (currTime - lastTime < 800L) {
			return;
		}
		lastTime = currTime;
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.head_save:
			clickSave();
			break;
		case R.id.share_weixin:
			share(Wechat.NAME);
			break;
		case R.id.share_xinlang:
			share(SinaWeibo.NAME);
			break;
		case R.id.share_send:
			// A title is required before picking a location, since it becomes the video label and
			// content in addVideo.
			if(StringUtils.isEmpty(etShareContent.getText().toString().trim())){
				UIUtils.showToastShort("请填写标题");
			}else{
				Intent intent = new Intent(getAbsActvity(), MapRecorderActivity.class);
				// Request code 120 must match the check in onActivityResult, or the upload never
				// starts.
				startActivityForResult(intent, 120);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // A cancelled map screen leaves location unset and starts no upload.
        if (resultCode == RESULT_OK) {
            if (requestCode == 120) {
            	mLatitude = data.getDoubleExtra("Latitude", -1);
                mLongitude = data.getDoubleExtra("Longitude", -1);
                mAddress = data.getStringExtra("Address");
                Logger.d("share", "获取当前位置：" + mLatitude +" === "+ mLongitude + " === "+ mAddress );
                startUpload();
            }
        }
	}
	
	/**
	 * 保存
	 */
	private void clickSave() {
		// The dialog opened here is closed inside copyfile on both the success and the failure
		// path.
		showProgressDialog("保存中");
		File src = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File dir = new File(src, "觅密旅行");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File sourceFile = new File(mVideoPath);
		String fileName = "export";
		// Takes the base name after qupai_workspace/. For example ".../qupai_workspace/abc123.mp4"
		// gives "abc123". \w+ stops at the first dot, so "a.b.mp4" gives "a".
		Pattern p = Pattern.compile("[a-zA-Z0-9/\\.]+qupai_workspace/(\\w+)\\..+");
		Matcher m = p.matcher(mVideoPath);
		if(m.find()){
			fileName = m.group(1);
		}else if(mVideoPath.contains("moduoke")){
			fileName = mVideoPath.substring(mVideoPath.lastIndexOf("/")+1, mVideoPath.lastIndexOf("."));
		}
		// The extension is always .mp4, whatever the source file's extension.
		copyfile(sourceFile, dir, fileName+".mp4");
	}

	/**
	 * 复制视频文件到目的目录，并插入媒体数据库
	 * 
	 * @param sourceFile 源文件
	 * @param copybFile 目的目录
	 * @param fileName 文件名
	 */
	private void copyfile(File sourceFile, File copybFile, String fileName) {
		File fileTrans = new File(copybFile, fileName);
		// try-with-resources closes both streams before the media entry is created, so the size
		// read later covers the whole copy.
		try (FileInputStream fis = new FileInputStream(sourceFile);
				FileOutputStream fos = new FileOutputStream(fileTrans)) {
			int byteread = 0;
			// Copies in 1 MiB chunks; read returns -1 at end of stream, which ends the loop.
			byte[] buffer = new byte[1024 * 1024];
			while ((byteread = fis.read(buffer)) > 0) {
				fos.write(buffer, 0, byteread);
			}
			Logger.e("zzzzz", "copyfile success path "+fileTrans.getAbsolutePath());
			UIUtils.showToastShort("文件保存成功");
		} catch (Exception e) {
			// On failure the dialog is closed and the method returns early, so nothing is added to
			// the media database.
			Logger.e("zzzzz", "copyfile copy file " + e.getMessage());
			UIUtils.showToastShort("文件保存失败");
			dimissDialog();
			return;
		}
		dimissDialog();
		//插入媒体数据库  
		ContentResolver resolver = getContentResolver();
		// The current time becomes the taken, added and modified time of the copy.
		ContentValues contentValues = getVideoContentValues(fileTrans, System.currentTimeMillis());
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,contentValues);
        // Also asks the media scanner to index the copied file as video/mp4.
        MediaScannerConnection.scanFile(VideoShareActivity.this, new String[]{fileTrans.getAbsolutePath()}, new String[] { "video/mp4" }, null);

	}


	/** 
	     * 设置视频文件信息 
	     * @param file 该文件 
	     * @param dateTaken 录制时间 
	     * @return 视频文件信息
	     */  
	private ContentValues getVideoContentValues(File file, long dateTaken) {   
	    ContentValues values = new ContentValues();  
	    values.put(MediaStore.Video.Media.TITLE, file.getName());  
	    values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());  
	    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");  
	    values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);  
	    // DATE_TAKEN is in milliseconds, while DATE_MODIFIED and DATE_ADDED are in seconds:
	    // 12345678 ms is stored as 12345.
	    values.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken / 1000); // 秒
	    values.put(MediaStore.Video.Media.DATE_ADDED, dateTaken / 1000);  
	    values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());  
	    values.put(MediaStore.Video.Media.SIZE, file.length());

	    return values;  
	}  
	    
	/**
	 * 分享
	 * @param name  Wechat.NAME||SinaWeibo.NAME
	 */
	private void share(String name){
		// All share fields are empty; only the platform name passed in changes what is shared.
		String title = "";
		String content = "";
		String imageUrl = "";
		String clickUrl = "";
		SharedUtils.getInstace().showShare(getAbsActvity(), name, title, content, imageUrl, clickUrl);
	}


	/*开始上传*/
    private void startUpload() {
        // Returns without showing anything when the video path is missing or the file is gone.
        if (mVideoPath == null || !new File(mVideoPath).exists()) {
            return;
        }
        
        // The same dialog is reused across uploads; its message and style are reset each time.
        if(mDialog == null){
        	mDialog = new ProgressDialog(this);
        }
        mDialog.setMessage("上传视频中。。。");
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(false);
        mDialog.show();
        
        UploadService uploadService = UploadService.getInstance();
        // The listener is set on the shared UploadService instance before the task starts, so
        // callbacks reach this activity.
        uploadService.setQupaiUploadListener(new QupaiUploadListener() {
            @Override
            public void onUploadProgress(String taskId, long uploadSize, long totalSize) {
                // Multiplies before dividing to avoid integer truncation: 512 of 2048 bytes gives
                // 51200 / 2048 = 25.
                final int percentsProgress = (int) (uploadSize * 100 / totalSize);
                Logger.e(TAG, "uuid:" + taskId + "data:" + "onUploadProgress" + percentsProgress);
                mDialog.setProgress(percentsProgress);
                mDialog.setMax(100);
            }

            @Override
            public void onUploadError(String taskId, int errorCode, String errorMessage) {
                Logger.e(TAG, "uuid:" + taskId + "onUploadError" + errorCode + errorMessage);
                mDialog.dismiss();
            }

            @Override
            public void onUploadComplte(String taskId, int statusCode, String response) {
                mDialog.dismiss();
                // Both URLs are built from the id returned by the upload, with the access token
                // appended; the log lines below omit the token.
                String videoUrl = "https://video-space.example/v/" + response + ".mp4?token=" + Constants.accessToken;
                String imgUrl = "https://video-space.example/v/" + response + ".jpg?token=" + Constants.accessToken;
            	addVideo(imgUrl, videoUrl);
                Logger.e(TAG, "videoUrl：" + "https://video-space.example/v/" + response + ".mp4");
                Logger.e(TAG, "imageUrl：" + "https://video-space.example/v/" + response + ".jpg");
                Logger.e("TAG", "data:" + "onUploadComplte" + "uuid:" + taskId + "https://video-space.example/v/" + response + ".jpg");
                Logger.e("TAG", "data:" + "onUploadComplte" + "uuid:" + taskId + "https://video-space.example/v/" + response + ".mp4");
            }
        });
        // Each upload gets a fresh random UUID as its task id.
        String taskId = UUID.randomUUID().toString();
        Logger.e("QupaiAuth", "space" + Constants.space);
        // The thumbnail uploaded is the first entry of Constants.thum, not the capture image shown
        // on screen.
        QupaiUploadTask data = createUploadTask(VideoShareActivity.this, taskId,
                new File(mVideoPath), new File(Constants.thum[0]), Constants.accessToken, Constants.space, Constants.shareType, Constants.tags,
                Constants.description);
        startUpload(data);
    }

    /*上传任务*/
    private void startUpload(QupaiUploadTask data) {
        try {
            UploadService uploadService = UploadService.getInstance();
            uploadService.startUpload(data);
        } catch (IllegalArgumentException e) {
            Logger.d("upload", "Missing some arguments. " + e.getMessage());
            mDialog.dismiss();
            UIUtils.showToastShort("上传视频失败");
        }
    }

    private QupaiUploadTask createUploadTask(Context context, String taskUuid, File videoFile, File thumbnailFile,
                                             String token, String space, int shareType, String tags, String description) {
        UploadService uploadService = UploadService.getInstance();
        QupaiUploadTask data = uploadService.createTask(context, taskUuid, videoFile, thumbnailFile, token, space, shareType, tags, description);
        return data;
    }
    
    /**
     * onUploadComplte后
     * @param videoImgUrl 视频封面地址
     * @param videoUrl 视频地址
     */
    private void addVideo(String videoImgUrl,String videoUrl){
    	showProgressDialog("上传信息中");
    	// The title is sent as both label and content; mAddress is used for both location and
    	// address, and price is always 0.
    	String mVideoLabel = etShareContent.getText().toString().trim();
    	String mVideoLocation = mAddress;
    	String mVideoContent = mVideoLabel;
    	double mVideoPrice = 0;
    	// Sends the id of the user held in MDKApplication.userInfo together with the stored
    	// coordinates and both uploaded URLs.
    	Api.addVideo(MDKApplication.userInfo.getId(), mVideoLocation, mVideoLabel, mVideoContent, mLongitude, mLatitude, mAddress, mVideoPrice, videoImgUrl, videoUrl, new ApiResponseHandler(this) {
    		@Override
    		public void onSuccess(ApiResponse apiResponse) {
    			// Sets the "is_from_video" flag before MapActivity3 opens.
    			CacheUtils.putBoolean(VideoShareActivity.this.getAbsActvity(), "is_from_video", true);
    			UIUtils.showToastLong("上传视频成功");
    			Intent intent = new Intent(VideoShareActivity.this.getAbsActvity(), MapActivity3.class);
    			// The server's message is expected to hold the new video's numeric id.
    			intent.putExtra("video_id", Integer.parseInt(apiResponse.getMessage()));
    			VideoShareActivity.this.startActivity(intent);
    			VideoShareActivity.this.finish();
    		}

    		@Override
    		public void onFailure(String errMessage) {
    			UIUtils.showToastLong("上传视频失败");
    		}

    		@Override
    		public void onFinish() {
            	// Runs after either outcome, closing the dialog opened at the start of addVideo.
            	VideoShareActivity.this.dimissDialog();
    		}
    	});
    	
    }

}
