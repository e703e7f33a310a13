/*
 * Shows the release notes from app.update and offers to download the new package. When fupdate is
 * 1, the close icon is hidden and back does nothing, so the user can only take the update.
 * app.update must be set before this screen starts, as SettingListActivity's getUpdateSuccess
 * does.
 */
package com.dorridex.hnfm.finance.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.utils.SystemUtils;

public class UpdateConfirmActivity extends SuperActivity {

    private TextView textViewUpdateInfo;
    private Button buttonUpdate;
    private ImageView imageViewClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_confirm);
        initUI();
    }

    @Override
    public void initUI(){
        initInput();
    }

    private void initInput(){
        textViewUpdateInfo = (TextView)findViewById(R.id.textViewUpdateInfo);

        buttonUpdate = (Button)findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(this);
        imageViewClose = (ImageView)findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);

        textViewUpdateInfo.setText(app.update.content);
        if (app.update.fupdate == 1) {
            imageViewClose.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        if (view == buttonUpdate){
            // app.update.url is passed through SystemUtils.getFullUrl before the inherited
            // download helper receives it.
            downloadOrOpenAttachFile(SystemUtils.getFullUrl(app.update.url));
        } else if (view == imageViewClose){
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        // 强制升级时返回键不起作用
        if (app.update.fupdate == 0) {
            super.onBackPressed();
        }
    }
}
