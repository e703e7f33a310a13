/*
 * Lets the user edit the advanced filter kept in app.advanceFilter: company name, transaction
 * number, area, review state, amount range and payment types. onCreate sizes the window and calls
 * initUI, which binds the views and copies the stored filter into them. Clicks then change the
 * widgets and the checkState field. submit() validates the amount range, writes every field back
 * to app.advanceFilter, sets RESULT_OK and finishes. The review state has no widget value of its
 * own, so checkState carries it from initInput through onClick and reset to submit.
 */
package com.dorridex.hnfm.finance.activity.inoutdetail;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.model.HFArea;
import com.dorridex.utils.NavigationBarUtil;

public class AdvanceFilterActivity extends SuperActivity {

	/**企业名称*/
	private EditText editTextCompanyName;
	/**交易单号*/
	private EditText editTextTransNo;
	/**地区*/
	private LinearLayout layoutArea;
	/**
	 * Filled by initInput only when the user has areas. Item 0 is "全部" and item i+1 is
	 * app.user.areaList[i]; submit relies on that offset.
	 */
	private Spinner spinnerArea;
	
	/**审核状态：0待审核*/
	private TextView textViewCheckState0;//0待审核；1已审核
	/**审核状态：1已审核*/
	private TextView textViewCheckState1;
	/**
	 * "" means no review state is chosen, "0" and "1" are the two states. Only this field, not the
	 * two TextViews, is read when submitting.
	 */
	private String checkState = "";//审核状态
	
	/**金额区间*/
	private TextView textViewSelectMoneyPeriod0;
	/**
	 * The six preset TextViews map to fixed (start, end) pairs, from ("0","10000") up to ("","")
	 * for preset 5. A preset only fills the two amount fields and highlights itself.
	 */
	private TextView textViewSelectMoneyPeriod1;
	private TextView textViewSelectMoneyPeriod2;
	private TextView textViewSelectMoneyPeriod3;
	private TextView textViewSelectMoneyPeriod4;
	private TextView textViewSelectMoneyPeriod5;
	
	/**
	 * submit reads these two fields, not the presets. Nothing in this class clears a preset
	 * highlight when the user types here, so typed values win over the highlighted preset.
	 */
	private EditText editTextStartMoney;
	private EditText editTextEndMoney;
	
	/**支付方式不限*/
	private CheckBox checkboxPayType1;
	/**网银支付*/
	private CheckBox checkboxPayType2;
	/**线下汇款*/
	private CheckBox checkboxPayType3;
	/**转账*/
	private CheckBox checkboxPayType4;
	/**POS*/
	private CheckBox checkboxPayType5;
	
