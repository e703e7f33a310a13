/*
 * Reads up to four string extras in onCreate, shows one of them as the message, optionally
 * relabels the two buttons, and finishes with a result code as soon as either button is clicked.
 */
package com.dorridex.hnfm.finance.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;

/**
 * Yes/no screen. The caller gets RESULT_OK from the left button (buttonOk) and RESULT_CANCELED
 * from the right one (buttonCancel).
 */
public class CommonConfirmActivity extends SuperActivity {
    private String titleStr = "";
    private String info = "";
    private String leftStr = "";
    private String rightStr = "";

    private Button buttonOk,buttonCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_confirm);

        // An absent extra returns null and replaces the empty default, so these fields may hold
        // null once onCreate has run.
        titleStr = getIntent().getStringExtra("titleStr");
        info = getIntent().getStringExtra("info");
        leftStr = getIntent().getStringExtra("leftStr");
        rightStr = getIntent().getStringExtra("rightStr");
        initUI();
    }

    @Override
    protected void initUI() {
        initContent();
        initButton();
    }

    private void initContent() {
        TextView tvInfo = (TextView) findViewById(R.id.textViewInfo);
        // info is passed through as read, with no null or empty check, unlike the button labels.
        tvInfo.setText(info);
    }

    private void initButton(){
        buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(this);

        buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);

        // A null or empty label leaves the button with the text set in the layout.
        if(leftStr != null && leftStr.length() > 0){
            buttonOk.setText(leftStr);
        }

        if(rightStr != null && rightStr.length() > 0){
            buttonCancel.setText(rightStr);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The buttons are matched by identity, so only these two views finish the screen; other
        // clicks get only the base handling.
        if(v == buttonOk){
            setResult(RESULT_OK);
            finish();
        }else if(v == buttonCancel){
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
