/*
 * Shows the software update page: it fills the title, the installed version from
 * HFApplication.APPVER and the new version and release text held in app.update. It then hands
 * app.update.url to downloadOrOpenAttachFile when the update button is pressed, after resolving it
 * with SystemUtils.getFullUrl.
 */
package com.dorridex.hnfm.finance.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.utils.SystemUtils;

/**
 * 软件更新页
 */
public class UpdateInfoActivity extends SuperActivity {

    private Button buttonUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        initUI();
    }

    protected void initUI() {
        initTitle();
        initInput();
    }

    private void initTitle() {
        initTitleBack();
        setTitleText("软件更新");
    }

    /**
     * 初始化
     */
    private void initInput() {
        TextView textViewCurrVersion = (TextView) findViewById(R.id.textViewCurrVersion);
        textViewCurrVersion.setText("版本号V" + HFApplication.APPVER);
        TextView textViewNewVersion = (TextView) findViewById(R.id.textViewNewVersion);
        // app.update must already be filled before this page opens, since its fields are read
        // without a null check.
        textViewNewVersion.setText("更新版本" + app.update.version);
        TextView textViewInfo = (TextView) findViewById(R.id.textViewInfo);
        textViewInfo.setText(app.update.content);
        buttonUpdate = (Button) findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Identity comparison with the button stored in initInput: super.onClick sees every click
        // first, and only this button starts the download.
        if (view == buttonUpdate) {
            downloadOrOpenAttachFile(SystemUtils.getFullUrl(app.update.url));
        }
    }
}
