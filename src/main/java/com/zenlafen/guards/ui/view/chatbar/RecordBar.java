/*
 * Implements a voice-record bar in which holding the record button records audio through a
 * VoiceRecorder. Releasing sends the result to the RecordStateListener as a Bundle holding the
 * file path and duration. The touch listener drives the state field, which a background timer
 * thread reads every 200 ms to grow duration and report progress. Dragging more than 250 px upward
 * switches to cancel mode, where releasing discards the file. A Handler created with the view ends
 * recordings at the time limit by replaying a release, and re-enables the button 300 ms after each
 * release.
 */
package com.zenlafen.guards.ui.view.chatbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.tools.DensityUtil;
import com.zenlafen.guards.tools.ToastUtil;

public class RecordBar extends LinearLayout implements View.OnClickListener,RecordErrorListener{
    private RecordBarListener listener;
    RecordStateListener stateListener;
    private ImageView keyboardButton,moreButton;
    TextView recordButton;

    /**
     * A fresh recorder is made for each press, because stop releases its MediaRecorder.
     */
    VoiceRecorder recorder;

    float startY;
    /**
     * Volatile because the timer thread reads it while the UI thread changes it.
     */
    volatile int state;	// 0 空闲，2 录音中，5 上滑取消
    /**
     * Seconds recorded, grown in 0.2 s steps by the timer thread and read on the UI thread when
     * sending.
     */
    volatile double duration=0;
    Message message;
    volatile Thread timer;	// the press's timer; one left from an earlier press ends when it wakes

    public RecordBar(Context context) {
        super(context);
        initViews(context);
    }

