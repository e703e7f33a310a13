/*
 * A right-edge side panel that lets the user pick one of six preset date ranges, shows the chosen
 * start and end dates, and on confirmation publishes the choice as the application-wide period.
 * onCreate copies the shared period's name and dates into a local HFDatePeriod. initInput wires
 * the listeners and then calls initDatePeriod with the saved preset index. initDatePeriod clears
 * every preset highlight and derives showName, startDate and endDate from today's date. It then
 * highlights the chosen preset and records its index. Reset returns to preset 0; OK hands the
 * local object to app.datePeriod, sets RESULT_OK and finishes.
 */
package com.dorridex.hnfm.finance.activity.inoutdetail;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.model.HFDatePeriod;
import com.dorridex.utils.NavigationBarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectDatePeriodActivity extends SuperActivity {
    private LinearLayout layoutStartDate;
    private TextView textViewStartDate;
    private LinearLayout layoutEndDate;
    private TextView textViewEndDate;
    private TextView textViewDateSelect00;
    private TextView textViewDateSelect01;
    private TextView textViewDateSelect02;
    private TextView textViewDateSelect10;
    private TextView textViewDateSelect11;
    private TextView textViewDateSelect12;
    private Button buttonReset;
    private Button buttonOk;

    /**
     * Working copy edited by the presets; app.datePeriod only changes when OK is pressed, so
     * leaving the panel any other way keeps the shared period as it was.
     */
    private HFDatePeriod datePeriod = new HFDatePeriod();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date_period);
        // The window is HFApplication.width less 80 * HFApplication.density wide and full height,
        // pinned to the right edge.
        getWindow().setLayout((int)(HFApplication.width - 80 * HFApplication.density), WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.RIGHT);
        // Copies fields rather than the reference, so preset clicks cannot alter the shared
        // object; dateIndex is not copied here because initInput reads it straight from
        // app.datePeriod.
        if (app.datePeriod != null) {
            datePeriod.showName = app.datePeriod.showName;
            datePeriod.startDate = app.datePeriod.startDate;
            datePeriod.endDate = app.datePeriod.endDate;
        }
        initUI();
        if (NavigationBarUtil.hasNavigationBar(this)) {
            NavigationBarUtil.initActivity(findViewById(android.R.id.content));
        }
    }

    @Override
    protected void initUI() {
        initInput();
    }

    /**
     * Must run after setContentView, and all six preset views must be looked up before
     * initDatePeriod runs, since it touches every one of them.
     */
    private void initInput() {
        layoutStartDate = (LinearLayout)findViewById(R.id.layoutStartDate);
        textViewStartDate = (TextView)findViewById(R.id.textViewStartDate);
        layoutEndDate = (LinearLayout)findViewById(R.id.layoutEndDate);
        textViewEndDate = (TextView)findViewById(R.id.textViewEndDate);
        textViewDateSelect00 = (TextView)findViewById(R.id.textViewDateSelect00);
        textViewDateSelect00.setOnClickListener(this);
        textViewDateSelect01 = (TextView)findViewById(R.id.textViewDateSelect01);
        textViewDateSelect01.setOnClickListener(this);
        textViewDateSelect02 = (TextView)findViewById(R.id.textViewDateSelect02);
        textViewDateSelect02.setOnClickListener(this);
        textViewDateSelect10 = (TextView)findViewById(R.id.textViewDateSelect10);
        textViewDateSelect10.setOnClickListener(this);
        textViewDateSelect11 = (TextView)findViewById(R.id.textViewDateSelect11);
        textViewDateSelect11.setOnClickListener(this);
        textViewDateSelect12 = (TextView)findViewById(R.id.textViewDateSelect12);
        textViewDateSelect12.setOnClickListener(this);
        buttonReset = (Button)findViewById(R.id.buttonReset);
        buttonReset.setOnClickListener(this);
        buttonOk = (Button)findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(this);
        // Re-selects the preset last confirmed, or preset 0 with no shared period. For an index
        // outside 0..5 the switch changes nothing, so the values copied in onCreate stay.
        initDatePeriod(app.datePeriod != null ? app.datePeriod.dateIndex : datePeriod.dateIndex);
    }

    /**
     * Preset views map to indexes 0 to 5 in the order 00, 01, 02, 10, 11, 12; initInput and
     * initDatePeriod rely on the same numbering.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == textViewDateSelect00) {
            initDatePeriod(0);
        } else if (v == textViewDateSelect01) {
            initDatePeriod(1);
        } else if (v == textViewDateSelect02) {
            initDatePeriod(2);
        } else if (v == textViewDateSelect10) {
            initDatePeriod(3);
        } else if (v == textViewDateSelect11) {
            initDatePeriod(4);
        } else if (v == textViewDateSelect12) {
            initDatePeriod(5);
        } else if (v == buttonReset) {
            reset();
        } else if (v == buttonOk) {
            // Assigns this activity's own object rather than a copy, so the shared period and this
            // field become one instance just before the activity finishes.
            app.datePeriod = datePeriod;
            setResult(RESULT_OK);
            finish();
        }
    }

    private void reset() {
        initDatePeriod(0);
    }

    /**
     * Computes today as a yyyy-MM-dd string and a Calendar at the current moment, resets all six
     * presets to the unselected look, then lets the switch fill the period and highlight one
     * preset; only the date part of cal is ever formatted.
     */
    private void initDatePeriod(int dateIndex) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = simpleDateFormat.format(new Date());

        Calendar cal = Calendar.getInstance();
        String calDate;
        textViewDateSelect00.setBackgroundResource(R.drawable.shape_date_select_bg);
        textViewDateSelect01.setBackgroundResource(R.drawable.shape_date_select_bg);
        textViewDateSelect02.setBackgroundResource(R.drawable.shape_date_select_bg);
        textViewDateSelect10.setBackgroundResource(R.drawable.shape_date_select_bg);
        textViewDateSelect11.setBackgroundResource(R.drawable.shape_date_select_bg);
        textViewDateSelect12.setBackgroundResource(R.drawable.shape_date_select_bg);
        textViewDateSelect00.setTextColor(res.getColor(R.color.contentTextColor));
        textViewDateSelect01.setTextColor(res.getColor(R.color.contentTextColor));
        textViewDateSelect02.setTextColor(res.getColor(R.color.contentTextColor));
        textViewDateSelect10.setTextColor(res.getColor(R.color.contentTextColor));
        textViewDateSelect11.setTextColor(res.getColor(R.color.contentTextColor));
        textViewDateSelect12.setTextColor(res.getColor(R.color.contentTextColor));
        switch (dateIndex) {
            case 0:
                datePeriod.showName = "本月";
                // Cuts the two-digit day off today's string and appends 01, so day 15 of a month
                // gives day 01 of the same year and month as the start, and today as the end.
                datePeriod.startDate = dateStr.substring(0, dateStr.length() - 2) + "01";
                datePeriod.endDate = dateStr;
                textViewDateSelect00.setBackgroundResource(R.mipmap.datebuttonbg);
                textViewDateSelect00.setTextColor(res.getColor(R.color.white));
                break;
            case 1:
                datePeriod.showName = "上月";
                // Moves to day 1 of the previous month; getActualMaximum then yields that month's
                // length, for example 31 for January or 28 or 29 for February.
                cal.set(Calendar.DATE, 1);
                cal.add(Calendar.MONTH, -1);
                int maxDate = cal.getActualMaximum(Calendar.DATE);
                dateStr = simpleDateFormat.format(cal.getTime());
                datePeriod.startDate = dateStr.substring(0, dateStr.length() - 2) + "01";
                // maxDate is at least 28, so appending it always keeps the two-digit day of the
                // yyyy-MM-dd form.
                datePeriod.endDate = dateStr.substring(0, dateStr.length() - 2) + maxDate;
                textViewDateSelect01.setBackgroundResource(R.mipmap.datebuttonbg);
                textViewDateSelect01.setTextColor(res.getColor(R.color.white));
                break;
            case 2:
                datePeriod.showName = "本年";
                cal.set(Calendar.DATE, 1);
                // With day and month both reset, cal now stands on January 1 of the current year,
                // and the range runs to today.
                cal.set(Calendar.MONTH, Calendar.JANUARY);
                calDate = simpleDateFormat.format(cal.getTime());
                // calDate and dateStr are both ten characters, so this cuts the day off
                // calDate, which is already January 1.
                datePeriod.startDate = calDate.substring(0, dateStr.length() - 2) + "01";
                datePeriod.endDate = dateStr;
                textViewDateSelect02.setBackgroundResource(R.mipmap.datebuttonbg);
                textViewDateSelect02.setTextColor(res.getColor(R.color.white));
                break;
            case 3:
                datePeriod.showName = "近1月";
                // Counts a fixed 30 days back from today rather than one calendar month, so the
                // start day may differ from today's day of the month.
                cal.add(Calendar.DAY_OF_MONTH, -30);
                calDate = simpleDateFormat.format(cal.getTime());
                datePeriod.startDate = calDate;
                datePeriod.endDate = dateStr;
                textViewDateSelect10.setBackgroundResource(R.mipmap.datebuttonbg);
                textViewDateSelect10.setTextColor(res.getColor(R.color.white));
                break;
            case 4:
                datePeriod.showName = "近3月";
                // Fixed 90 days back, with today as the end.
                cal.add(Calendar.DAY_OF_MONTH, -90);
                calDate = simpleDateFormat.format(cal.getTime());
                datePeriod.startDate = calDate;
                datePeriod.endDate = dateStr;
                textViewDateSelect11.setBackgroundResource(R.mipmap.datebuttonbg);
                textViewDateSelect11.setTextColor(res.getColor(R.color.white));
                break;
            case 5:
                datePeriod.showName = "近1年";
                // Fixed 365 days back, with today as the end.
                cal.add(Calendar.DAY_OF_MONTH, -365);
                calDate = simpleDateFormat.format(cal.getTime());
                datePeriod.startDate = calDate;
                datePeriod.endDate = dateStr;
                textViewDateSelect12.setBackgroundResource(R.mipmap.datebuttonbg);
                textViewDateSelect12.setTextColor(res.getColor(R.color.white));
                break;
        }
        // Stored even for an index outside 0..5, and initInput reads it back as the preset to
        // reselect.
        datePeriod.dateIndex = dateIndex;
        // Shows whatever the period now holds, which for an unmatched index is the values copied
        // in onCreate.
        textViewStartDate.setText(datePeriod.startDate);
        textViewEndDate.setText(datePeriod.endDate);
    }
}
