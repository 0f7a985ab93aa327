package com.ralreria.android.ui.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.liqu.market.model.AppDetail;
import android.liqucn.util.StringUtil;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.ui.fragment.CommentFragment;
import com.ralreria.android.util.GlobalUtil;

/**
 * Popup for writing an app comment with a like or dislike; the request goes to the app's
 * add-comment URL and its reply is handled by the comment page (request id 1 there).
 */
public class AddCommentPopWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * commentFragment handles the reply under this id, so both must agree.
	 */
	private static final int REQUEST_ID_ADD_COMMENT = 1;
	private Activity activity;
	private AppDetail appDetail;
	private CommentFragment commentFragment;
	private View vPopWindow;
	private EditText editText;
	private RadioButton like;

	public AddCommentPopWindow(Activity context, AppDetail appDetail, CommentFragment commentFragment) {
		super(context);
		this.activity = context;
		this.appDetail = appDetail;
		this.commentFragment = commentFragment;
		// With a null root the attach flag is ignored, and the layout's own root view is returned.
		vPopWindow = LayoutInflater.from(context).inflate(R.layout.pop_add_comment, null, true);
	}

	/**
	 * Call before showing. The popup covers the whole screen and takes focus so the text field can
	 * get the keyboard.
	 */
	public void setAttribute() {
		setContentView(vPopWindow);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		// Sets the activity window fully opaque.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1f;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Must run before any click reaches onClick, which reads editText and like. like starts
	 * checked.
	 */
	public void initView() {
		TextView textCancel = (TextView) vPopWindow.findViewById(R.id.textView_cancel_comment);
		TextView textSend = (TextView) vPopWindow.findViewById(R.id.textView_send_comment);
		editText = (EditText) vPopWindow.findViewById(R.id.edittext_app_comment);
		like = (RadioButton) vPopWindow.findViewById(R.id.radioButton_like_app);
		like.setChecked(true);
		// Because the popup fills the screen, a tap on this outer area cancels, like the cancel
		// button.
		LinearLayout linearLayout = (LinearLayout) vPopWindow.findViewById(R.id.linear_comment_out);
		textSend.setOnClickListener(this);
		textCancel.setOnClickListener(this);
		linearLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_send_comment:
			// Text that is empty after StringUtil.strip shows a toast, keeps the popup open and
			// sends nothing.
			String content = StringUtil.strip(editText.getText().toString());
			if (TextUtils.isEmpty(content)) {
				GlobalUtil.shortToast(activity, "评论内容不能为空!");
				break;
			}
			RequestInfo request = ApiRequest.getCommentAddRequest(activity, appDetail.mCommentAddUrl,
					like.isChecked(), content);
			// The popup closes at once. The result goes to commentFragment, not here.
			CacheManager.getInstance(activity).register(REQUEST_ID_ADD_COMMENT, request, commentFragment);
			dismiss();
			break;
		case R.id.textView_cancel_comment:
		case R.id.linear_comment_out:
			dismiss();
			break;
		}
	}
}
