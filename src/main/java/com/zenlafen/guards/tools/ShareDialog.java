package com.zenlafen.guards.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShareDialog extends Dialog {
    public ShareDialog(final Context context, final String text, String title, final String phone) {
        super(context);
        // Must run before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is converted to pixels for the current screen.
        int padding = DensityUtil.dip2px(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        TextView textView = new TextView(context);
        textView.setText(text);
        layout.addView(textView);
        Button sendButton = new Button(context);
        sendButton.setText("发送短信邀请");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before leaving, so it is not left over the SMS screen.
                dismiss();
                // The smsto: URI opens a messaging app addressed to phone. sms_body pre-fills the
                // same text the dialog shows.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                intent.putExtra("sms_body", text);
                context.startActivity(intent);
            }
        });
        layout.addView(sendButton);
        setContentView(layout);
    }
}
