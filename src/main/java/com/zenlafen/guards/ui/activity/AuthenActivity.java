/*
 * Lets the user enter a name and an ID number and take two photos with the camera, then checks the
 * form when the confirm button is tapped. Taps on the two image views launch the system capture
 * activity with request codes 1 and 2. onActivityResult writes the returned bitmap as a JPEG under
 * StoragePaths.authenPicDir and shows it in the matching view. The confirm checks run in a fixed
 * order and stop at the first failure with a toast; a drawable in the first photo view is what
 * counts as the photo being present.
 */
package com.zenlafen.guards.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.tools.PasswordUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * 身份认证
 */

public class AuthenActivity extends BaseActivity {
    /**
     * Second photo target, filled by results for request code 2; photoView takes request code 1.
     */
    private ImageView photoContraryView;
    private ImageView photoView;
    private EditText nameEdit, numberEdit;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        setTitleText(getString(R.string.anthen_authen));
        initViews();
        setListeners();
    }


    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_ac_authen_name);
        numberEdit = (EditText) findViewById(R.id.et_ac_authen_num);

        photoView = (ImageView) findViewById(R.id.img_ac_authen_photo);
        photoContraryView = (ImageView) findViewById(R.id.img_ac_authen_photo_contrary);
        confirmButton = (Button) findViewById(R.id.btn_ac_authen_confirm);
    }


    private void setListeners() {
        // All three views send clicks to this activity's onClick, since BaseActivity implements
        // View.OnClickListener.
        confirmButton.setOnClickListener(this);
        photoView.setOnClickListener(this);
        photoContraryView.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Lets BaseActivity handle its back button before the ids below are matched; both texts
        // are read on every click, even photo taps.
        super.onClick(view);
        String name = nameEdit.getText().toString();
        String number = numberEdit.getText().toString();
        switch (view.getId()) {
            case R.id.img_ac_authen_photo:
                // onActivityResult uses this request code to pick the view to fill. No output URI
                // is passed, so the camera returns a small bitmap in the "data" extra.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
                break;
            case R.id.img_ac_authen_photo_contrary:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
                break;
            case R.id.btn_ac_authen_confirm:
                if (name.isEmpty()) {
                    Toast.makeText(this, R.string.authen_enter_name, Toast.LENGTH_SHORT).show();
                } else if (number.isEmpty()) {
                    Toast.makeText(this, R.string.authen_enter_number, Toast.LENGTH_SHORT).show();
                } else if (!PasswordUtil.isValidIdNumber(number)) {
                    Toast.makeText(this, R.string.authen_number_error, Toast.LENGTH_SHORT).show();
                } else if (photoView.getDrawable() == null) {
                    Toast.makeText(this, R.string.authen_enter_authen_pic, Toast.LENGTH_SHORT).show();
                } else if (number.length() != 18) {
                    Toast.makeText(this, R.string.authen_number_lenth_error, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful captures are handled; a cancelled camera returns another result code and
        // leaves the view unchanged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The name is eight date digits, an underscore and six time digits with a 12-hour hour
            // field, followed by ".jpg".
            String fileName = new DateFormat().format("yyyyMMdd_hhmmss",
                    Calendar.getInstance(Locale.CHINA))+".jpg";
            Toast.makeText(this, fileName, Toast.LENGTH_LONG).show();

            Bundle bundle = data.getExtras();
            // Without an output URI the camera puts a thumbnail Bitmap under "data"; that
            // thumbnail is what gets saved and displayed.
            Bitmap bitmap = (Bitmap) bundle.get("data");//get bitmap
            FileOutputStream fout = null;
            try {
                // The path is built by plain concatenation, so authenPicDir must end with a
                // separator.
                fout = new FileOutputStream(StoragePaths.authenPicDir+fileName);
                // Quality 100 is the highest JPEG setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            } catch (FileNotFoundException e) {
                // If the file cannot be opened, the error is only logged and the bitmap is still
                // shown below.
                e.printStackTrace();
            }finally {
                // fout stays null when opening failed, so flush and close run only for a stream
                // that was actually opened.
                if (fout != null) {
                    try {
                        fout.flush();
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            photoView.setImageBitmap(bitmap);
        }
        // Same steps as the branch above, for the second photo view.
        if (resultCode == RESULT_OK && requestCode == 2) {
            String fileName = new DateFormat().format("yyyyMMdd_hhmmss",
                    Calendar.getInstance(Locale.CHINA))+".jpg";
            Toast.makeText(this, fileName, Toast.LENGTH_LONG).show();

            Bundle bundle = data.getExtras();
            Bitmap bitmap = (Bitmap) bundle.get("data");//get bitmap
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(StoragePaths.authenPicDir+fileName);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }finally {
                if (fout != null) {
                    try {
                        fout.flush();
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            photoContraryView.setImageBitmap(bitmap);
        }
    }
}