	/**重置*/
	private Button buttonReset;
	/**确定*/
	private Button buttonOk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advance_filter);
		// The window is narrowed by HFApplication.density * 80 and pinned to the right. For example,
		// width 1080 with density 3.0 gives 840.
		getWindow().setLayout((int)(HFApplication.width - HFApplication.density * 80), LayoutParams.MATCH_PARENT);
		getWindow().setGravity(Gravity.RIGHT);
		
		// Must run after setContentView, because initInput looks up the views inside that layout.
		initUI();
		
		if (NavigationBarUtil.hasNavigationBar(this)) {
			NavigationBarUtil.initActivity(findViewById(android.R.id.content));
		}
	}

	@Override
	protected void initUI() {

		initInput();
	}
	
	private void initInput() {
		
		editTextCompanyName = (EditText)findViewById(R.id.editTextCompanyName);
		editTextTransNo = (EditText)findViewById(R.id.editTextTransNo);
		layoutArea = (LinearLayout)findViewById(R.id.layoutArea);
		spinnerArea = (Spinner)findViewById(R.id.spinnerArea);
		
		textViewCheckState0 = (TextView)findViewById(R.id.textViewCheckState0);
		// Every clickable view routes to this activity's onClick, which tells them apart by
		// reference. The pay-type checkboxes get no listener; their checked state is read only in
		// submit.
		textViewCheckState0.setOnClickListener(this);
		textViewCheckState1 = (TextView)findViewById(R.id.textViewCheckState1);
		textViewCheckState1.setOnClickListener(this);
		
		textViewSelectMoneyPeriod0 = (TextView)findViewById(R.id.textViewSelectMoneyPeriod0);
		textViewSelectMoneyPeriod0.setOnClickListener(this);
		textViewSelectMoneyPeriod1 = (TextView)findViewById(R.id.textViewSelectMoneyPeriod1);
		textViewSelectMoneyPeriod1.setOnClickListener(this);
		textViewSelectMoneyPeriod2 = (TextView)findViewById(R.id.textViewSelectMoneyPeriod2);
		textViewSelectMoneyPeriod2.setOnClickListener(this);
		textViewSelectMoneyPeriod3 = (TextView)findViewById(R.id.textViewSelectMoneyPeriod3);
		textViewSelectMoneyPeriod3.setOnClickListener(this);
		textViewSelectMoneyPeriod4 = (TextView)findViewById(R.id.textViewSelectMoneyPeriod4);
		textViewSelectMoneyPeriod4.setOnClickListener(this);
		textViewSelectMoneyPeriod5 = (TextView)findViewById(R.id.textViewSelectMoneyPeriod5);
		textViewSelectMoneyPeriod5.setOnClickListener(this);
		
		editTextStartMoney = (EditText)findViewById(R.id.editTextStartMoney);
		editTextEndMoney = (EditText)findViewById(R.id.editTextEndMoney);
		
		/**支付方式不限*/
		checkboxPayType1 = (CheckBox)this.findViewById(R.id.checkboxPayType1);
		/**网银支付*/
		checkboxPayType2 = (CheckBox)this.findViewById(R.id.checkboxPayType2);
		/**线下汇款*/
		checkboxPayType3 = (CheckBox)this.findViewById(R.id.checkboxPayType3);
		/**转账*/
		checkboxPayType4 = (CheckBox)this.findViewById(R.id.checkboxPayType4);
		/**POS*/
		checkboxPayType5 = (CheckBox)this.findViewById(R.id.checkboxPayType5);
		
		buttonReset = (Button)this.findViewById(R.id.buttonReset);
		buttonReset.setOnClickListener(this);
		buttonOk = (Button)this.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(this);
		
		editTextCompanyName.setText(app.advanceFilter.ename);
		editTextTransNo.setText(app.advanceFilter.num);
		
		// The area row is hidden when the user has no areas, and submit then stores an empty
		// ctyId.
		if (app.user.areaList.size() > 0) {//有地区数据！
			layoutArea.setVisibility(View.VISIBLE);
			
			// The array is one entry longer than areaList so that index 0 can hold "全部".
			String[] areaNames = new String[app.user.areaList.size() + 1];
			areaNames[0] = "全部";
			int selectedAreaPosition = 0;
			for(int i = 0; i < app.user.areaList.size(); i++) {
				HFArea area = app.user.areaList.get(i);
				areaNames[i + 1] = area.name;
				
				if (area.id.equals(app.advanceFilter.ctyId)) {
					selectedAreaPosition = i + 1;
				}
			}
			
			this.initSpinner(spinnerArea, areaNames);
			
			// selectedAreaPosition stays 0 when ctyId is empty or matches no area, which leaves "全部"
			// selected. If several areas share the id, the last match wins.
			if (selectedAreaPosition > 0) {
				spinnerArea.setSelection(selectedAreaPosition);
			}
		} else {
			layoutArea.setVisibility(View.GONE);
		}
		
		// smoney and emoney must be non-null here. A stored pair matching no preset, such as "0"
		// and "20000", highlights nothing but still shows in the two fields below.
		String smoney = app.advanceFilter.smoney;
		String emoney = app.advanceFilter.emoney;
		if (smoney.equals("0") && emoney.equals("10000")) {//1w内
			textViewSelectMoneyPeriod0.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewSelectMoneyPeriod0.setTextColor(res.getColor(R.color.white));
		} else if (smoney.equals("10000") && emoney.equals("30000")) {//1-3w
			textViewSelectMoneyPeriod1.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewSelectMoneyPeriod1.setTextColor(res.getColor(R.color.white));
		} else if (smoney.equals("30000") && emoney.equals("50000")) {//3-5w
			textViewSelectMoneyPeriod2.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewSelectMoneyPeriod2.setTextColor(res.getColor(R.color.white));
		} else if (smoney.equals("50000") && emoney.equals("100000")) {//5-10w
			textViewSelectMoneyPeriod3.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewSelectMoneyPeriod3.setTextColor(res.getColor(R.color.white));
		} else if (smoney.equals("100000") && emoney.equals("")) {//10w+
			textViewSelectMoneyPeriod4.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewSelectMoneyPeriod4.setTextColor(res.getColor(R.color.white));
		} else if (smoney.equals("") && emoney.equals("")) {//不限
			textViewSelectMoneyPeriod5.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewSelectMoneyPeriod5.setTextColor(res.getColor(R.color.white));
		}
		editTextStartMoney.setText(app.advanceFilter.smoney);
		editTextEndMoney.setText(app.advanceFilter.emoney);
		
		// The stored state is copied so that, if the user never touches the state options, submit
		// writes back the same value.
		checkState = app.advanceFilter.checkState;
	
		if ("0".equals(checkState)) {//待审核
			textViewCheckState0.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewCheckState0.setTextColor(res.getColor(R.color.white));
		} else if ("1".equals(checkState)) {//已处理
			textViewCheckState1.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewCheckState1.setTextColor(res.getColor(R.color.white));
		}
		
		// type is a string of one-digit codes, matched with contains. Checkbox 1 maps to "2" and
		// checkbox 2 to "1". For example "153" checks boxes 2, 5 and 3, and submit would then
		// rebuild it as "135" in checkbox order.
		if (app.advanceFilter.type.length() > 0) {
			/**支付方式不限*/
			String types = app.advanceFilter.type;//2,1,3,4,5
			if (types.contains("2")) {
				checkboxPayType1.setChecked(true);
			}
			/**网银支付*/
			if (types.contains("1")) {
				checkboxPayType2.setChecked(true);
			}
			/**线下汇款*/
			if (types.contains("3")) {
				checkboxPayType3.setChecked(true);
			}
			/**转账*/
			if (types.contains("4")) {
				checkboxPayType4.setChecked(true);
			}
			/**POS*/
			if (types.contains("5")) {
				checkboxPayType5.setChecked(true);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The superclass handles the click first, then this chain checks the view against each
		// field by identity.
		super.onClick(v);
		if (v == buttonReset) {
			this.reset();
		} else if (v == buttonOk) {
			this.submit();
		} else if (v == textViewCheckState0) {
			// Picking one state un-highlights the other. Only reset returns checkState to "" ("no
			// state").
			checkState = "0";
			textViewCheckState0.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewCheckState0.setTextColor(res.getColor(R.color.white));
			textViewCheckState1.setBackgroundResource(R.drawable.shape_date_select_bg);
			textViewCheckState1.setTextColor(res.getColor(R.color.contentTextColor));
		} else if (v == textViewCheckState1) {
			checkState = "1";
			textViewCheckState1.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewCheckState1.setTextColor(res.getColor(R.color.white));
			textViewCheckState0.setBackgroundResource(R.drawable.shape_date_select_bg);
			textViewCheckState0.setTextColor(res.getColor(R.color.contentTextColor));
		} else if (v == textViewSelectMoneyPeriod0) {//1w内
			this.initMoneyPeriod("0", "10000", 0);
		} else if (v == textViewSelectMoneyPeriod1) {//1-3w
			this.initMoneyPeriod("10000", "30000", 1);
		} else if (v == textViewSelectMoneyPeriod2) {//3-5w
			this.initMoneyPeriod("30000", "50000", 2);
		} else if (v == textViewSelectMoneyPeriod3) {//5-10w
			this.initMoneyPeriod("50000", "100000", 3);
		} else if (v == textViewSelectMoneyPeriod4) {//10w+
			this.initMoneyPeriod("100000", "", 4);
		} else if (v == textViewSelectMoneyPeriod5) {
			// Preset 5 stores empty start and end amounts, so submit skips the range check and
			// saves an unbounded range.
			this.initMoneyPeriod("", "", 5);
			editTextStartMoney.setText("");
			editTextEndMoney.setText("");
		}
	}
	
	/**
	 * Clears only the widgets and checkState. app.advanceFilter keeps its old values until submit,
	 * so leaving without pressing OK keeps the previous filter.
	 */
	private void reset() {
		editTextCompanyName.setText("");
		editTextTransNo.setText("");
		// The spinner is only filled when areas exist, so it is left alone otherwise.
		if (app.user.areaList.size() > 0) {
			spinnerArea.setSelection(0);
		}
		
		editTextStartMoney.setText("");
		editTextEndMoney.setText("");
		
		checkState = "";
		textViewCheckState0.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewCheckState0.setTextColor(res.getColor(R.color.contentTextColor));
		textViewCheckState1.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewCheckState1.setTextColor(res.getColor(R.color.contentTextColor));
		
		textViewSelectMoneyPeriod0.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewSelectMoneyPeriod0.setTextColor(res.getColor(R.color.contentTextColor));
		
		textViewSelectMoneyPeriod1.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewSelectMoneyPeriod1.setTextColor(res.getColor(R.color.contentTextColor));
		
		textViewSelectMoneyPeriod2.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewSelectMoneyPeriod2.setTextColor(res.getColor(R.color.contentTextColor));
		
		textViewSelectMoneyPeriod3.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewSelectMoneyPeriod3.setTextColor(res.getColor(R.color.contentTextColor));
		
		textViewSelectMoneyPeriod4.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewSelectMoneyPeriod4.setTextColor(res.getColor(R.color.contentTextColor));
		
		textViewSelectMoneyPeriod5.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewSelectMoneyPeriod5.setTextColor(res.getColor(R.color.contentTextColor));
		
		checkboxPayType1.setChecked(false);
		checkboxPayType2.setChecked(false);
		checkboxPayType3.setChecked(false);
		checkboxPayType4.setChecked(false);
		checkboxPayType5.setChecked(false);
	}
	
	/**
	 * Clears all six presets, fills both amount fields, then highlights preset presetIndex.
	 * A presetIndex outside 0..5 leaves every preset unhighlighted.
	 */
	private void initMoneyPeriod(String startMoney, String endMoney, int presetIndex) {
		editTextStartMoney.setText(startMoney);
		editTextEndMoney.setText(endMoney);
		
		textViewSelectMoneyPeriod0.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewSelectMoneyPeriod0.setTextColor(res.getColor(R.color.contentTextColor));
		
		textViewSelectMoneyPeriod1.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewSelectMoneyPeriod1.setTextColor(res.getColor(R.color.contentTextColor));
		
		textViewSelectMoneyPeriod2.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewSelectMoneyPeriod2.setTextColor(res.getColor(R.color.contentTextColor));
		
		textViewSelectMoneyPeriod3.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewSelectMoneyPeriod3.setTextColor(res.getColor(R.color.contentTextColor));
		
		textViewSelectMoneyPeriod4.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewSelectMoneyPeriod4.setTextColor(res.getColor(R.color.contentTextColor));
		
		textViewSelectMoneyPeriod5.setBackgroundResource(R.drawable.shape_date_select_bg);
		textViewSelectMoneyPeriod5.setTextColor(res.getColor(R.color.contentTextColor));
		
		// The switch runs after all six presets have been reset, so at most one stays highlighted.
		switch(presetIndex) {
		case 0:
			textViewSelectMoneyPeriod0.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewSelectMoneyPeriod0.setTextColor(res.getColor(R.color.white));
			break;
		case 1:
			textViewSelectMoneyPeriod1.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewSelectMoneyPeriod1.setTextColor(res.getColor(R.color.white));
			break;
		case 2:
			textViewSelectMoneyPeriod2.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewSelectMoneyPeriod2.setTextColor(res.getColor(R.color.white));
			break;
		case 3:
			textViewSelectMoneyPeriod3.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewSelectMoneyPeriod3.setTextColor(res.getColor(R.color.white));
			break;
		case 4:
			textViewSelectMoneyPeriod4.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewSelectMoneyPeriod4.setTextColor(res.getColor(R.color.white));
			break;
		case 5:
			textViewSelectMoneyPeriod5.setBackgroundResource(R.mipmap.datebuttonbg);
			textViewSelectMoneyPeriod5.setTextColor(res.getColor(R.color.white));
			break;
		}
	}
	
	/**
	 * Reads every widget, validates the amounts, then writes everything to app.advanceFilter at
	 * once. A rejected amount returns before any field is written, so the stored filter stays
	 * whole.
	 */
	private void submit() {
		
		String ename = editTextCompanyName.getText().toString().trim();
		String num = editTextTransNo.getText().toString().trim();
		// An empty ctyId means all areas. It stays empty when the user has no areas or the spinner
		// is on "全部".
		String ctyId = "";
		if (app.user.areaList.size() > 0) {
			int position = spinnerArea.getSelectedItemPosition();
			if (position > 0) {
				// Undoes the "全部" offset: spinner position 2 gives areaList[1].id.
				ctyId = app.user.areaList.get(position - 1).id;
			}
		}
		
		String startMoney = editTextStartMoney.getText().toString().trim();
		String endMoney = editTextEndMoney.getText().toString().trim();
		
		// The range is checked only when both ends are filled. A one-sided range such as "100000"
		// to "" passes as is.
		if (startMoney.length() > 0 && endMoney.length() > 0) {
			try {
				// Text that isn't a whole int, such as "1.5" or a value beyond int range, throws
				// NumberFormatException and is reported as an illegal amount.
				int start = Integer.parseInt(startMoney);
				int end = Integer.parseInt(endMoney);
				// Equal bounds are rejected too: 30000 to 30000 fails, while 10000 to 30000
				// passes.
				if (start >= end) {
					this.showToast("起始金额必须小于截止金额");
					return;
				}
			} catch(Exception e) {
				this.showToast("金额非法");
				return;
			}
		}
		
		app.advanceFilter.ename = ename;
		app.advanceFilter.num = num;
		app.advanceFilter.ctyId = ctyId;
		
		app.advanceFilter.checkState = checkState;
		
		// Amounts are stored as the trimmed text, not as the parsed numbers. initInput compares
		// that text against the preset strings next time.
		app.advanceFilter.smoney = startMoney;
		app.advanceFilter.emoney = endMoney;
		
		// Codes are appended in checkbox order, so the string has no separators and each code
		// appears at most once. With no box checked, type is "" and initInput checks nothing.
		String type = "";
		/**支付方式不限*/
		if (checkboxPayType1.isChecked()) {
			type += "2";
		}
		/**网银支付*/
		if (checkboxPayType2.isChecked()) {
			type += "1";
		}
		/**线下汇款*/
		if (checkboxPayType3.isChecked()) {
			type += "3";
		}
		/**转账*/
		if (checkboxPayType4.isChecked()) {
			type += "4";
		}
		/**POS*/
		if (checkboxPayType5.isChecked()) {
			type += "5";
		}
		
		app.advanceFilter.type = type;
		
		// The result is set before finish so the calling activity receives RESULT_OK.
		this.setResult(RESULT_OK);
		this.finish();
	}
	
}