    public RecordBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RecordBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RecordBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        View sourceView=inflate(context, R.layout.recordbar,this);
        keyboardButton=(ImageView)sourceView.findViewById(R.id.btn_recordbar_callkeyboard);
        moreButton=(ImageView)sourceView.findViewById(R.id.btn_recordbar_more);
        recordButton=(TextView)sourceView.findViewById(R.id.tv_recordbar_record);
        keyboardButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // A press while not recording starts the recorder, the duration and a new
                        // timer. A press while state is still 2 instead stops and sends, without
                        // the 0.8 s minimum that a release applies.
                        if (state!=2){
                            //开始录音
                            recorder=new VoiceRecorder(RecordBar.this);
                            recorder.start();
                            duration=0;
                            setBarState(2);
                            timer=new Thread(timerTask);
                            timer.start();
                            stateListener.onRecordState(2);
                            // Raw screen Y of the press. Drags are measured from here, and the
                            // handler reuses it for its synthetic release.
                            startY=event.getRawY();
                        }
                        else {
                            //已经在记录阶段，关闭是发送消息
                            String voicePath=recorder.stop(true);
                            if (voicePath!=null){
                                Bundle messageBundle=new Bundle();
                                messageBundle.putString("msg",voicePath);
                                messageBundle.putDouble("time", duration);
                                stateListener.onMessageSend(messageBundle, 0);
                            }
                            stateListener.onRecordState(0);
                            setBarState(0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // recorder is null only before the first press; after that it keeps the
                        // last press's recorder.
                        if (recorder!=null){
                            switch (state){
                                case 2:
                                    //关闭，发送消息
                                    String voicePath=recorder.stop(true);
                                    // Recordings under 0.8 s are kept on disk by stop(true) but
                                    // not sent. Example: a 0.6 s hold gives three timer ticks, so
                                    // duration is 0.6 and nothing is sent; the listener still gets
                                    // state 0.
                                    if (voicePath!=null&&duration>=0.8){
                                        Bundle messageBundle=new Bundle();
                                        messageBundle.putString("msg", voicePath);
                                        messageBundle.putDouble("time", duration);
                                        stateListener.onMessageSend(messageBundle, 0);
                                    }

                                    stateListener.onRecordState(0);
                                    //防抖
                                    recordButton.setEnabled(false);
                                    message=new Message();
                                    message.arg1=1;
                                    handler.sendMessageDelayed(message,300);
                                    break;
                                case 5:
                                    //关闭，不发送
                                    recorder.stop(false);
                                    stateListener.onRecordState(0);
                                    break;
                            }
                            recordButton.setText(R.string.recordbar_press_and_talk);
                            setBarState(0);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move more than 250 px above the start sets state 5 and reports state
                        // 1; any other move beyond 20 px either way sets state 2. Example: a start
                        // at 1500 and a finger at 1200 give -300, which cancels; moving back to
                        // 1450 gives -50, which records again.
                        float deltaY=event.getRawY()-startY;
                        if (deltaY<-250){
                            //取消
                            state=5;
                            stateListener.onRecordState(1);
                        }
                        else if (Math.abs(deltaY)>20){
                            //回到记录
                            if (state!=2)
                            state=2;
                        }
                        break;
                }
                // The event is always consumed, so the button receives the whole gesture,
                // including moves and the release.
                return true;
            }
        });
    }

    /**
     * Adds 0.2 s every 200 ms while recording or cancelling; stops by itself once the state leaves
     * 2 and 5 or a later press has started another timer. At maxDurationSec it asks the handler
     * to end the recording.
     */
    Runnable timerTask=new Runnable() {
        @Override
        public void run() {
            try{
                while (true){
                    // Checked before sleeping, so a timer whose press has already ended exits
                    // without adding time.
                    if (state!=2 && state!=5 ){
                        return;
                    }
                    Thread.sleep(200);
                    if (timer!=Thread.currentThread()) return;
                    duration+=0.2;
                    if (state==2){
                        // Reports the recorder's amplitude while recording and -1 in cancel mode.
                        // Seconds are truncated, so 1.8 s is reported as 1.
                        stateListener.onRecordProgress((int)recorder.getAmplitude(), (int) duration);
                    }else if (state==5){

                        stateListener.onRecordProgress(-1,(int)duration);
                    }

                    // Once duration reaches maxDurationSec, the ending is posted to the handler,
                    // because views may only be touched on the main thread.
                    if (duration>=VoiceRecorder.maxDurationSec){
                        Message message=new Message();
                        message.arg1=0;
                        handler.sendMessage(message);
                        return;
                    }
                }

            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    };

    /**
     *防抖
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // arg1 0 replays a release 5 px inside the button's left edge at the press's raw Y,
            // which runs the release path of the touch listener. arg1 1 re-enables the button.
            if (msg.arg1==0){ //结束录音
                recordButton.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, recordButton.getLeft() + 5, startY, 0));
            }
            else if (msg.arg1==1)
            {
                recordButton.setEnabled(true);
            }
        }
    };

    /**
     * 改变底下的状态
     * @param state
     */
    final void setBarState(int state){
        // Only states 0 and 2 restyle the button; any other value just sets state. Padding is
        // reapplied after the background, because setting a background drawable can replace the
        // view's padding.
        this.state=state;
        int padding= DensityUtil.dpToPx(getContext(),5.0F);
        switch (state){
            case 0:
                recordButton.setText(R.string.recordbar_press_and_talk);
                recordButton.setBackgroundResource(R.drawable.bg_recordbtn_unpressed);
                recordButton.setTextColor(getResources().getColor(R.color.recordbar_gray));
                recordButton.setPadding(padding, padding, padding, padding);
                break;
            case 2:
                recordButton.setText(R.string.recordbar_loosen_and_end);
                recordButton.setBackgroundResource(R.drawable.bg_recordbtn_pressed);
                recordButton.setTextColor(getResources().getColor(R.color.white));
                recordButton.setPadding(padding, padding, padding, padding);
                break;
        }
    }

    @Override
    public void onClick(View view) {

        // Both buttons are forwarded to the listener by id; with no listener, a click throws
        // IllegalArgumentException.
        if (listener!=null){
            listener.onMessageBarButton(view.getId());
        }else {
            throw new IllegalArgumentException("you must implement RecordBarListener and setListener before you use btn which id = "+view.getId());
        }
    }

    @Override
    public void onRecordError(int code) {
        // Shows a short toast for the codes VoiceRecorder.stop raises: 16 for an oversized file,
        // 17 for one under the minimum size, 18 for an empty or missing file. Other codes are
        // ignored.
        switch (code){
            case 16:
                ToastUtil.showShortToast(getContext(),getContext().getString(R.string.recordbar_file_too_much));
                break;
            case 17:
                ToastUtil.showShortToast(getContext(),getContext().getString(R.string.recordbar_time_too_short));
                break;
            case 18:
                ToastUtil.showShortToast(getContext(),getContext().getString(R.string.recordbar_record_permission_banned));
                break;
        }
    }

    public void setListener(RecordBarListener l){
            listener=l;
    }

    public void setResourceListener(RecordStateListener l){
        stateListener=l;
    }
}
