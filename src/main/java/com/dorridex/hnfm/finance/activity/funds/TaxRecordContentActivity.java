/*
 * Shows the details of one fund record kept in the shared app.taxRecord, refreshes it from the
 * server, and lets the user audit it, share a screenshot or swipe right to close. onCreate first
 * fills the views from the cached record, then sends a content request. doResponse parses each
 * reply and posts a message to MyHandler. That handler is created with the activity on the main
 * thread, so its success methods run there. They copy the fresh fields into app.taxRecord and call
 * initContent again. After a successful audit, a new content request is sent so the seal and the
 * button follow the server's check state.
 */
package com.dorridex.hnfm.finance.activity.funds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.bean.ResultBean;
import com.dorridex.hnfm.finance.bean.TaxRecordContentBean;
import com.dorridex.hnfm.finance.model.HFTaxRecord;
import com.dorridex.hnfm.finance.net.RequestArgument;
import com.dorridex.hnfm.finance.net.RequestCommand;
import com.dorridex.hnfm.finance.net.RequestURL;
import com.dorridex.hnfm.finance.net.Response;
import com.dorridex.net.http.HttpThread;
import com.dorridex.utils.FormatUtils;
import com.dorridex.utils.SystemUtils;

import java.lang.ref.WeakReference;

public class TaxRecordContentActivity extends SuperActivity implements View.OnTouchListener{
    /**
     * Written in doResponse before message 0 is posted, so getTaxRecordContentSuccess reads the
     * reply that triggered it.
     */
    private TaxRecordContentBean taxRecordContentBean;
    private ResultBean taxRecordCheckBean;

    private ScrollView scrollView;

    private ImageView imageViewPayType,imageViewCheckSeal;
    private TextView textViewMoney,textViewBalance,textViewPayStr,
            textViewCompanyName,textViewPayType,textViewArea,textViewPayTime,
            textViewCheckTime,textViewOtherPartyAccount,textViewOtherPartyBank,
            textViewTransNo;
    private LinearLayout layoutCheckTime;
    private Button buttonAuditConfirm;

    private MyHandler handler = new MyHandler(this);

    /**
     * The weak reference lets a closed activity be collected while messages are still queued; if
     * it is gone, the message is dropped. what 0 means content loaded and 1 means audit succeeded.
     */
    private static class MyHandler extends Handler {

        private WeakReference<TaxRecordContentActivity> reference;

        private MyHandler(TaxRecordContentActivity activity){
            reference = new WeakReference<TaxRecordContentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TaxRecordContentActivity activity = reference.get();
            switch (msg.what) {
                case 0: if(activity != null)activity.getTaxRecordContentSuccess();
                    break;
                case 1: if(activity != null)activity.getTaxRecordCheckSuccess();
                    break;
            }

            super.handleMessage(msg);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tax_record_content);
        // initUI runs before the request, so the cached record shows at once. initContent needs
        // app.taxRecord, its payType, area.name and fundTime to be non-null.
        initUI();

        sendTaxRecordContent();
    }

    /**
     * Because this activity is passed as the listener, the reply comes back through doResponse
     * under TAX_RECORD_CONTENT.
     */
    private void sendTaxRecordContent(){
        httpThread = new HttpThread(
                RequestCommand.TAX_RECORD_CONTENT, RequestURL.TAX_RECORD_CONTENT,
                RequestArgument.getTaxRecordContent(app.user, app.taxRecord), this);
    }

    /**
     * Sends the audit for the same record; the reply arrives in doResponse under TAX_RECORD_CHECK.
     */
    private void sendTaxRecordCheck(){
        httpThread = new HttpThread(
                RequestCommand.TAX_RECORD_CHECK, RequestURL.TAX_RECORD_CHECK,
                RequestArgument.getTaxRecordCheck(app.user, app.taxRecord), this);
    }

    @Override
    protected void initUI() {
        initTitle();
        initInput();
    }

    private void initTitle() {
        initTitleBack();

        setTitleText("资金明细");
        // The right title icon is the share trigger, matched in onClick as imageViewTitleRight.
        initTitleRight(R.mipmap.shareicon);
    }

    private void initInput() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // The scroll view's touches also pass through onTouch, which detects the right swipe that
        // closes the screen.
        scrollView.setOnTouchListener(this);

