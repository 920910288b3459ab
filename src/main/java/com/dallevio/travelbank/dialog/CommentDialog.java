/*
 * Bottom-aligned text-input dialog for replying to comments or entering an id. The confirm button
 * trims the text and rejects empty input with a toast; otherwise it passes the text to the
 * optional CommentListener and closes. setHint and setInputNumber change the EditText that init
 * looks up in the constructor, so they work any time after construction.
 */
package com.dallevio.travelbank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

/**
 * 评论输入框(回复评论、输入作品ID)
 */
public class CommentDialog extends Dialog {

	private CommentListener mListener;
	private EditText etInput;

	public void setOnCommentListener(CommentListener listener) {
		this.mListener = listener;
	}

	public CommentDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		init();
		initListener();
	}

	private void init() {
		setContentView(R.layout.dialog_comment);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = LayoutUtil.format(720);
		getWindow().setAttributes(params);
		// Asks for the soft keyboard to show when the dialog window gets focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		etInput = (EditText) findViewById(R.id.comment_input);
	}

	private void initListener() {
		findViewById(R.id.comment_confirm).setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				String text = etInput.getText().toString().trim();
				// Empty input leaves the dialog open. The callback receives the trimmed text and
				// is named onNumberClick whether or not numeric input was set.
				if (StringUtils.isEmpty(text)) {
					UIUtils.showToastShort(R.string.input_content_not);
					return;
				}
				if (mListener != null) {
					mListener.onNumberClick(text);
				}
				dismiss();
			}
		});
	}

	/**
	 * 设置输入框提示
	 */
	public void setHint(String hint) {
		etInput.setHint(hint);
	}

	/**
	 * 只允许输入数字
	 */
	public void setInputNumber() {
		etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public interface CommentListener {
		void onNumberClick(String text);
	}
}
