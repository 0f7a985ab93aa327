/*
 * Shows the user's feedback conversation from the feedback library in a list and lets
 * pull-to-refresh sync it with the server. onResume rebuilds the conversation and adapter each
 * time the screen returns, and sync() later uses that same conversation, so a refresh relies on
 * onResume having run first.
 */
package com.ralreria.android.ui.activity;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.ralreria.android.R;
import com.ralreria.android.ui.adapter.ReplyAdapter;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class FeedBackMsgActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private Conversation mComversation;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ReplyAdapter adapter;
    private ListView mListView;
    
    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbackmsg);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Building a fresh adapter on each resume picks up replies added while the screen was
        // away.
        FeedbackAgent fb = new FeedbackAgent(this);
        mComversation = fb.getDefaultConversation();
        adapter = new ReplyAdapter(FeedBackMsgActivity.this,mComversation);
        mListView.setAdapter(adapter);
    }
    
    private void initView() {
        getActivityHelper().setTitleBarBackButton();
        getActivityHelper().setTitleBarTitle("反馈记录");
        mListView = (ListView) findViewById(R.id.fb_msg_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
        // The activity itself is the refresh listener, so a pull calls onRefresh, which calls
        // sync.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void sync() {
        mComversation.sync(new SyncListener() {
            
            @Override
            public void onSendUserReply(List<Reply> replyList) {}
            
            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                mSwipeRefreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh() {
        sync();
    }
}
