/*
 * Hosts a chat input area that switches between a text bar and a voice-record bar, and manages a
 * shared panel frame below them that is sized to match the soft keyboard. Both child bars report
 * their clicked ids to onMessageBarButton here, which changes bar and frame visibility and the
 * panelState value. A global layout listener on the text field measures the keyboard height on
 * each layout pass, saves it to default shared preferences, and sizes the frame to it, so a
 * fragment shown there takes the keyboard's place. The context must be an Activity, and showing
 * the emoji fragment casts it to FragmentActivity as well.
 */
package com.zenlafen.guards.ui.view.chatbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.StoragePaths;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.h;

import java.io.File;

public class ChatBar extends RelativeLayout implements com.zenlafen.guards.ui.view.chatbar.MessageBarListener, RecordBarListener, com.rockerhieu.emojicon.d
{
    /**
     * Set when the keyboard is hidden only to make room for the emoji panel, so the next layout
     * pass that sees the keyboard gone keeps the frame visible; that pass then resets it to false.
     */
    boolean suppressHide=false;

    private EditText otherInput;
    /**
     * The field that the two interface callbacks below act on; it is assigned only when the emoji
     * button is pressed.
     */
    private EditText currentInput;
    EditText messageEdit;
    FrameLayout contentFrame;
    private Context context;
    private MessageBar messageBar;
    private RecordBar recordBar;
    private View decorView;
    private InputMethodManager inputMethod;

    private Activity activity;
    SharedPreferences prefs;
    /**
     * keyboardHeight holds the last measured keyboard height, so the layout listener reacts only
     * to changes. savedKeyboardHeight is the latest positive measurement, and it is persisted only
     * when it is above 20 px.
     */
    int keyboardHeight,savedKeyboardHeight=100;
    public ChatBar(Context context) {
        super(context);
        this.context=context;
        initViews();
    }