        imageViewPayType = (ImageView) findViewById(R.id.imageViewPayType);

        textViewPayStr = (TextView) findViewById(R.id.textViewPayStr);
        textViewMoney = (TextView) findViewById(R.id.textViewMoney);
        textViewBalance = (TextView) findViewById(R.id.textViewBalance);
        textViewCompanyName = (TextView) findViewById(R.id.textViewCompanyName);
        textViewPayType = (TextView) findViewById(R.id.textViewPayType);
        textViewArea = (TextView) findViewById(R.id.textViewArea);
        textViewPayTime = (TextView) findViewById(R.id.textViewPayTime);
        layoutCheckTime = (LinearLayout) findViewById(R.id.layoutCheckTime);
        textViewCheckTime = (TextView) findViewById(R.id.textViewCheckTime);
        textViewOtherPartyAccount = (TextView) findViewById(R.id.textViewOtherPartyAccount);
        textViewOtherPartyBank = (TextView) findViewById(R.id.textViewOtherPartyBank);
        textViewTransNo = (TextView) findViewById(R.id.textViewTransNo);
        imageViewCheckSeal = (ImageView) findViewById(R.id.imageViewCheckSeal);

        buttonAuditConfirm = (Button) findViewById(R.id.buttonAuditConfirm);
        buttonAuditConfirm.setOnClickListener(this);
        // The button starts hidden, and initContent sets its real visibility from the record's
        // state.
        buttonAuditConfirm.setVisibility(View.GONE);
        // Called last, because it writes into every view bound above.
        initContent();
    }

    private void initContent(){
        // The four income pay types show in the main colour with their own icon. Every other
        // value, PAY_TYPE_POS_OUTCOME included, shows as an expense.
        if(HFTaxRecord.PAY_TYPE_ONLINE_BANK_TRANSFER.equals(app.taxRecord.payType)){
            textViewMoney.setTextColor(res.getColor(R.color.mainColor));
            imageViewPayType.setImageResource(R.mipmap.paytype2);
            textViewPayStr.setText(R.string.inMoney);
        }else if(HFTaxRecord.PAY_TYPE_POS_BANK_CARD.equals(app.taxRecord.payType)){
            textViewMoney.setTextColor(res.getColor(R.color.mainColor));
            imageViewPayType.setImageResource(R.mipmap.paytype5);
            textViewPayStr.setText(R.string.inMoney);
        }else if(HFTaxRecord.PAY_TYPE_ALIPAY.equals(app.taxRecord.payType)){
            textViewMoney.setTextColor(res.getColor(R.color.mainColor));
            imageViewPayType.setImageResource(R.mipmap.paytype4);
            textViewPayStr.setText(R.string.inMoney);
        }else if(HFTaxRecord.PAY_TYPE_WXPAY.equals(app.taxRecord.payType)){
            textViewMoney.setTextColor(res.getColor(R.color.mainColor));
            imageViewPayType.setImageResource(R.mipmap.paytype3);
            textViewPayStr.setText(R.string.inMoney);
        }else{
            imageViewPayType.setImageResource(R.mipmap.paytype1);
            textViewMoney.setTextColor(res.getColor(R.color.outcomeTextColor));
            textViewPayStr.setText("支出金额(元)");
        }

        textViewMoney.setText(FormatUtils.formatDecimal(app.taxRecord.money));
        textViewBalance.setText("交易后余额 "+FormatUtils.formatDecimal(app.taxRecord.sMoney));
        textViewCompanyName.setText(app.taxRecord.companyName);
        textViewPayType.setText(app.taxRecord.getPayTypeString(app.transTypeList));
        // An empty area name shows as "--".
        String areaStr = "--";
        if(app.taxRecord.area.name.length() > 0){
            areaStr = app.taxRecord.area.name;
        }
        textViewArea.setText(areaStr);
        textViewPayTime.setText(app.taxRecord.payTime);
        // The check-time row appears only when fundTime is non-empty.
        if(app.taxRecord.fundTime.length() > 0){
            layoutCheckTime.setVisibility(View.VISIBLE);
            textViewCheckTime.setText(app.taxRecord.fundTime);
        }else{
            layoutCheckTime.setVisibility(View.GONE);
        }
        textViewOtherPartyAccount.setText(app.taxRecord.toAcnt);
        textViewOtherPartyBank.setText(app.taxRecord.toName);
        textViewTransNo.setText(app.taxRecord.num);

        // For PAY_TYPE_POS_OUTCOME the seal keeps the layout's visibility. Otherwise checkState 0
        // hides it and any other value draws it. If the seal can't be built, the view keeps its
        // current image.
        if(!app.taxRecord.payType.equals(HFTaxRecord.PAY_TYPE_POS_OUTCOME)){
            if(app.taxRecord.checkState == 0){
                imageViewCheckSeal.setVisibility(View.INVISIBLE);
            }else{
                imageViewCheckSeal.setVisibility(View.VISIBLE);
                Bitmap sealBitmap = getSealBitmap();
                if(sealBitmap != null){
                    imageViewCheckSeal.setImageBitmap(sealBitmap);
                }
            }
        }
        // The audit button is offered for a record not yet checked, as the list adapters mark it.
        buttonAuditConfirm.setVisibility(app.taxRecord.checkState == 0 && !app.taxRecord.payType.equals(HFTaxRecord.PAY_TYPE_POS_OUTCOME) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // These are two separate checks, not an else chain. The screenshot is passed to share even
        // when getBitmapByView returns null.
        if(v == imageViewTitleRight){
            SystemUtils.share(this,
                    TaxRecordContentActivity.getBitmapByView(scrollView));
        }
        if(v == buttonAuditConfirm){
            sendTaxRecordCheck();
        }
    }

    /**
     * 获取ScrollView截图
     */
    public static Bitmap getBitmapByView(ScrollView v) {
        // The heights of all children are summed, so the bitmap covers the whole scrolled content
        // and not just the visible part. Each child's background is set to white as a lasting side
        // effect on the shown views. RGB_565 uses two bytes per pixel, so a 1080 by 3000 capture
        // takes about 6.5 MB. A zero width or height makes createBitmap throw, and the method then
        // returns null.
        int h = 0;
        try{
            // 获取ScrollView实际高度
            for (int i = 0; i < v.getChildCount(); i++) {
                h += v.getChildAt(i).getHeight();
                v.getChildAt(i).setBackgroundColor(
                        Color.WHITE);
            }

            // 创建对应大小的bitmap
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), h,
                    Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
            return bitmap;
        }catch(Exception e){
            if(HFApplication.isInTestMode){
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public void doResponse(byte requestType, String response) {
        super.doResponse(requestType, response);

        switch (requestType) {
            case RequestCommand.TAX_RECORD_CONTENT:{
                try {
                    taxRecordContentBean = Response.parseTaxRecordContent(response);
                    if(taxRecordContentBean.success){
                        // The message carries no data; the handler reads taxRecordContentBean
                        // instead.
                        handler.sendEmptyMessage(0);
                    }else{
                        // Code CODE_NOT_LOGIN posts an extra 200 message ahead of the generic 100.
                        if(taxRecordContentBean.code.equals(ResultBean.CODE_NOT_LOGIN)){
                            errorHandler.sendEmptyMessage(200);
                        }
                        // resMsg is set before message 100 is posted, so the server's text is
                        // already in place when that message is handled.
                        resMsg = taxRecordContentBean.msg;
                        errorHandler.sendEmptyMessage(100);
                    }
                } catch (Exception e) {
                    // Message 101 covers a parse failure or any other exception in this branch,
                    // for example a null code.
                    errorHandler.sendEmptyMessage(101);
                    if(HFApplication.isInTestMode){
                        e.printStackTrace();
                    }
                }
            }break;

            case RequestCommand.TAX_RECORD_CHECK:{
                try {
                    // Only success, code and msg of this generic result are used.
                    taxRecordCheckBean = Response.parseResult(response);
                    if(taxRecordCheckBean.success){
                        handler.sendEmptyMessage(1);
                    }else{
                        if(taxRecordCheckBean.code.equals(ResultBean.CODE_NOT_LOGIN)){
                            errorHandler.sendEmptyMessage(200);
                        }
                        resMsg = taxRecordCheckBean.msg;
                        errorHandler.sendEmptyMessage(100);
                    }
                } catch (Exception e) {
                    errorHandler.sendEmptyMessage(101);
                    if(HFApplication.isInTestMode){
                        e.printStackTrace();
                    }
                }
            }break;
        }
    }

    /**
     * Listed fields are copied into the shared record instead of replacing it, so payType, payTime
     * and unlisted fields keep their local values. The area name is overwritten only when the
     * server sends a non-empty one, so an empty reply never clears a known name.
     */
    private void getTaxRecordContentSuccess(){
        HFTaxRecord taxRecord = taxRecordContentBean.content;
        app.taxRecord.money = taxRecord.money;
        app.taxRecord.sMoney = taxRecord.sMoney;
        app.taxRecord.companyName = taxRecord.companyName;
        app.taxRecord.toAcnt = taxRecord.toAcnt;
        app.taxRecord.toName = taxRecord.toName;
        app.taxRecord.num = taxRecord.num;
        app.taxRecord.checkUserName = taxRecord.checkUserName;
        app.taxRecord.checkState = taxRecord.checkState;
        app.taxRecord.fundTime = taxRecord.fundTime;
        app.taxRecord.checkTime = taxRecord.checkTime;
        if(taxRecord.area.name.length() > 0){
            app.taxRecord.area.name = taxRecord.area.name;
        }

        initContent();
    }

    /**
     * The record is fetched again so checkState, checkUserName and checkTime come from the server.
     * initContent then hides the audit button and draws the seal.
     */
    private void getTaxRecordCheckSuccess(){
        showToast("审核成功");
        sendTaxRecordContent();
    }

    /**
     * Coordinates from the down and up events of a single gesture, compared in onTouch.
     */
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            // More than 30 px of vertical movement in either direction counts as a scroll and is
            // ignored. Otherwise a rightward move over 30 px closes the screen. For example, down
            // at (100,500) and up at (150,510) gives dy 10 and dx 50, so the activity finishes.
            // Leftward moves fall through.
            if (y1 - y2 > 30 || y2 - y1 > 30) {
                // 上下滑动：不处理
            } else if (x2 - x1 > 30) {
                // 向右滑动：关闭页面
                this.finish();
                return true;
            }
        }
        // The result of the activity's own onTouchEvent is returned; when it is false, the scroll
        // view still receives the event and scrolls.
        return super.onTouchEvent(event);
    }

    private Bitmap getSealBitmap(){
        try {
            // If decoding yields null, the call below throws, the catch returns null, and the seal
            // view keeps its current image.
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.mipmap.checksealbg);
            bitmap.setHasAlpha(true);

            // 创建一个新的和SRC长度宽度一样的位图
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            newBitmap.setHasAlpha(true);
            // Drawing happens on a fresh ARGB_8888 bitmap, so the decoded background stays
            // unchanged and the transparent areas stay transparent.
            Canvas canvas = new Canvas(newBitmap);
            //清空画布
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            Paint paint = new Paint();
            paint.setColor(res.getColor(R.color.red));
            paint.setAntiAlias(true);//设置抗锯齿

            paint.setTextSize(32);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // Text size and positions are in pixels of the decoded bitmap, with each line placed
            // 40 px below the one before.
            canvas.drawText("审  核  人："+app.taxRecord.checkUserName, 80, 210, paint);

            // The value is split around index 10. For text shaped like yyyy-MM-dd HH:mm:ss,
            // substring(0, 10) gives yyyy-MM-dd and substring(11) gives HH:mm:ss, dropping the
            // separator. Values of 11 characters or fewer show only the reviewer line.
            if(app.taxRecord.checkTime.length() > 11){
                canvas.drawText("审核日期："+app.taxRecord.checkTime.substring(0, 10), 80, 250, paint);
                canvas.drawText("审核时间："+app.taxRecord.checkTime.substring(11), 80, 290, paint);
            }

            Matrix matrix = new Matrix();
            // The rotated copy is sized to the turned image's bounding box. A 400 by 300 stamp
            // becomes roughly 497 by 460 (w·cos30 + h·sin30 by w·sin30 + h·cos30), with
            // transparent corners.
            matrix.setRotate(-30);

            Bitmap bm = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, false);
            bm.setHasAlpha(true);
            // Only the intermediate bitmap is recycled, after the rotated copy has been made from
            // it.
            newBitmap.recycle();

            return bm;
        }catch (Exception e){
            return null;
        }
    }
}
