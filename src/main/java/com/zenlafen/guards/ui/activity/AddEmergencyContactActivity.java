/*
 * Lets the user enter or pick a phone number and binds it to their account as an emergency
 * contact. The number comes from typing or from the system contact picker, whose result fills the
 * input field. It is submitted only when confirm is pressed. Confirm validates the field and then
 * posts the bind request. On success the activity reports RESULT_OK to its caller and opens a
 * share dialog inviting the contact.
 */
package com.zenlafen.guards.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.ShareDialog;

import okhttp3.Call;

public class AddEmergencyContactActivity extends BaseActivity {

    private static final String TAG = AddEmergencyContactActivity.class.getSimpleName();

    private Button confirmButton;
    private RelativeLayout contactsLayout;
    private EditText phoneInput;
    /**
     * Holds the field text read at the latest click; addContact sends this value, so it must be
     * refreshed before the request is built.
     */
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_emergenvy_contact);
        setTitleText("添加紧急联系人");
        initViews();
        setListeners();
    }

    /**
     * Initialize views.
     */
    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_input_phone);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        contactsLayout = (RelativeLayout) findViewById(R.id.rel_addemer_mail_list);
    }

    /**
     * Sets listeners
     */
    private void setListeners() {
        confirmButton.setOnClickListener(this);
        contactsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Read on every click, including the contacts row, so the confirm branch always validates
        // the field as it is at that moment.
        phone = phoneInput.getText().toString();
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (TextUtils.isEmpty(phone) || phone.equals("")) {
                    Toast.makeText(this, R.string.emer_phone_not_null, Toast.LENGTH_SHORT).show();
                } else if (phone.length() != 11) {
                    Toast.makeText(this, R.string.addemer_phone_error, Toast.LENGTH_SHORT).show();
                } else if (phone.equals(GuardsAPP.getUserName(this))) {
                    Toast.makeText(this, R.string.addemer_can_not_add_yourself, Toast.LENGTH_SHORT).show();
                } else {
                    addContact();
                }
                break;
            case R.id.rel_addemer_mail_list:
                Intent intentContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 0 is not checked in onActivityResult, which acts on any successful
                // result.
                startActivityForResult(intentContact, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //让Activity帮助管理Cursor就不需要自己调用close方法关闭cursor
            ContentResolver resolver = getContentResolver();
            // Reads the picked contact's row to get its _ID, which keys the phone lookup below.
            Cursor cursor = managedQuery(data.getData(), null, null, null, null);
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Lists every phone row whose CONTACT_ID equals the picked contact's id.
            Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Strips spaces, e.g. "138 0000 0000" becomes "13800000000", so the number can
                // pass the 11-character check.
                phoneNumber = phoneNumber.replace(" ", "");
                // Each row overwrites the field, so for a contact with several numbers the last
                // row wins; picking fills the field but does not submit it.
                phoneInput.setText(phoneNumber);
            }
            phoneCursor.close();
        }
    }

    /**
     * Adds the specified contact.
     */
    private void addContact() {
        // Sends the account's user name together with the validated phone as the contact to bind.
        HttpRequests.postRequest("http://api.example/guards/api/bind").addParams("userName", GuardsAPP.getUserName(this))
                .addParams("contact", phone).build().execute(new ApiCallbacks().resultCallback(new ResultListener() {
            @Override
            public void onResult(Result result) {
                // A null result shows nothing; only a result whose isSuccess is 1 counts as a
                // successful bind.
                if (result != null) {
                    if (result.getIsSuccess() == 1) {
                        // Tells the starting activity that a contact was added, even if the share
                        // dialog is later dismissed.
                        setResult(RESULT_OK);
                        // Builds the invite text from the user's nickname and the app download URL
                        // and addresses it to the bound phone.
                        ShareDialog dialog = new ShareDialog(AddEmergencyContactActivity.this,
                                getString(R.string.addemer_user) + GuardsAPP.getNickName(AddEmergencyContactActivity.this) + getString(R.string.addemer_send_req) + StoragePaths.downloadUrl + getString(R.string.addemer_get_guards),
                                "", phone);
                        dialog.show();
                    } else {
                        Toast.makeText(AddEmergencyContactActivity.this, R.string.addemer_add_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onRequestError(Call call, Exception e) {
                // A network failure shows the same message as a rejected bind.
                Toast.makeText(AddEmergencyContactActivity.this, R.string.addemer_add_error, Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
