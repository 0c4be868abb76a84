/*
 * Shows the signed-in user's avatar, phone, nickname and sex, and lets the user change the avatar
 * (gallery pick, then crop), the nickname (through EditNameActivity) and the sex (choice dialog).
 * Edits only change the screen and set the two change flags; nothing is sent until the user leaves
 * and agrees to save. Saving posts the profile info first on a worker thread, and the Handler then
 * starts the avatar upload if the avatar also changed. When only the avatar changed, the avatar
 * upload starts directly. Network callbacks report back to the Handler with message codes 1 to 4,
 * and the Handler dismisses the progress dialog and finishes or shows a toast.
 */
package com.zenlafen.guards.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.FileUtils;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.media.AvatarLoader;
import com.zenlafen.guards.ui.dialog.ConfirmDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import okhttp3.Call;

/**
 * 编辑资料页
 */
public class EditDataActivity extends BaseActivity {

    private TextView phoneView;
    private CircleImageView headImage;
    private RelativeLayout nameLayout, headLayout;
    TextView nameView, sexView;

    /**
     * infoChanged is set when the nickname or sex is edited, and avatarChanged only after a crop
     * returns RESULT_OK; together they decide whether confirmExit asks to save and which upload
     * runs first.
     */
    boolean infoChanged = false;
    boolean avatarChanged = false;
    /**
     * Holds 0 or 1, the same as the item index in the sex dialog, where index 1 is the male label;
     * it is posted as a string and stored under "mysex".
     */
    int sex = 0;
    /**
     * Path of the crop output file, chosen in onActivityResult before the crop starts; the avatar
     * upload sends it and, on success, copies it to the per-user file.
     */
    String avatarPath;