    public ChatBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initViews();
    }

    public ChatBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChatBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context=context;
        initViews();
    }

    /**
     * Inflates view_chatbar into this layout and wires the children. The context is cast to
     * Activity here, so creating the view with any other context throws ClassCastException during
     * construction.
     */
    private void initViews(){
        View sourceView=View.inflate(context, R.layout.view_chatbar,this);
        messageBar=(MessageBar)sourceView.findViewById(R.id.messagebar_chat);
        recordBar=(RecordBar)sourceView.findViewById(R.id.recordbar_chat);
        contentFrame=(FrameLayout)sourceView.findViewById(R.id.fl_bar_content);
        messageEdit=messageBar.messageEdit;
        messageBar.setListener(this);
        recordBar.setListener(this);
        // Listening on the text field's tree gives a callback on every layout pass of the window,
        // which is how this bar detects the keyboard opening and closing.
        messageEdit.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        messageEdit.setOnTouchListener(touchListener );
        activity=(Activity)context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        inputMethod = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window's decor has not been created yet, and in that
        // case the hide methods do nothing.
        decorView = activity.getWindow().peekDecorView();

    }

    /**
     * Hands the same activity to both bars: the text bar gets it as ResourceListener and the
     * record bar as RecordStateListener. The first interface the activity lacks raises
     * IllegalArgumentException; if only the second is missing, the text bar has already been
     * wired.
     */
    public void setResourceListener(Activity activity){
        if (activity instanceof ResourceListener ){
            messageBar.setResourceLisener((ResourceListener)activity);
        }else {
            throw new IllegalArgumentException(activity+"must implement interface "+ ResourceListener.class.getSimpleName());
        }
        if (activity instanceof RecordStateListener ){
            recordBar.setResourceListener((RecordStateListener)activity);
        }else {
            throw new IllegalArgumentException(activity+"must implement interface "+ RecordStateListener.class.getSimpleName());
        }
    }

    /**
     * Hides the keyboard, the frame and both bars, then shows the record bar for kind 0 or the
     * text bar for kind 1. Any other kind leaves both bars hidden.
     */
    public void switchBar(int kind){
        hideKeyboard();
        contentFrame.setVisibility(View.GONE);
        messageBar.setVisibility(View.GONE);
        recordBar.setVisibility(View.GONE);
        switch (kind) {
            case 0:
                recordBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                messageBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    int panelState=0;	//0 一开始就什么都没有，1 就是键盘，2 就是emojiPanel，3就是其他面板

    public boolean isPanelShown(){
        // Any nonzero state counts as shown, including the keyboard alone (state 1).
        return panelState==0?false:true;
    }

    private void showEmojiPanel(){
        // A new fragment is built on every call, with this bar passed in, and it replaces whatever
        // fl_bar_content holds. The commit is asynchronous, so the fragment appears on a later
        // frame.
        Fragment emojiFragment = new h(this);
        FragmentManager manager=((FragmentActivity)activity).getSupportFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.replace(R.id.fl_bar_content,emojiFragment).commit();
    }

    @Override
    public void a(Emojicon emojicon) {
        // Passes currentInput along with the emojicon, so currentInput must already have been set
        // by the emoji button.
        h.a(currentInput, emojicon);
    }

    @Override
    public void b() {
        h.a(currentInput);
    }

    /**
     * Requests focus on press but returns false, so the EditText still handles the touch itself,
     * including cursor placement.
     */
    OnTouchListener touchListener=new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    view.requestFocus();
                    break;
            }
            return false;
        }
    };

    /**
     * Resets panelState to 0 only when the decor view and input method manager were available at
     * construction; otherwise nothing happens.
     */
    public void hideKeyboard(){
        if (decorView!=null&&inputMethod!=null){
            inputMethod.hideSoftInputFromWindow(decorView.getWindowToken(),0);
            panelState=0;
        }
    }

    /**
     * Hides the keyboard but sets suppressHide, so the layout pass that sees the keyboard height
     * drop leaves the frame shown. This is used when switching from the keyboard to the emoji
     * panel.
     */
    public void hideKeyboardKeepingPanel(){
        if (decorView!=null&&inputMethod!=null){
            inputMethod.hideSoftInputFromWindow(decorView.getWindowToken(),0);
            suppressHide=true;
        }
    }

    /**
     * Unlike the hide methods, this does not check for null and does not change panelState;
     * callers set the state themselves.
     */
    public void showKeyboard(View view){
        inputMethod.showSoftInput(view, 0);
    }

    public void hideEmojiPanel(){
        // Does nothing while panelState is 0. Otherwise panelState is set to 0 here even if
        // hideKeyboard skipped its work.
        if (isPanelShown()){
            hideKeyboard();
            contentFrame.setVisibility(View.GONE);
            panelState=0;
        }
    }

    public String getNormalMessage(){
        return messageBar.getMessage();
    }

    public void setNormalMessage(String message){
        messageBar.setMessage(message);
    }

    public EditText getNormalMessageEdText(){
        return messageBar.getMessageEditText();
    }

    /**
     * Acts only when the measured height differs from keyboardHeight. Example: the keyboard opens
     * and the height goes from 0 to 800 px, so the frame height becomes 800 and 800 is saved. The
     * keyboard then closes and the height drops to 0; unless suppressHide is set, the frame is
     * hidden, panelState returns to 0 and the text field loses focus.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            //获取键盘高度
            int height = getSoftKayboardHeight();
            // A previously saved height is applied to the frame on every pass, so the panel has a
            // keyboard-sized height even before the keyboard is first shown.
            if (prefs.getInt("KeyBoardHeight", -1) != -1) {
                ViewGroup.LayoutParams params = contentFrame.getLayoutParams();
                params.height = prefs.getInt("KeyBoardHeight", -1);
            }
            if (height != keyboardHeight) {
                // A measurement of zero or below counts as the keyboard being hidden.
                if (height<=0) {
                    keyboardHeight=height;
                    //键盘被隐藏了
                    if (!suppressHide){
                        contentFrame.setVisibility(View.GONE);
                        panelState=0;
                        messageEdit.clearFocus();
                    }
                    suppressHide=false;
                } else {
                    keyboardHeight=height;

                    //键盘显示
                    savedKeyboardHeight=getSoftKayboardHeight();
                    // The cast assumes the frame sits in a LinearLayout in view_chatbar; a
                    // different parent type would throw ClassCastException here.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentFrame.getLayoutParams();
                    params.height = height;
                    SharedPreferences.Editor editor = prefs.edit();
                    // Smaller heights still size the frame but are not persisted.
                    if (savedKeyboardHeight > 20) {
                        editor.putInt("KeyBoardHeight", savedKeyboardHeight);
                        editor.apply();
                    }
                }

            }
        }
    };

    /**
     * Estimates the keyboard height as the root view height minus the bottom of the visible
     * display frame, minus the navigation bar height on API 20 and up. Example: a root of 1920, a
     * visible bottom of 1080 and a bar of 120 give 1920 - 1080 - 120 = 720. Returns 0 when there
     * is no activity.
     */
    final int getSoftKayboardHeight() {
        Rect r=new Rect();
        if (activity == null){
            return 0;
        }else{
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight =activity.getWindow().getDecorView().getRootView().getHeight();
            int heightDifference = screenHeight - r.bottom;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                // subtract the soft buttons bar height
                heightDifference -= getSoftButtonsBarHeight();
            }
            return heightDifference;
        }
    }

    /**
     * Takes the soft button bar height as how much taller the real display is than the usable
     * metrics. Example: 2040 real and 1920 usable give 120; equal values give 0. getRealMetrics
     * needs API 17.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }


    /**
     * Receives ids from both bars, since both listener interfaces declare this same method.
     */
    @Override
    public void onMessageBarButton(int id) {
        switch (id){
            case R.id.btn_messagebar_callrecord:
                switchBar(0);
                break;
            case R.id.btn_recordbar_callkeyboard:
                switchBar(1);
                break;
            case R.id.edit_messagebar_messageedit:
                // INVISIBLE rather than GONE, so the frame keeps its keyboard-sized space while
                // the keyboard opens.
                contentFrame.setVisibility(View.INVISIBLE);
                panelState=1;
                break;
            case R.id.btn_messagebar_emition:
                if (id==R.id.btn_messagebar_emition){
                    currentInput=messageEdit;
                }else {
                    currentInput=otherInput;
                }
                showEmojiPanel();
                currentInput.requestFocus();
                contentFrame.setVisibility(View.VISIBLE);
                // Toggles the panel. From nothing or another panel (0 or 3), the emoji panel
                // simply shows. From the keyboard (1), the keyboard is hidden with suppressHide so
                // the frame survives the resulting layout pass. From the emoji panel (2), the
                // keyboard is shown over it and the state becomes 1.
                switch (panelState ){
                    case 0:
                    case 3:
                        panelState=2;
                        break;
                    case 1:
                        //键盘=》emoji
                        hideKeyboardKeepingPanel();
                        panelState=2;
                        break;
                    case 2:
                        showKeyboard(currentInput);
                        panelState=1;
                }
                break;
            // Both 'more' buttons launch the camera and then close any open panel.
            case R.id.btn_messagebar_more:
            case R.id.btn_recordbar_more:
                openCamera();
                hideEmojiPanel();
                break;
            // MessageBar has already passed the text to its ResourceListener before forwarding
            // this id, so the field is cleared only after the send.
            case R.id.btn_messagebar_send:
                //发送后清空
                messageEdit.setText("");

                break;

        }
    }

    /**
     * 打开相机
     */
    private void openCamera()
    {
        File file = null ;
        try
        {
            file = new File(StoragePaths.takePhotoPath);
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        Uri fileUri = Uri.fromFile(file) ;
        // Asks a camera app to write the photo to StoragePaths.takePhotoPath; the activity gets
        // the result with request code 256.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE) ;
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri) ;
        ((Activity)context).startActivityForResult( intent,256) ;
    }

    /**
     * Forwards the @-mention flag to the text bar.
     */
    public void setIsAtListener(boolean isAt){
        messageBar.setAtListener(isAt);
    }
}
