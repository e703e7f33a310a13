/*
 * Renders payment records as list rows, each with a pay-type icon, company, area, a combined
 * type-and-area label, an optional funding time, a status marker and a signed amount. Rows are
 * recycled through a ViewHolder stored as the view tag. Every branch therefore sets each view's
 * image, text, colour or visibility, so no value from an earlier record is left on a reused row.
 * The label text comes from the record's getPayTypeString, using the transTypeList held by the
 * activity's app.
 */
package com.dorridex.hnfm.finance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.model.HFTaxRecord;

import java.util.ArrayList;

public class InOutDetailListAdapter extends BaseAdapter {

	private SuperActivity activity;
	private ArrayList<HFTaxRecord> list;

	public InOutDetailListAdapter(SuperActivity activity,
			ArrayList<HFTaxRecord> list) {
		this.activity = activity;
		this.list = list;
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
					R.layout.list_in_out_detail_item, null);
			holder.payType = (ImageView) convertView
					.findViewById(R.id.imageViewPayType);
			holder.companyName = (TextView) convertView
					.findViewById(R.id.textViewCompanyName);
			holder.money1 = (TextView) convertView
					.findViewById(R.id.textViewMoney1);
			holder.area = (TextView) convertView.findViewById(R.id.textViewArea);
			holder.checkState = (ImageView) convertView
					.findViewById(R.id.imageViewCheckState);
			holder.time = (TextView) convertView.findViewById(R.id.textViewTime);
			holder.type = (TextView) convertView.findViewById(R.id.textViewType);
			holder.checkTime = (TextView) convertView
					.findViewById(R.id.textViewCheckTime);
			holder.status = (TextView) convertView
					.findViewById(R.id.textViewStatus);
			holder.money = (TextView) convertView
					.findViewById(R.id.textViewMoney);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HFTaxRecord entity = list.get(position);
		// equals is called on entity.payType, so it must be non-null. Any value other than the
		// four listed constants falls through to the paytype5 icon.
		if (entity.payType.equals(HFTaxRecord.PAY_TYPE_POS_OUTCOME)) {
			holder.payType.setImageResource(R.mipmap.paytype2);
		} else if (entity.payType.equals(HFTaxRecord.PAY_TYPE_ONLINE_BANK_TRANSFER)) {
			holder.payType.setImageResource(R.mipmap.paytype1);
		} else if (entity.payType.equals(HFTaxRecord.PAY_TYPE_WXPAY)) {
			holder.payType.setImageResource(R.mipmap.paytype3);
		} else if (entity.payType.equals(HFTaxRecord.PAY_TYPE_ALIPAY)) {
			holder.payType.setImageResource(R.mipmap.paytype4);
		} else {
			holder.payType.setImageResource(R.mipmap.paytype5);
		}
		holder.companyName.setText(entity.companyName);
		// area.name must be non-null. An empty name shows "--" in the area field.
		String areaName = "--";
		if (entity.area.name.length() > 0) {
			areaName = entity.area.name;
		}
		holder.area.setText(areaName);

		if (entity.checkState==0&&!entity.payType.equals(HFTaxRecord.PAY_TYPE_POS_OUTCOME)) {
			holder.checkState.setVisibility(View.VISIBLE);
		} else {
			holder.checkState.setVisibility(View.GONE);
		}
		//  默认隐藏
		holder.checkState.setVisibility(View.GONE);

		holder.time.setText(entity.payTime);
		if (entity.area.name.length() > 0) {
			// With an area, the label becomes "<pay type> | <area>"; without one, only the pay
			// type is shown, not the "--" placeholder.
			holder.type.setText(entity.getPayTypeString(activity.app.transTypeList) + " | "
					+ areaName);
		} else {
			holder.type.setText(entity.getPayTypeString(activity.app.transTypeList));
		}

		// An empty fundTime hides the line with GONE, so it takes up no space. Otherwise the time
		// is shown after a fixed label prefix.
		if (entity.fundTime.length() > 0) {
			holder.checkTime.setVisibility(View.VISIBLE);
			holder.checkTime.setText("到账时间：" + entity.fundTime);
		} else {
			holder.checkTime.setVisibility(View.GONE);
		}

		if (entity.isInStatus) {
			holder.status.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the status view's space, so rows with and without the marker stay
			// aligned.
			holder.status.setVisibility(View.INVISIBLE);
		}
		// Only SIGN_OUTCOME is treated as an expense; any other sign gets the plus prefix and the
		// main colour. Example: an outcome of 100 shows "- 100".
		if (entity.sign.equals(HFTaxRecord.SIGN_OUTCOME)) {
			holder.money.setTextColor(activity.res
					.getColor(R.color.outcomeTextColor));
			holder.money.setText("- " + entity.money);
			// money1 gets the same signed text, but its colour is left unchanged.
			holder.money1.setText("- " + entity.money);
		} else {
			holder.money.setTextColor(activity.res.getColor(R.color.mainColor));
			holder.money.setText("+ " + entity.money);
			holder.money1.setText("+ " + entity.money);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView payType;
		TextView companyName;
		TextView money1;
		TextView area;
		ImageView checkState;
		TextView time;
		TextView type;
		TextView checkTime;
		TextView status;
		TextView money;

	}

}
