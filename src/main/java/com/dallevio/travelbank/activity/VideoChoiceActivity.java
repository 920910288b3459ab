/*
 * Lets the user record a video through the Qupai SDK and then passes the recorded file on to
 * VideoAddAudioActivity. Permissions are asked for one at a time. populateData asks for the camera
 * first and asks for audio only once the camera flag is set. onRequestPermissionsResult sets each
 * flag and calls populateData again after a camera grant so the audio request follows. A denial
 * closes the screen. The record button stays inert until both flags are true. onActivityResult
 * reads the recording's path and thumbnails, publishes the thumbnails through Constants.thum and
 * opens the next screen.
 */
package com.dallevio.travelbank.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageButton;
import android.widget.TextView;

import com.duanqu.qupai.sdk.android.QupaiManager;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.bean.RecordResult;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.MyOnClickListener;

public class VideoChoiceActivity extends AbstractActivity {

    private TextView tvUploadVideo;
    private TextView tvRecordVideo;
    private TextView tvUploadPhoto;
    private String videoFile;
    private ImageButton ibBack;
    /**
     * Request code handed to the Qupai recording page, whose result returns through
     * onActivityResult.
     */
    public static int RECORDE_SHOW = 10001;
    /**
     * Set either when the camera permission was already held or when the permission callback
     * reports a grant; together with isAudio it gates recording.
     */
    private boolean isCamera;
    /**
     * These two codes let onRequestPermissionsResult tell the camera prompt from the audio prompt.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 100;
    private static final int MY_PERMISSIONS_REQUEST_AUDIO = 101;
    private boolean isAudio;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_video_choice;
    }

    @Override
    protected void setupView() {
        super.setupView();
        ibBack = (ImageButton) findViewById(R.id.head_back);
        tvUploadVideo = (TextView) findViewById(R.id.choice_upload_video);
        tvRecordVideo = (TextView) findViewById(R.id.choice_record_video);
        tvUploadPhoto = (TextView) findViewById(R.id.choice_upload_photo);
    }

    @Override
    protected void setListener() {
        super.setListener();
        ibBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        tvRecordVideo.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // If either permission is still missing, a tap does nothing, so recording can only
                // start after both grants have come back.
                if(isAudio && isCamera){
                    QupaiService qupaiService = QupaiManager.getQupaiService(getAbsActvity());
                    qupaiService.showRecordPage(getAbsActvity(), RECORDE_SHOW, false);
                }
            }
        });
        tvUploadPhoto.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {


            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
        // When the camera is not yet granted, the request is shown and isCamera stays false, so
        // the method stops at the early return below. The callback later calls populateData again.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},MY_PERMISSIONS_REQUEST_CAMERA);
        }else {
            isCamera = true;
        }
        if(!isCamera) return; // 相机权限有了结果再申请录音权限: 同时只能申请一组权限
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},MY_PERMISSIONS_REQUEST_AUDIO);
        }else {
            isAudio = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // An empty grantResults array, as from a dismissed request, is treated like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isCamera = true;
                    // Running populateData again is what triggers the audio request now that
                    // isCamera is true; it also reruns super.populateData.
                    populateData();
                } else {
                    // Recording needs this permission, so refusing it leaves the screen instead of
                    // staying on a page that cannot record.
                    finish();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isAudio = true;
                } else {
                    finish();
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled or failed recording returns a result other than RESULT_OK and leaves every
        // field unchanged.
        if (resultCode == RESULT_OK) {
            RecordResult result = new RecordResult(data);
            videoFile = result.getPath(); // 录制的视频文件
            thum = result.getThumbnail(); // 录制视频的缩略图
            // The thumbnails go into a shared static so later screens can read them without an
            // Intent extra.
            Constants.thum = thum;
            result.getDuration(); //视频文件的长度
            Logger.e("视频路径:" + videoFile + "图片路径:" + thum[0]);
            startAddAudioActivity();
        }
    }
    private String[] thum;
    private void startAddAudioActivity() {
        Intent intent = new Intent(getAbsActvity(), VideoAddAudioActivity.class);
        // Only the video path travels in the Intent, under the key "path".
        intent.putExtra("path", videoFile);
        startActivity(intent);
    }
    @Override
    protected Class<? extends Activity> getAbsClass() {
        return VideoChoiceActivity.class;
    }

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }
}
