/*
 * Lets the user pick up to ten images from the device's media store in a grid and composes them
 * into a video with FFmpeg. On start, a worker ScanImageTask empties the temp folder, queries the
 * images and posts message 0 so MyHandler calls refreshView, then loads the FFmpeg binary. Tapping
 * next starts ComposeVideoTask, which copies the selected files into the temp folder as
 * sequentially numbered JPEGs and posts message 1 so composeVideo runs the compose command into
 * the output path. mSelectList is shared by the grid cells and the compose task, and mTempFolder
 * is emptied before each scan and each compose.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.bean.PicImage;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.utils.FFmpegUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StorageUtils;
import com.dallevio.travelbank.utils.UIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PicToVideoActivity2 extends AbstractActivity {

    private CommonAdapter<PicImage> mAdapter;
    private List<PicImage> mImageList;
    /**
     * Column order matters, because loadData looks up the cursor column indices by positions 0 to
     * 3 of this array.
     */
    private final String[] IMAGE_PROJECTION = new String[]{
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID};

    private GridView mGridView;
    private ImageView mNext;

    /**
     * Paths of the chosen images in tap order; that order becomes the numbering of the copied
     * frames, and the click handler keeps the list at ten entries or fewer.
     */
    private List<String> mSelectList;

    /**
     * Scratch folder meant to hold only the numbered copies of one compose run; its files are
     * deleted before scanning and before each copy pass.
     */
    private String mTempFolder = StorageUtils.DEFAULT_TEMP_PATH;
    private String mOutputPath = StorageUtils.getPicToVideoPath();

    private MyHandler mHandler;

    /**
     * Dispatches work to the thread that created it: 0 refreshes the grid, 1 runs composeVideo and
     * 2 calls finalStep. The activity is held weakly so a queued message does not keep a destroyed
     * activity reachable, and messages that arrive after it is collected are dropped.
     */
    public static class MyHandler extends Handler {
        WeakReference<PicToVideoActivity2> mReference;

        public MyHandler(PicToVideoActivity2 mActivity) {
            mReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mReference == null || mReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    mReference.get().refreshView();
                    break;
                case 1:
                    mReference.get().composeVideo();
                    break;
                case 2:
                    mReference.get().finalStep();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 导入视频或图片
     */
    private void importImageOrVideo(List<String> paths) {

    }

    private void finalStep(){

    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_pictovideo;
    }

    @Override
    protected void getBundle() {
        super.getBundle();
    }

    @Override
    protected void setupView() {
        super.setupView();
        mGridView = (GridView) findViewById(R.id.pic_grid);
        mNext = (ImageView) findViewById(R.id.pic_next);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mNext.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // The dialog is dismissed by composeVideo on its early-exit path or by the FFmpeg
                // callbacks.
                showProgressDialog("合成视频中");
                ComposeVideoTask task = new ComposeVideoTask();
                // Copying can take a while for large files, so it runs off the UI thread and
                // reaches composeVideo through message 1.
                new Thread(task).start();
            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
        mHandler = new MyHandler(this);
        mSelectList = new ArrayList<>();
        mAdapter = new CommonAdapter<PicImage>(getAbsActvity(), null, R.layout.item_pictovideo) {
            @Override
            public void convert(ViewHolder helper, final PicImage item, int position) {
                final ImageView imageView = helper.getView(R.id.image);
                final ImageView checkMark = helper.getView(R.id.checkmark);
                ImageUtils.loadImage(imageView, item.getPath());
                // Cells are recycled, so the check mark and filter are reset from mSelectList on
                // every bind instead of keeping the state of a previous item.
                if (mSelectList.contains(item.getPath())) {
                    checkMark.setImageResource(R.drawable.btn_selected);
                    imageView.setColorFilter(Color.parseColor("#77000000"));
                } else {
                    checkMark.setImageResource(R.drawable.btn_unselected);
                    imageView.setColorFilter(null);
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deselecting is checked first, so an image can still be removed when ten
                        // are chosen; tapping an unselected image at that point only shows a
                        // toast.
                        if (mSelectList.contains(item.getPath())) {
                            mSelectList.remove(item.getPath());
                            checkMark.setImageResource(R.drawable.btn_unselected);
                            imageView.setColorFilter(null);
                        } else if (mSelectList.size() >= 10) {
                            UIUtils.showToastShort("最多选择10张图片");
                        } else {
                            mSelectList.add(item.getPath());
                            checkMark.setImageResource(R.drawable.btn_selected);
                            imageView.setColorFilter(Color.parseColor("#77000000"));
                        }
                    }
                });
            }
        };
        mGridView.setAdapter(mAdapter);
        // Dismissed in refreshView once the scan result has been posted back.
        showProgressDialog("扫描中");
        /**
         * 清空临时文件夹并扫描图片
         */
        ScanImageTask task = new ScanImageTask();
        new Thread(task).start();
    }

    /**
     * Called on the scan thread after the grid refresh has been queued; if the device does not
     * support FFmpeg the exception is only printed and no toast appears.
     */
    private void loadFFmpeg() {
        try {
            FFmpegUtils.getInstance().loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onSuccess() {
                    UIUtils.showToastShort("加载视频处理库成功");
                    Logger.e("加载视频处理库成功");
                }

                @Override
                public void onFailure() {
                    UIUtils.showToastShort("加载视频处理库失败");
                    Logger.e("加载视频处理库失败");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /**
         * 退出此界面时，销毁FFmpeg程序
         */
        FFmpegUtils.killFFmpeg();
    }

    /**
     * 将临时文件夹中复制好的图片合成视频
     */
    private void composeVideo() {
        File file = new File(mTempFolder);
        // Fewer files than selected images means some copies failed, since copyfile swallows its
        // errors, so the run stops; for example 5 selected but 4 copied shows the toast and
        // dismisses the dialog.
        if (file.listFiles().length < mSelectList.size()) {
            UIUtils.showToastShort("裁剪视频失败,请重新选择图片。");
            dimissDialog();
            return;
        }
        List<String> list = new ArrayList<>();
        for (File f : file.listFiles()) {
            list.add(f.getAbsolutePath());
        }
        // The input pattern refers to the numbered copies written by ComposeVideoTask; both
        // callbacks dismiss the progress dialog.
        FFmpegUtils.execFFmpegBinary(
                FFmpegUtils.splitCommand(FFmpegUtils.CMD_COMPOSE_VIDEO, mTempFolder + "/image%0004d.jpg", mOutputPath),
                "合成视频",
                new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String s) {
                        UIUtils.showToastShort("合成视频失败");
                        dimissDialog();
                    }

                    @Override
                    public void onSuccess(String s) {
                        UIUtils.showToastShort("合成图片成功");
                        dimissDialog();
                    }
                });
    }

    /**
     * Queries external images newest-modified first and wraps each row in a PicImage, skipping any
     * path that contains either excluded folder substring. Returns null when the resolver gives no
     * cursor, and that null is what refreshView then hands to the adapter.
     */
    protected List<PicImage> loadData() {
        Cursor mCursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION, null, null,
                "date_modified DESC");
        if (mCursor != null) {
            int idxId = mCursor.getColumnIndex(IMAGE_PROJECTION[3]);
            int idxDateAdded = mCursor.getColumnIndex(IMAGE_PROJECTION[2]);
            int idxName = mCursor.getColumnIndex(IMAGE_PROJECTION[1]);
            int idxData = mCursor.getColumnIndex(IMAGE_PROJECTION[0]);
            List<PicImage> list = new ArrayList<>();
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(idxData);
                if (path.contains("moduoke/image") || path.contains("Camera/VCameraDemo")) {
                    continue;
                }
                long id = mCursor.getLong(idxId);
                long dateAdded = mCursor.getLong(idxDateAdded);
                String name = mCursor.getString(idxName);
                PicImage image = new PicImage(name, path, dateAdded, id);
                Logger.e("image", image.toString());
                list.add(image);
            }
            mCursor.close();
            return list;
        }
        return null;
    }

    /**
     * 刷新视图
     */
    private void refreshView() {
        mAdapter.append(mImageList, true);
        mAdapter.notifyDataSetChanged();
        dimissDialog();
    }

    /**
     * Builds the target by appending name to toFile's absolute path, so name must begin with a
     * separator: folder /tmp plus /image0003.jpg gives /tmp/image0003.jpg. Data moves in 1 MB
     * chunks until read returns no bytes; any exception is only logged, and a file that was never
     * created is caught later by the count check in composeVideo.
     */
    public void copyfile(File fromFile, File toFile, String name) {
        File result = new File(toFile.getAbsolutePath() + name);
        try {
            FileInputStream fosfrom = new FileInputStream(fromFile);
            FileOutputStream fosto = new FileOutputStream(result);
            byte bt[] = new byte[1024 * 1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c); //将内容写到新文件当中
            }
            fosfrom.close();
            fosto.close();
            Logger.e("zzzzz", "copyfile success path " + result.getAbsolutePath());
        } catch (Exception ex) {
            Logger.e("zzzzz", "copyfile copy file " + ex.getMessage());
        }
    }


    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return PicToVideoActivity2.class;
    }


    /**
     * Runs on a worker thread; mImageList is assigned before message 0 is sent, so refreshView
     * reads the finished scan result.
     */
    private class ScanImageTask implements Runnable {

        @Override
        public void run() {
            File file = new File(mTempFolder);
            File[] listFiles = file.listFiles();
            for (File f : listFiles) {
                f.delete();
            }

            mImageList = loadData();

            mHandler.sendEmptyMessage(0);
            loadFFmpeg();
        }
    }

    private class ComposeVideoTask implements Runnable {

        @Override
        public void run() {
            int size = mSelectList.size();
            File toFile = new File(mTempFolder);
            File[] files = toFile.listFiles();
            // Old copies are removed first so the folder holds only this run's frames, which the
            // count check in composeVideo relies on.
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
            // Numbering starts at 1 in selection order, so the third selected image becomes
            // /image0003.jpg.
            for (int i = 0; i < size; i++) {
                // 文件名需与合成命令中的四位序号格式一致
                copyfile(new File(mSelectList.get(i)), toFile, String.format(Locale.US, "/image%04d.jpg", i + 1));

            }
            mHandler.sendEmptyMessage(1);
        }
    }
}
