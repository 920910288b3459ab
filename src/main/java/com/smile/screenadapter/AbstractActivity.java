/*
 * Base activity that fixes the startup order for its subclasses. It sets the layout they name,
 * registers itself with MDKAppManager under their class, runs the setup hooks, and then records
 * itself as AppContext.currentActivity for code such as ScreenAdapter. Progress-dialog calls are
 * forwarded to the one shared ProgressUtil dialog.
 */
package com.smile.screenadapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.smile.screenadapter.context.AppContext;
import com.smile.screenadapter.utils.Logger;
import com.smile.screenadapter.utils.ProgressUtil;
import com.smile.screenadapter.utils.WaitProgressDialog;

/**
 * Activity基类
 */
public abstract class AbstractActivity extends FragmentActivity {

    private WaitProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutView());
        // Keyed by the simple name of getAbsClass(), so a newer instance of the same class
        // replaces the older entry.
        MDKAppManager.getAppManager().addActivity(getAbsClass(), this);
        // These hooks run in this fixed order, all after setContentView, so views can already be
        // looked up inside them.
        getBundle();
        setupView();
        formatViews();
        setListener();
        populateData();
        try {
            // Set only after the hooks, so a hook that calls ScreenAdapter.dip2px still reads the
            // activity that was set before this one.
            AppContext.currentActivity = this;
            Logger.i("ScreenAdapter","当前的activity="+AppContext.currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void getBundle() {
    }

    /**
     * 初始化控件
     */
    protected void setupView() {
    }

    /**
     * 对控件进行位置设置
     */
    protected void formatViews() {
    }

    /**
     * 设置监听
     */
    protected void setListener() {
    }

    ;

    /**
     * 设置数据
     */
    protected void populateData() {
    }

    /**
     * @return 本类
     */
    protected abstract AbstractActivity getAbsActvity();

    /**
     * @return 本类class
     */
    protected abstract Class<? extends Activity> getAbsClass();

    /**
     * @return Layout视图
     */
    protected abstract int getLayoutView();

    public void showProgressDialog(String content) {
        ProgressUtil.show(getAbsActvity(), content);
    }

    public void showProgressDialog(int content) {
        ProgressUtil.show(getAbsActvity(), this.getResources().getString(content));
    }

    public void dimissDialog() {
        ProgressUtil.hide();
    }

}
