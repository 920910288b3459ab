/*
 * Shows one photo passed in by path and, on send, saves a copy under a random name and sends it as
 * an image message to the conversation named by the id and type extras. Decoding and saving happen
 * in sendImage on the calling thread; the send is posted to a HandlerThread created in
 * formatViews, whose runnable finishes the activity afterwards. onDestroy stops that thread with
 * quitSafely, which still runs messages that are already due.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.utils.BitmapUtil;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.StorageUtils;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.UUID;

public class PreviewPhotoActivity extends AbstractActivity {

    private String mPhotoPath;
    private String mId;
    private String mType;

    private Button sendButton;
    private ImageButton backButton;
    private ImageView ivImage;
    private Conversation.ConversationType mConversationType;

    private HandlerThread mWorkThread;
    private Handler mUploadHandler;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_preview_photo;
    }

    @Override
    protected void getBundle() {
        super.getBundle();
        mPhotoPath = getIntent().getStringExtra("photo");
        mId = getIntent().getStringExtra("id");
        mType=getIntent().getStringExtra("type");
        // An empty path only shows a toast; the activity stays open.
        if (StringUtils.isEmpty(mPhotoPath)) {
            UIUtils.showToastShort("传入图片地址为空");
        }
    }

    @Override
    protected void setupView() {
        super.setupView();
        sendButton= (Button) findViewById(R.id.btn_photo_send);
        backButton= (ImageButton) findViewById(R.id.head_back);
        ivImage= (ImageView) findViewById(R.id.preview_image);

        ImageUtils.loadImage(ivImage,mPhotoPath);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        // Worker thread for the send; its looper backs mUploadHandler so the IM call stays off the
        // UI thread.
        mWorkThread = new HandlerThread("travel");
        mWorkThread.start();
        mUploadHandler = new Handler(mWorkThread.getLooper());
    }

    @Override
    protected void setListener() {
        super.setListener();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendImage();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
    }


    /**
     * Decodes the photo, saves a copy named by a fresh UUID and, when that works, posts the copy's
     * file URI to the worker thread. If decoding yields null, nothing is sent and no message is
     * shown.
     */
    protected void sendImage() {
        Bitmap bitmap = BitmapUtil.decodeBitmap(mPhotoPath);
        String localStrPath="";
        if (null != bitmap) {
            String strTempPhotoPath = UUID.randomUUID().toString();
            try {
                if (BitmapUtil.saveBitmap2file(bitmap, strTempPhotoPath)) {
                    // The bitmap is recycled only after a successful save; it is not used again in
                    // this method.
                    if (bitmap != null)
                        bitmap.recycle();
                    if (null != strTempPhotoPath && !"".equals(strTempPhotoPath)) {
                        localStrPath = StorageUtils.DEFAULT_IMAGE_PATH
                                + "/" + strTempPhotoPath + ".JPEG";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Still empty means saveBitmap2file returned false or threw, so nothing is posted.
            if (StringUtils.isEmpty(localStrPath)) {
                UIUtils.showToastShort("图片保存失败");
                return;
            }
            // The URI uses the same UUID with a .JPEG suffix under DEFAULT_IMAGE_PATH.
            Uri pathUri = Uri.parse("file://"
                    + localStrPath );

            mUploadHandler.post(new MyRunnable(pathUri));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWorkThread.quitSafely();
    }

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return PreviewPhotoActivity.class;
    }

    /**
     * Sends the saved image on the worker thread, passing the same URI as both arguments to
     * ImageMessage.obtain.
     */
    class MyRunnable implements Runnable{
        Uri mUri;
        public MyRunnable(Uri uri){
            mUri=uri;
        }

        @Override
        public void run() {
            ImageMessage content = ImageMessage.obtain(mUri, mUri);
            // Only an exact match with the string form of PRIVATE selects a private chat; any
            // other type value is sent as a discussion.
            if (mType.equals(Conversation.ConversationType.PRIVATE.toString())){
                mConversationType= Conversation.ConversationType.PRIVATE;
            }else {
                mConversationType = Conversation.ConversationType.DISCUSSION;
            }
            // If the IM client is not available the image is not sent, yet the activity still
            // finishes below.
            if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null){
                RongIM.getInstance().getRongIMClient().sendImageMessage(mConversationType, mId, content, null, null, new RongIMClient.SendImageMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onProgress(Message message, int i) {
                    }
                });
            }
            // Reached whether or not the send was attempted; the callbacks above are empty, so the
            // user gets no report of success or failure.
            finish();
        }
    }


}
