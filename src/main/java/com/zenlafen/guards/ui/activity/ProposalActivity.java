/*
 * Sends user feedback: tapping the submit layout posts the signed-in user name and the typed text
 * to the reply endpoint. A status of 1 clears the input and confirms with a toast, while a failure
 * status or a request error shows an error toast. Empty input is stopped locally with a toast, and
 * no request is made.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.ToastUtil;

import okhttp3.Call;

/**
 * 反馈建议活动
 */
public class ProposalActivity extends com.zenlafen.guards.ui.activity.BaseActivity {
    /**
     * 输入框
     */
    EditText feedbackInput;
    /**
     * 提交按钮
     */
    private LinearLayout submitLayout;

    /**
     * initViews must run before setListeners, which uses submitLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposal);
        setTitle(R.string.feed_back);
        //初始化控件
        initViews();
        //注册点击事件
        setListeners();
    }

    //初始化控件
    private void initViews() {
        feedbackInput = (EditText) findViewById(R.id.et_ac_proposal);
        submitLayout = (LinearLayout) findViewById(R.id.ll_ac_proposal);

    }

    /**
     * 注册点击事件
     */
    private void setListeners() {
        // The activity is the listener; onClick routes by view id.
        submitLayout.setOnClickListener(this);
    }

    /**
     * 处理点击事件
     * @param view view
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_ac_proposal:
                // Only an exactly empty string is rejected; text of just spaces passes and is sent
                // as typed.
                if (feedbackInput.getText().toString().equals("") || feedbackInput.getText().toString() == null){
                    //输入意见为空
                    ToastUtil.showShortToast(this, getString(R.string.propo_msg_null));
                }else {
                    //提交意见：发送反馈意见的请求
                    HttpRequests.postRequest("http://app-server.example/guards/api/reply")
                            .addParams("userName", GuardsAPP.getUserName(this))
                            .addParams("words", feedbackInput.getText().toString())
                            .build()
                            .execute(new ApiCallbacks()
                                    .resultCallback(new ResultListener() {
                                        @Override
                                        public void onResult(Result result) {
                                            // A null result shows nothing. Otherwise, 1 clears the
                                            // input and confirms, and any other status shows the
                                            // error toast while keeping the typed text.
                                            if (result != null) {
                                                if (result.getIsSuccess() == 1){
                                                    //提交成功
                                                    //清除输入框
                                                    feedbackInput.setText("");
                                                    ToastUtil.showShortToast(ProposalActivity.this, getString(R.string.propo_send_success));
                                                }else {
                                                    //提交失败
                                                    ToastUtil.showShortToast(ProposalActivity.this, getString(R.string.propo_error));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onRequestError(Call call, Exception e) {
                                            // Request failures reuse the error text used for a
                                            // failure status, and the input stays intact so it can
                                            // be sent again.
                                            ToastUtil.showShortToast(ProposalActivity.this, getString(R.string.propo_error));
                                        }
                                    }));
                }
                break;
        }
    }
}
