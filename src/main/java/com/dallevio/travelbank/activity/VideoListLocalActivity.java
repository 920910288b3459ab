/*
 * Lists videos saved on the device, read from the serialized "videoList.object" store. Tapping a
 * row returns that video's position and file path to the calling activity and closes the screen.
 * Long-pressing a row opens a context menu whose delete action removes the entry from the stored
 * list, deletes its image and video files, and drops the row. mDatas is the list read from
 * storage. removeData removes from it and from the adapter at the same index, so the two must stay
 * in the same order.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.bean.VideoSaveBean;
import com.dallevio.travelbank.context.MDKContext;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.DateUtils;
import com.dallevio.travelbank.utils.FileUtils;
import com.dallevio.travelbank.utils.IOUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;

import java.util.List;

/**
 * 本地保存的视频列表
 */
public class VideoListLocalActivity extends AbstractActivity {
    private ListView mListView;
    private CommonAdapter<VideoSaveBean> mAdapter;
    /**
     * Stays null when nothing is stored. Rows, and so deletions, only exist after it has been
     * loaded.
     */
    private List<VideoSaveBean> mDatas;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_video_local_list;
    }

    //顶部控件
    private RelativeLayout rlHeadLayout;
    private ImageButton ibBack, ibHome;
    private TextView tvTitle;

    @Override
    protected void setupView() {
        super.setupView();
        rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        ibBack = (ImageButton) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.header_title);
        ibHome = (ImageButton) findViewById(R.id.head_home);
        mListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        // Sets up the shared header layout with back and home buttons and the fixed title text.
        LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, "视频列表");
    }

    @Override
    protected void setListener() {
        super.setListener();
        //返回键
        ibBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        ibHome.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // The home button jumps to MapActivity3 without finishing this screen.
                ActivityUtils.jumpTo(getAbsActvity(), MapActivity3.class, false);
            }
        });
        // The divider height is scaled through LayoutUtil.format instead of a raw pixel value.
        mListView.setDividerHeight(LayoutUtil.format(20));
        //点击条目时返回所选视频的路径
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is a plain ListView with no header, so the tap position is used directly as
                // the adapter index.
                VideoSaveBean item = mAdapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("position", position);
                data.putExtra("videoPath", item.getVideoPath());
                // The caller reads the "position" and "videoPath" extras from this RESULT_OK
                // intent.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Enables the long-press menu on rows; onDestroy undoes this.
        registerForContextMenu(mListView);
    }

    @Override
    protected void populateData() {
        super.populateData();
        initAdapter();
        findVideoByUser();
    }

    /**
     * 读取本地保存的列表
     */
    private void findVideoByUser() {
        // A null result leaves mDatas null and the list empty.
        Object object = IOUtils.readObject("videoList.object");
        if (object != null) {
            // Unchecked cast: the store is expected to hold a List<VideoSaveBean>, which is what
            // removeData writes back.
            mDatas = (List<VideoSaveBean>) object;
            if (mDatas.size() != 0) {
                for (VideoSaveBean bean : mDatas) {
                    // Logs each saved entry at error level, under a fixed tag.
                    Logger.e("PlayActivity", bean.toString());
                }
                // Passing true makes the stored list fill the adapter as a fresh load, not as an
                // addition to existing rows.
                mAdapter.append(mDatas, true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterForContextMenu(mListView);
    }

    private void initAdapter() {
        mAdapter = new CommonAdapter<VideoSaveBean>(this, null, R.layout.item_video_local_list) {
            @Override
            public void convert(ViewHolder helper, VideoSaveBean item, int position) {
                ImageView ivImage = helper.getView(R.id.item_video_image);
                TextView tvTime = helper.getView(R.id.item_video_time);

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ivImage.getLayoutParams();
                // The thumbnail's height is 9/16 of the screen width, for 16:9. A width of 1080
                // gives 607.
                layoutParams.height = MDKContext.deviceWidth * 9 / 16;
                ivImage.setLayoutParams(layoutParams);

                // Entries with no stored image path skip the image load.
                if (!StringUtils.isEmpty(item.getImagePath())) {
                    ImageUtils.loadImage(ivImage, item.getImagePath());
                }
                // Shows the save time in the pattern "yyyy.MM.dd - HH:mm".
                tvTime.setText(DateUtils.date2String(item.getAddDate(), "yyyy.MM.dd - HH:mm"));
            }
        };

        mListView.setAdapter(mAdapter);
    }

    // 删除指定数据
    private void removeData(int position) {
        showProgressDialog("");
        // Removing from mDatas first and then from the adapter at the same position keeps both
        // lists aligned. This assumes they were filled in the same order by findVideoByUser.
        VideoSaveBean bean = mDatas.remove(position);
        // The shortened list is written back before the files are deleted, so the store stops
        // listing the entry whose files are about to go.
        IOUtils.writeObject("videoList.object", mDatas);
        FileUtils.delFiles(bean.getImagePath());
        FileUtils.delFiles(bean.getVideoPath());
        mAdapter.removeData(position);
        mAdapter.notifyDataSetChanged();
        dimissDialog();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_item_video, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean flag = false;
        // The menu was registered on the ListView, so its info is an AdapterContextMenuInfo that
        // holds the long-pressed row's position.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = menuInfo.position;
        switch (item.getItemId()) {
            case R.id.menu_item_video_del:
                flag = true;
                removeData(position);
                break;
        }
        // Menu items other than delete are passed to the superclass.
        return flag ? true : super.onContextItemSelected(item);
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return VideoListLocalActivity.class;
    }

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }
}
