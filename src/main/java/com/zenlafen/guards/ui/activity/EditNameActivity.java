/*
 * Shows a text field prefilled with the "name" extra. The title-bar commit icon returns the
 * trimmed-free text under "name" with RESULT_OK and closes, or shows a toast and stays open when
 * the field is empty. Leaving any other way sets no OK result, so the caller ignores it.
 */
package com.zenlafen.guards.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlafen.guards.R;

/**
 * 编辑姓名页
 */
public class EditNameActivity extends BaseActivity {

    EditText nameInput;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);

        nameInput = (EditText) findViewById(R.id.etxt_edit_name);
        name = getIntent().getStringExtra("name");

        nameInput.setText(name);
        setTitleText(getString(R.string.editname_edit_name));
        setTitleMenuIcon(R.drawable.login_commit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = nameInput.getText().toString();
                // getText().toString() gives an empty string for an empty field; a whitespace-only
                // name passes this check.
                if(name==null||name.equals("")){
                    Toast.makeText(EditNameActivity.this,R.string.editname_name_not_null,Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("name",name);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });

    }
}