    /**
     * The first three codes tell the gallery, name-editor and crop results apart in
     * onActivityResult.
     */
    private final int pickRequest = 1, nameRequest = 2,
            cropRequest = 3, failCode = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_data);

        setTitleText(getString(R.string.eidtdata_edit_data));

        // Views must be looked up before loadUserInfo writes into them and before setListeners
        // attaches to them.
        initViews();

        loadUserInfo();

        setListeners();

    }

    private void setListeners() {
        nameLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        sexView.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    private void initViews() {
        phoneView = (TextView) findViewById(R.id.tv_ac_edit_data_phone);
        nameView = (TextView) findViewById(R.id.txt_edit_data_name);
        sexView = (TextView) findViewById(R.id.tv_ac_edit_data_sex);
        headImage = (CircleImageView) findViewById(R.id.cimg_ac_edit_data_head);
        headLayout = (RelativeLayout) findViewById(R.id.rel_edit_data_head);
        nameLayout = (RelativeLayout) findViewById(R.id.rel_edit_data_name);
    }

    /**
     * Phone comes from the app, nickname from preferences (empty if unset), and sex from the
     * launching intent's "sex" extra.
     */
    private void loadUserInfo() {
        String myPhone = GuardsAPP.getUserName(this);
        AvatarLoader.getInstance().showAvatar(headImage, myPhone);
        nameView.setText(PrefsUtil.getString(this, "mynickname", ""));
        phoneView.setText(myPhone);
        String sex = getIntent().getStringExtra("sex");
        // "1" sets the field and the male label; "0" keeps the field at its initial 0 and sets the
        // female label; any other value leaves the label as laid out.
        if (sex.equals("1")) {
            this.sex = 1;
            sexView.setText(R.string.editdata_man);
        }
        if (sex.equals("0")) {
            sexView.setText(R.string.editdata_girl);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cimg_ac_edit_data_head:
            case R.id.rel_edit_data_head:
                //更改头像
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, pickRequest);
                break;
            case R.id.rel_edit_data_name:
                //更改昵称
                Intent intent2 = new Intent(this, EditNameActivity.class);
                // The current nickname prefills the editor; the edited name comes back under
                // nameRequest.
                intent2.putExtra("name", nameView.getText().toString());
                startActivityForResult(intent2, nameRequest);
                break;
            case R.id.tv_ac_edit_data_sex:
                //更改性别
                final String[] sex = new String[]{"女", "男"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.editdata_you_sex);
                builder.setItems(sex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Marking the info as changed makes confirmExit offer to save.
                        infoChanged = true;
                        EditDataActivity.this.sex = i;
                        sexView.setText(sex[i]);
                    }
                });
                builder.show();
                break;
            case R.id.rel_ac_view_back:
                confirmExit();
                break;
        }
    }

    /**
     * The back key goes through confirmExit; the method returns false for every key and never
     * calls the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
        }
        return false;
    }

    /**
     * With no pending change the page just closes. Otherwise "yes" shows progress and starts
     * uploadInfo if info changed, else uploadAvatar; "no" closes and drops the edits.
     */
    private void confirmExit() {
        if (!infoChanged && !avatarChanged) {
            finish();
        } else {
            //提示保存资料，如果点击否，直接退出此页面。
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getString(R.string.editdata_save_data));
            dialog.setPositiveButton(getString(R.string.editdata_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Assigned before either upload starts so the Handler cases can dismiss it.
                    progressDialog = ProgressDialog.show(EditDataActivity.this, "", "uploading。。。");
                    if (infoChanged) {
                        uploadInfo();
                    } else {
                        uploadAvatar();
                    }
                }
            });
            dialog.setNegativeButton(getString(R.string.editdata_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared by confirmExit, which creates it, and the Handler, which dismisses it.
     */
    ProgressDialog progressDialog;

    //上传个人信息
    final void uploadInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequests.postRequest("http://server.example/guards/api/setinfo")
                        .addParams("userName", GuardsAPP.getUserName(EditDataActivity.this))
                        .addParams("nickName", nameView.getText().toString())
                        .addParams("sex", sex + "")
                        .build()
                        .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                            @Override
                            public void onResult(Result result) {
                                if (result != null) {
                                    try {
                                        if (result.getIsSuccess() == 1) {
                                            PrefsUtil.putString(EditDataActivity.this, "mynickname", nameView.getText().toString());
                                            PrefsUtil.putInt(EditDataActivity.this, "mysex", sex);
                                            GuardsAPP.setNickName(nameView.getText().toString());
                                            // Code 3 lets the Handler decide on the UI thread
                                            // whether the avatar upload follows.
                                            handler.sendEmptyMessage(3);
                                        } else {
                                            handler.sendEmptyMessage(4);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }

                            @Override
                            public void onRequestError(Call call, Exception e) {
                                handler.sendEmptyMessage(4);
                            }
                        }));
            }
        }).start();
    }

    //上传头像
    final void uploadAvatar() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (avatarChanged) {
                    HttpRequests.postRequest("http://server.example/guards/api/setavatar")
                            .addParams("userName", GuardsAPP.getUserName(EditDataActivity.this))
                            .addFile("file", "avatar.jpg", new File(avatarPath))
                            .build()
                            .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                                @Override
                                public void onResult(Result result) {
                                    if (result != null) {
                                        try {
                                            if (result.getIsSuccess() == 1) {
                                                Message message = new Message();
                                                message.what = 1;
                                                handler.sendMessage(message);
                                                // Copies the cropped image to headDir plus the user
                                                // name plus ".jpg", for example headDir +
                                                // "13800000000.jpg" for that user name.
                                                FileUtils.copyFile(avatarPath, StoragePaths.headDir + GuardsAPP.getUserName(EditDataActivity.this) + ".jpg");
                                                finish();
                                            } else {
                                                Message message = new Message();
                                                message.what = 2;
                                                handler.sendMessage(message);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }

                                @Override
                                public void onRequestError(Call call, Exception e) {
                                    Message message = new Message();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                }
                            }));
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor on the activity's thread, so it runs on the main
     * looper, and every view update from the worker-thread callbacks goes through it. Code 1 means
     * avatar saved, 2 avatar failed, 3 info saved, 4 info failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progressDialog.dismiss();
                    finish();
                    break;
                case 2:
                    progressDialog.dismiss();
                    Toast.makeText(EditDataActivity.this, R.string.editdata_send_error, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    PrefsUtil.putString(EditDataActivity.this, "mynickname", nameView.getText().toString());
                    // When the avatar also changed, the progress dialog stays up through the
                    // second upload and is dismissed by code 1 or 2.
                    if (avatarChanged) {
                        uploadAvatar();
                    } else {
                        progressDialog.dismiss();
                        finish();
                    }
                    break;
                case 4:
                    progressDialog.dismiss();
                    Toast.makeText(EditDataActivity.this, R.string.editdata_send_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选取头像后进行裁剪
        if (requestCode == pickRequest && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};//选择查询的字段
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            cursor.moveToFirst();
            //最后根据索引值获取图片路径
            String path = cursor.getString(cursor.getColumnIndex(proj[0]));
            cursor.close();

            Uri uri2 = Uri.fromFile(new File(path));
            // The crop output name uses the current milliseconds, so every crop writes a new file
            // in headDir; mkdir creates only the last directory level.
            avatarPath = StoragePaths.headDir + System.currentTimeMillis() + ".jpg";
            if (!new File(StoragePaths.headDir).exists()) {
                new File(StoragePaths.headDir).mkdir();
            }
            Intent intent1 = createCropIntent(uri2, avatarPath);
            startActivityForResult(intent1, cropRequest);
        }

        if (requestCode == cropRequest && resultCode == RESULT_OK) {
            // Glide keeps its request in the view's tag, so any other object stored there is
            // cleared before loading the new crop.
            headImage.setTag(null);
            Glide.with(this).load(avatarPath).into(headImage);
            // Set only after a successful crop, so a cancelled crop leaves nothing to upload.
            avatarChanged = true;
        }

        if (requestCode == nameRequest && resultCode == RESULT_OK) {
            // Reads the "name" extra that EditNameActivity puts in its result.
            Bundle bundle = data.getExtras();
            String name = bundle.getString("name");
            nameView.setText(name);
            infoChanged = true;
        }
    }

    /**
     * Asks the system crop activity for a square (1:1) crop scaled to 256 by 256 and saved as JPEG
     * at path.
     */
    public static Intent createCropIntent(Uri picUri, String path) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // indicate image type and Uri
        cropIntent.setDataAndType(picUri, "image/*");
        // set crop properties
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("scale", "true");
        // indicate aspect of desired crop
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // indicate output X and Y
        cropIntent.putExtra("outputX", 256);
        cropIntent.putExtra("outputY", 256);
        cropIntent.putExtra("return-data", true);
        cropIntent.putExtra("output", picUri);
        cropIntent.putExtra("noFaceDetection", false);
        // MediaStore.EXTRA_OUTPUT is the key "output", so this put replaces the picUri stored
        // under it above, and the crop is written to path.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        cropIntent.putExtra("outputFormat", "JPEG");
        return cropIntent;
    }
}
