/*
 * Collects a nickname, password, confirmation, sex and terms agreement to register the phone
 * number passed in the launching intent's "phone" extra. onClick checks the fields in a fixed
 * order, and register then posts them with a progress dialog open. RegisterCallback parses the
 * reply and sends a message code to the RegisterHandler held in handler. That handler shows the
 * outcome and dismisses the dialog. RadioCheckListener keeps isMale in step with the sex radio
 * group.
 */
package com.zenlafen.guards.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.media.DocumentIntents;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.tools.PasswordUtil;
import com.zenlafen.guards.tools.ToastUtil;

public class InformationActivity extends BaseActivity {
    /**
     * Starts as male and is changed only by RadioCheckListener. It is read both when the request
     * is built and when RegisterCallback stores "mysex".
     */
    boolean isMale = true;
    EditText nicknameEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private CheckBox agreeCheckBox;
    RadioButton boyRadio;
    RadioButton girlRadio;
    private RadioGroup sexGroup;
    private Button submitButton;
    /**
     * Opened by register and dismissed by RegisterHandler after any message it receives.
     */
    ProgressDialog progressDialog;

    /**
     * These codes match the what values RegisterCallback sends: 1 on success, 2 on a network or
     * parse failure, and 100021 when the server refuses.
     */
    private final int successWhat = 1;
    private final int failureWhat = 2;
    private final int resultFailWhat = 100021;

    /**
     * Built without a Looper argument, so it binds to the main thread that constructs the
     * activity, and its messages run there.
     */
    Handler handler = new RegisterHandler(this);

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        setTitleText(getString(R.string.infor_msg));
        initViews();
        setListeners();
    }

    private void initViews() {
        sexGroup = (RadioGroup) findViewById(R.id.radioGroup);
        boyRadio = (RadioButton) findViewById(R.id.radio_man);
        girlRadio = (RadioButton) findViewById(R.id.radio_girl);
        nicknameEdit = (EditText) findViewById(R.id.et_ac_nickname);
        passwordEdit = (EditText) findViewById(R.id.et_ac_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_ac_confirm_pwd);
        submitButton = (Button) findViewById(R.id.btn_ac_price);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_ac_infomation_ser_pro);
        // The two agreement links use this activity as their listener, so their taps arrive in
        // onClick alongside the submit button.
        findViewById(R.id.txt_ac_infomation_ser_pro).setOnClickListener(this);
        findViewById(R.id.txt_ac_infomation_sec_pro).setOnClickListener(this);
    }

    private void setListeners() {
        submitButton.setOnClickListener(this);
        sexGroup.setOnCheckedChangeListener(new RadioCheckListener(this));
    }

    @Override public void onClick(View v) {
        String nickname = nicknameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txt_ac_infomation_ser_pro:
                startActivity(DocumentIntents.createIntent("docx", StoragePaths.serviceDocPath));
                break;
            case R.id.txt_ac_infomation_sec_pro:
                startActivity(DocumentIntents.createIntent("docx", StoragePaths.secretDocPath));
                break;
            // The checks stop at the first failure, so one tap shows at most one toast. With
            // password "1234" and confirmation "1235", the mismatch message shows and PasswordUtil
            // is never consulted.
            case R.id.btn_ac_price:
                if (nickname.isEmpty()) {
                    Toast.makeText(this, R.string.infor_enter_name, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (password.isEmpty()) {
                    Toast.makeText(this, R.string.infor_enter_pwd, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (confirmPassword.isEmpty()) {
                    Toast.makeText(this, R.string.infor_pwd_again, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!password.equals(confirmPassword)) {
                    Toast.makeText(this, R.string.infor_twice_pwd_not_same, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                if (!PasswordUtil.isValidPassword(password)) {
                    Toast.makeText(this, R.string.infor_lengh_must_four, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!agreeCheckBox.isChecked()) {
                    ToastUtil.showShortToast(this, getString(R.string.infor_please_agree));
                    break;
                }
                // The phone is not typed on this screen but taken from the intent that started it;
                // getStringExtra gives null if that extra is absent.
                register(getIntent().getStringExtra("phone"), nickname, password, isMale);
                break;
        }
    }

    /**
     * The sex flag is sent as the text "1" for male or "0" for female. The progress dialog opens
     * before the request so it covers the whole round trip. The phone travels with
     * RegisterCallback so it can be stored on success.
     */
    private void register(String phone, String nickname, String password, boolean male) {
        int sex;
        if (male) {
            sex = 1;
        } else {
            sex = 0;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.infor_msg_loading));
        HttpRequests.postRequest("http://backend.example/guards/api/register")
                .addParams("userName", phone)
                .addParams("nickName", nickname)
                .addParams("security", password)
                .addParams("sex", "" + sex)
                .build().execute(new RegisterCallback(this, phone));
    }
}
