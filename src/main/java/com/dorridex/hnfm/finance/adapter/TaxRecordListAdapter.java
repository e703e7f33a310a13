/*
 * Renders payment records as list rows, each with a company, area, a small pay-type icon, pay-type
 * text, pay time, a signed amount, a status marker and an optional funding-time block. Rows are
 * reused through a ViewHolder set as the view tag. Each branch therefore sets every view's image,
 * text, colour or visibility, so no value from an earlier record is left on a reused row. Pay-type
 * text comes from getPayTypeString using the transTypeList held by the activity's app.
 */
package com.dorridex.hnfm.finance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.model.HFTaxRecord;

import java.util.ArrayList;

public class TaxRecordListAdapter extends BaseAdapter {

	private SuperActivity activity;
	private ArrayList<HFTaxRecord> list;
	private boolean isShowWholeDate;

	public TaxRecordListAdapter(SuperActivity activity,
			ArrayList<HFTaxRecord> list) {
		// Delegates to the full constructor with the flag set to true.
		this(activity, list, true);
	}

	public TaxRecordListAdapter(SuperActivity activity,
			ArrayList<HFTaxRecord> list, boolean isShowWholeDate) {
		this.activity = activity;
		this.list = list;
		this.isShowWholeDate = isShowWholeDate;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.list_tax_record_item, null);
			holder.companyName = (TextView) convertView
					.findViewById(R.id.textViewCompanyName);
			holder.area = (TextView) convertView.findViewById(R.id.textViewArea);
			holder.checkState = (ImageView) convertView
					.findViewById(R.id.imageViewCheckState);
			holder.payTypeIcon = (ImageView) convertView
					.findViewById(R.id.imageViewPayTypeIcon);
			
			holder.payType = (TextView) convertView
					.findViewById(R.id.textViewPayType);
			holder.payTime = (TextView) convertView
					.findViewById(R.id.textViewPayTime);
			holder.money = (TextView) convertView
					.findViewById(R.id.textViewMoney);
			holder.status = (TextView) convertView
					.findViewById(R.id.textViewStatus);
			holder.layoutCheckTime = (LinearLayout) convertView
					.findViewById(R.id.layoutCheckTime);
			holder.checkTime = (TextView) convertView
					.findViewById(R.id.textViewCheckTime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HFTaxRecord entity = list.get(position);
		holder.companyName.setText(entity.companyName);
		String areaName = "--";
		// area.name must be non-null. An empty name shows "--".
		if (entity.area.name.length() > 0) {
			areaName = entity.area.name;
		}
		holder.area.setText(areaName);

		
		if (entity.checkState==0&&!entity.payType.equals(HFTaxRecord.PAY_TYPE_POS_OUTCOME)) {
			holder.checkState.setVisibility(View.VISIBLE);
		} else {
			holder.checkState.setVisibility(View.GONE);
		}
		//  隐藏
		holder.checkState.setVisibility(View.GONE);
		
		//小标签图片
		if(HFTaxRecord.PAY_TYPE_ONLINE_BANK_TRANSFER.equals(entity.payType)){
			
			holder.payTypeIcon.setImageResource(R.mipmap.paytype1small);
			
		}else if(HFTaxRecord.PAY_TYPE_POS_OUTCOME.equals(entity.payType)){
			
			holder.payTypeIcon.setImageResource(R.mipmap.paytype2small);
			
		}else if(HFTaxRecord.PAY_TYPE_WXPAY.equals(entity.payType)){
			
			holder.payTypeIcon.setImageResource(R.mipmap.paytype3small);
			
		}else if(HFTaxRecord.PAY_TYPE_ALIPAY.equals(entity.payType)){
			
			holder.payTypeIcon.setImageResource(R.mipmap.paytype4small);
			
		}else if(HFTaxRecord.PAY_TYPE_POS_BANK_CARD.equals(entity.payType)){
			
			holder.payTypeIcon.setImageResource(R.mipmap.paytype5small);
			
		}else{
			// Clears the icon for unknown pay types, so a recycled row does not keep the previous
			// record's icon.
			holder.payTypeIcon.setImageDrawable(null);
		}
		
		holder.payType.setText(entity.getPayTypeString(activity.app.transTypeList));
		holder.payTime.setText(entity.payTime);
		
		// sign must be non-null. Only SIGN_OUTCOME is shown as a minus amount in the outcome
		// colour; every other sign is shown as income, so 250 shows "+ 250".
		if (entity.sign.equals(HFTaxRecord.SIGN_OUTCOME)) {
			holder.money.setTextColor(activity.res
					.getColor(R.color.outcomeTextColor));
			holder.money.setText("- " + entity.money);
		} else {
			holder.money.setTextColor(activity.res.getColor(R.color.mainColor));
			holder.money.setText("+ " + entity.money);
		}

		if (entity.isInStatus) {
			holder.status.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the status view's space, so amounts stay aligned across rows.
			holder.status.setVisibility(View.INVISIBLE);
		}

		// fundTime must be non-null. When it is empty, the whole layoutCheckTime block, label
		// included, is removed with GONE rather than leaving an empty time.
		if (entity.fundTime.length() > 0) {
			holder.layoutCheckTime.setVisibility(View.VISIBLE);
			holder.checkTime.setText(entity.fundTime);
		} else {
			holder.layoutCheckTime.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView companyName;
		TextView area;
		ImageView checkState;
		ImageView payTypeIcon;    //标签小图片
		TextView payType;
		TextView payTime;
		TextView status;
		TextView money;
		LinearLayout layoutCheckTime;
		TextView checkTime;

	}

}
