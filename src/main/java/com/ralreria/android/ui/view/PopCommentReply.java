/*
 * A full-screen popup for writing a reply to a comment in CommentDetailActivity. The four-argument
 * constructor stores the target ids and inflates the layout; setAttribute and initView must then
 * be called before showing it, since they attach and wire that layout. Send strips the text and,
 * if any is left, registers a reply request with CacheManager using this popup as listener and
 * dismisses at once. The result arrives later through the cache callbacks, which show a toast,
 * reset CoreConstants.POSTIP and on success reload the activity's data.
 */
package com.ralreria.android.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.liqu.market.model.States;
import android.liqucn.CoreConstants;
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
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.activity.CommentDetailActivity;
import com.ralreria.android.util.GlobalUtil;

public class PopCommentReply extends PopupWindow implements
        View.OnClickListener, OnCacheListener {

    /**
     * Id passed to CacheManager.register and checked in onCacheSuccess to match that result to
     * this reply.
     */
    private final int REQUEST_ID_REPLY_COMMENT = 2;
    RadioButton like;
    RadioButton disLike;
    TextView text_cancle;
    TextView text_send;
    EditText editText;
    LinearLayout linearLayout;
    private CommentDetailActivity activity;
    private View vPopWindow;
    private String table_flag;
    private String index_id;
    private String comment_id;
    private String content; // 用户输入的评论内容

    public PopCommentReply(Context context) {
        super(context);

        // Casts the context, so only a CommentDetailActivity may be passed; this constructor
        // inflates no layout and sets no ids.
        this.activity = (CommentDetailActivity) context;
    }

    public PopCommentReply(CommentDetailActivity context, String index_id,
                           String comment_id, String app) {
        super(context);

        this.activity = context;
        this.index_id = index_id;
        this.comment_id = comment_id;
        this.table_flag = app;

        vPopWindow = LayoutInflater.from(context).inflate(
                R.layout.pop_add_comment, null, true);

    }

    public void setAttribute() {
        setContentView(vPopWindow);
        // Both dimensions fill the parent so the popup covers the screen; focusable lets the edit
        // field take keyboard input.
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // An alpha of 1 leaves the host activity's window fully opaque under the popup.
        backgroundAlpha(1f);
    }

    /**
     * Writes the alpha into the host activity's window attributes; values below 1 dim it behind
     * the popup.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = this.activity.getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        this.activity.getWindow().setAttributes(lp);
    }

    public void initView() {
        text_cancle = (TextView) vPopWindow
                .findViewById(R.id.textView_cancel_comment);
        text_send = (TextView) vPopWindow
                .findViewById(R.id.textView_send_comment);
        editText = (EditText) vPopWindow
                .findViewById(R.id.edittext_app_comment);
        like = (RadioButton) vPopWindow.findViewById(R.id.radioButton_like_app);
        // The rating buttons in the shared layout are hidden because a reply carries no rating.
        like.setVisibility(View.GONE);
        disLike = (RadioButton) vPopWindow
                .findViewById(R.id.radioButton_dislike_app);
        disLike.setVisibility(View.GONE);
        linearLayout = (LinearLayout) vPopWindow
                .findViewById(R.id.linear_comment_out);

        text_send.setOnClickListener(this);
        text_cancle.setOnClickListener(this);
        // A click on the outer layout counts as cancel and closes the popup.
        linearLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.textView_cancel_comment:// 取消提交评论
                dismiss();
                break;
            case R.id.textView_send_comment:// 发表评论
                // 获取用户输入的评论内容
                content = editText.getText().toString();

                // 去除空格之后的内容
                content = StringUtil.strip(content);
                // The popup closes as soon as the request is registered, before any reply from the
                // server arrives.
                if (!TextUtils.isEmpty(content)) {
                    // 提交评论
                    RequestInfo request = ApiRequest.getReplyCommentRequest(
                            activity, content, table_flag, index_id, comment_id);

                    CacheManager.getInstance(activity).register(
                            REQUEST_ID_REPLY_COMMENT, request, this);
                    dismiss();
                } else {
                    // Empty or whitespace-only input sends nothing; a toast is shown and the popup
                    // stays open.
                    GlobalUtil.shortToast(activity,
                            "\u8bc4\u8bba\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a!");
                }
                break;
            case R.id.linear_comment_out:
                dismiss();
                break;
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo info,
                              final CacheException e) {
        GlobalUtil.shortToast(activity, R.string.comment_toast_send_error);
        // Reset here and after a success for this request id, so a finished attempt leaves it
        // empty.
        CoreConstants.POSTIP = "";
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo info, Object result) {
        // Results for any other request id are ignored, including the POSTIP reset.
        if (requestId == REQUEST_ID_REPLY_COMMENT) {
            States states = ApiResponse.getStates((String) result);
            if (states != null) {
                // Only a message of "lose" counts as a failure; any other message refreshes the
                // list and shows the success toast.
                if (states.getMessage().equals("lose")) {
                    GlobalUtil.shortToast(activity, "评论失败");
                } else {
                    activity.setClear(true);

                    activity.setupData();

                    GlobalUtil.longToast(activity,
                            R.string.comment_toast_send_success);
                }
            } else {

                // A response that yields no States is treated as a success as well.
                activity.setClear(true);

                activity.setupData();

                GlobalUtil.longToast(activity,
                        R.string.comment_toast_send_success);
            }
            CoreConstants.POSTIP = "";
        }
    }
}
