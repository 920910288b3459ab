/*
 * Collects free-text feedback and posts it for the current user. setupView binds the header and
 * form widgets, and formatViews and setListener then use them, so setupView has to run first.
 * Pressing submit trims the text and rejects empty input with a toast. Otherwise it shows a
 * progress dialog and calls Api.feedback, and a zero result code closes the screen. onPause
 * cancels requests tagged with this activity, so no reply is handled after the user leaves.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

/**
 * 意见反馈
 */
public class FeedbackActivity extends AbstractActivity {
    private RelativeLayout rlHeadLayout;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibHome;
    private EditText etContent;
    private Button btnSubmit;

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return FeedbackActivity.class;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void setupView() {
        super.setupView();
        rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        ibBack = (ImageButton) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.header_title);
        ibHome = (ImageButton) findViewById(R.id.head_home);
        etContent = (EditText) findViewById(R.id.feedback_content);
        btnSubmit = (Button) findViewById(R.id.feedback_submit);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, UIUtils.getString(R.string.feedback));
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
        ibHome.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                ActivityUtils.jumpTo(getAbsActvity(), MapActivity3.class, true);
            }
        });
        btnSubmit.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // Trimming first means input made only of spaces or line breaks counts as empty
                // and gets the same toast as no input.
                String content = etContent.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    UIUtils.showToastShort(R.string.input_content_not);
                } else {
                    sendFeedback(content);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels every request posted with this activity as its context; the true flag also asks
        // the HTTP library to interrupt requests that are already running.
        ApiHttpClient.getHttpClient().cancelRequests(this, true);
    }

    /**
     * 提交反馈内容
     */
    private void sendFeedback(String content) {
        showProgressDialog(R.string.sending);
        // The user id comes from the application-wide MDKApplication.userInfo, so this screen
        // expects a logged-in user.
        Api.feedback(MDKApplication.userInfo.getId(), content, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // The server message is shown whatever the result. Only result 0 closes the
                // screen, so after any other code the text stays in the box and the user can edit
                // it and resend.
                UIUtils.showToastShort(apiResponse.getMessage());
                if (apiResponse.getResult() == 0) {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismissing the dialog in onFinish rather than onSuccess closes it for requests
                // that do not succeed as well.
                dimissDialog();
            }
        });
    }
}
