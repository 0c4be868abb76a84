/*
 * Implements a text-input bar: a message field with buttons for switching to voice, emoji, 'more'
 * and send. Every click, including taps on the field, is forwarded by view id to the
 * MessageBarListener. The send button first packs the field text into a Bundle and hands it to the
 * ResourceListener. A text watcher swaps the 'more' button for the send button whenever the field
 * holds text, and a focus listener recolours the divider line under the field.
 */
package com.zenlafen.guards.ui.view.chatbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlafen.guards.R;

public class MessageBar extends RelativeLayout implements View.OnClickListener{
    private String tag = MessageBar.class.getSimpleName();

    /**
     * Public so ChatBar can read the field directly during its own setup.
     */
    public EditText messageEdit;
    private ImageView callButton,emojiButton;
    ImageView moreButton;
    View spaceLine;

    TextView sendButton;
    private MessageBarListener listener;
    /**
     * Toggled by setAtListener and read only in onTextChanged.
     */
    boolean atMode=false;

    public MessageBar(Context context) {
        super(context);
        initViews(context);
    }

    public MessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MessageBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MessageBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // inflate attaches the layout to this view, so the lookups below search this bar's own
        // children.
        View sourceView=inflate(context, R.layout.messagebar,this);
        callButton=(ImageView)sourceView.findViewById(R.id.btn_messagebar_callrecord);
        moreButton=(ImageView)sourceView.findViewById(R.id.btn_messagebar_more);
        messageEdit=(EditText)sourceView.findViewById(R.id.edit_messagebar_messageedit);
        emojiButton=(ImageView)sourceView.findViewById(R.id.btn_messagebar_emition);
        sendButton=(TextView)sourceView.findViewById(R.id.btn_messagebar_send);
        spaceLine=sourceView.findViewById(R.id.view_messagebar_spaceline);
        callButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        messageEdit.setOnClickListener(this);

        sendButton.setOnClickListener(this);

        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (atMode) {
                    if (count==1&&charSequence.charAt(start)=='@'){
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Send is visible only while the field has text; an empty field shows 'more'
                // instead, and a GONE button cannot be tapped. Programmatic setText calls pass
                // through here too.
                if(editable.length() > 0){
                    moreButton.setVisibility(GONE);
                    sendButton.setVisibility(VISIBLE);
                }else{
                    moreButton.setVisibility(VISIBLE);

                    sendButton.setVisibility(GONE);
                }
            }
        });
        messageEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    spaceLine.setBackgroundResource(R.color.btn_pressed_green);
                }else {
                    spaceLine.setBackgroundResource(R.color.chatlist_recordbar_stroke);
                }

            }
        });
    }

    /**
     * 添加监听
     */
    private ResourceListener resourceListener;

    /**
     * Sends the field text under key "msg" with message type 2. setResourceLisener must have been
     * called first. The field is not cleared here; ChatBar clears it when the send id reaches it.
     */
    private void sendMessage(){
        Bundle messageBundle=new Bundle();
        messageBundle.putString("msg",messageEdit.getText().toString());
        resourceListener.onMessageSend(messageBundle, 2);
    }
    /**
     * The send Bundle goes out before the listener hears the id. With no MessageBarListener set,
     * any click throws IllegalArgumentException; ChatBar sets itself during construction.
     */
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.btn_messagebar_send){
            sendMessage();
        }

        if (listener!=null){
            listener.onMessageBarButton(view.getId());
        }else {
            throw new IllegalArgumentException("you must implement MessageBarListener and setListener before you use btn which id = "+view.getId());
        }
    }

    public void setAtListener(boolean isAt){
        atMode=isAt;
    }

    public String getMessage(){
        return messageEdit.getText().toString();
    }

    public void setMessage(String message){
        messageEdit.setText(message);
    }

    public EditText getMessageEditText(){
        return messageEdit;
    }

    public void setResourceLisener(ResourceListener l){
        resourceListener=l;
    }

    public void setListener(MessageBarListener l){
        listener=l;
    }
}
