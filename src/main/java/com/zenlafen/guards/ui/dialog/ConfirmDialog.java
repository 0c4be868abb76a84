/*
 * Configurable two-button dialog whose setters store title, message, hint, button text and
 * listeners in fields. onCreate applies those fields to the views once through setupViews. Because
 * of this, most setters take effect only when called before the dialog is first shown; setGravity
 * also updates a view that already exists. Setting a hint makes the message field editable, and
 * getInputText returns what was typed. Either button runs its listener if one is set, then
 * dismisses. Dismissing also hides the soft keyboard.
 */
package com.zenlafen.guards.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlafen.guards.R;

/**
 * A basic dialog with a positive button, a negative button, a title and a message.
 */
public class ConfirmDialog extends Dialog {

    /**
     * Kept to resolve string resources in the int setters and to get the input method service in
     * dismiss.
     */
    private Context context;
    private Button positiveButton;
    private Button negativeButton;

    private TextView titleView;
    private EditText messageView;

    OnClickListener positiveListener;
    OnClickListener negativeListener;

    private String positiveText = null;
    private String negativeText = null;

    private String title = null;
    private String message = null;
    private String hint = null;

    /**
     * Zero means "keep the layout's default" for both the title background and the message
     * gravity.
     */
    private int titleBackground = 0;
    private int gravity = 0;
    private boolean selectAll = false;
    /**
     * False keeps the message as read-only text; setHint switches it to an editable input.
     */
    private boolean editable = false;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog_base_style);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base);
        findViews();
        setupViews();
    }

    /**
     * Finds the views.
     */
    private void findViews() {
        positiveButton = (Button) findViewById(R.id.btn_sure);
        negativeButton = (Button) findViewById(R.id.btn_cancel);
        titleView = (TextView) findViewById(R.id.txt_title);
        messageView = (EditText) findViewById(R.id.txt_msg);
    }

    /**
     * Sets view content.
     */
    private void setupViews() {

        // Applies stored configuration; fields changed after this runs are not reflected, except
        // gravity via setGravity.
        if (titleBackground != 0) {
            titleView.setBackgroundResource(titleBackground);
        }

        messageView.setEnabled(editable);
        if (gravity != 0) {
            messageView.setGravity(gravity);
        }

        //title
        if (title != null) {
            titleView.setText(title);
        } else {
            // Used when no title was set, so the title view is never left empty.
            titleView.setText("提示");
        }
        //button
        if (null != negativeText) {
            // Null text keeps the button label from the layout.
            negativeButton.setText(negativeText);
        }

        if (null != positiveText) {
            positiveButton.setText(positiveText);
        }

        //text
        messageView.setText(message);
        messageView.setHint(hint);
        if (selectAll) {
            // Runs after setText so the cursor is placed at the end of the final message.
            selectAllText();
        }

        //set click on button
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (positiveListener != null) {
                    // The listener runs before dismissal, so it can still read getInputText.
                    positiveListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
                    ConfirmDialog.this.dismiss();
                } else {
                    ConfirmDialog.this.dismiss();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    ConfirmDialog.this.dismiss();
                } else {
                    ConfirmDialog.this.dismiss();
                }
            }
        });
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    /**
     * Stores the value for setupViews and, if the views already exist, applies it immediately.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        if (messageView != null) {
            messageView.setGravity(gravity);
        }
    }

    public void setMessage(int msgId) {
        // Resolved at call time, so the message is fixed even if resources change later.
        this.message = context.getResources().getString(msgId);
    }

    public void setHint(String hint) {
        // A hint implies user input, so the message field is enabled.
        this.editable = true;
        this.hint = hint;
    }

    private void selectAllText() {
        // Moves the cursor to the end of the text, e.g. position 5 for "hello".
        messageView.setSelection(messageView.getText().toString().length());
        messageView.setSelectAllOnFocus(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInputText() {
        return messageView.getText().toString();
    }

    public void setPositiveButton(String text,
                                  OnClickListener listener) {
        this.positiveListener = listener;
        this.positiveText = text;
    }

    public void setPositiveButton(int textId,
                                  OnClickListener listener) {
        this.positiveListener = listener;
        this.positiveText = context.getResources().getString(textId);
    }

    public void setNegativeButton(String text,
                                  OnClickListener listener) {
        this.negativeListener = listener;
        this.negativeText = text;
    }

    public void setNegativeButton(int textId,
                                  OnClickListener listener) {
        this.negativeListener = listener;
        this.negativeText = context.getResources().getString(textId);
    }

    /**
     * Type 3 hides the negative button, leaving a single-button dialog; other values show it.
     * Needs the views, so it must be called after the dialog is created.
     */
    public void setType(int type) {
        negativeButton.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard opened for the message field before the window goes away.
        imm.hideSoftInputFromWindow(messageView.getWindowToken(), 0);
        super.dismiss();
    }
}
