/*
 * Centred dialog that lists the given strings and reports the index of the tapped one to an
 * optional listener, then closes. The data is stored before init and initListener run, because the
 * adapter is built from mDatas. A touch outside the dialog also closes it, with no callback.
 */
package com.dallevio.travelbank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.screen.ScreenAdapter;

import java.util.List;

/**
 * 用户选择对话框 排行和地点选择
 */
public class UserChoiceDialog extends Dialog {

    private UserChoiceListener mListener;
    private Context mContext;
    /**
     * Rows come straight from this list, so the reported position indexes into it.
     */
    private List<String> mDatas;

    public UserChoiceDialog(Context context, List<String> datas) {
        super(context, R.style.MyTransparentDialogStyle);

        this.mContext = context;
        this.mDatas = datas;

        init();
        initListener();
    }

    public void setOnChoiceListener(UserChoiceListener mListener) {
        this.mListener = mListener;
    }

    public interface UserChoiceListener {
        void onChoiceClick(int position);
    }

    private void init() {
        setContentView(R.layout.dialog_user_choice);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // The width (360) and the height (720) both go through computeWidth, so the height follows
        // the same width-based scale.
        lp.width = ScreenAdapter.getIntance().computeWidth(360);
        lp.height = ScreenAdapter.getIntance().computeWidth(720);
        getWindow().setAttributes(lp);
        // Unlike the other dialogs here, a touch outside closes this one.
        setCanceledOnTouchOutside(true);
    }

    private void initListener() {
        ListView mListView = (ListView) findViewById(R.id.choice_list);

        mListView.setAdapter(new CommonAdapter<String>(mContext, mDatas, R.layout.item_square) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                TextView textView = helper.getView(R.id.item_text);
                textView.setText(item);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is called before the dialog closes.
                if (mListener != null)
                    mListener.onChoiceClick(position);
                dismiss();
            }
        });
    }

    /**
     * Scales the height the way init does and writes it into the window's attribute object in
     * place.
     */
    public void setHeight(int height) {
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ScreenAdapter.getIntance().computeWidth(height);
    }
}
