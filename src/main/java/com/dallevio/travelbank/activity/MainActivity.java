/*
 * Screen with two handlers that each upload one fixed local file through Api.uploadFile and show
 * the result in a long toast: the server message on success, a fixed failure text otherwise. Both
 * take a View, the signature Android expects for click handlers named in a layout's onClick
 * attribute.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.view.View;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.utils.UIUtils;

import java.io.File;

public class MainActivity extends AbstractActivity {


    @Override
    protected int getLayoutView() {
        return R.layout.activity_main;
    }

    public void uploadFile(View view) {
        File file = new File("/sdcard/moduoke/temp/880201698.mp4");
        Api.uploadFile(file, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                UIUtils.showToastLong(apiResponse.getMessage());
            }

            @Override
            public void onFailure(String errMessage) {
                // The base failure handling runs first, then the failure toast is shown.
                super.onFailure(errMessage);
                UIUtils.showToastLong("上传失败");
            }
        });
    }
    public void uploadImage(View view) {
        File file = new File("/sdcard/xixi.mp4");
        Api.uploadFile(file, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                UIUtils.showToastLong(apiResponse.getMessage());
            }

            @Override
            public void onFailure(String errMessage) {
                super.onFailure(errMessage);
                UIUtils.showToastLong("上传失败");
            }
        });
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return MainActivity.class;
    }

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }
}
