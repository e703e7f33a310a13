/*
 * Renders a ranked list of amounts as rows, each with a name, a horizontal bar of up to 30 image
 * segments and the amount shown in units of ten thousand. Only the first ten positions get data.
 * Each bar's length is the row's money relative to the shared max field. Calling setMax rescales
 * every bar by redrawing the list.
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
import com.dorridex.hnfm.finance.model.HFEnterRank;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EnterRankListAdapter extends BaseAdapter {

	private SuperActivity activity;
	private ArrayList<HFEnterRank> list;
	/**
	 * The amount that maps to a full 30-segment bar; when it is zero or negative, every filled row
	 * shows the one-segment minimum.
	 */
	private double max;
	private DecimalFormat df = new DecimalFormat("0.00");

	public EnterRankListAdapter(SuperActivity activity,
			ArrayList<HFEnterRank> list, double max) {
		this.activity = activity;
		this.list = list;
		this.max = max;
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
					R.layout.list_enter_rank_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.textViewName);
			// IDs are listed in order P1 to P30, so idList[i] fills progress[i]; the loop copies
			// as many IDs as this array holds, so it must not grow past the 30 slots of
			// ViewHolder.progress.
			int[] idList = new int[] { R.id.imageViewP1, R.id.imageViewP2,
					R.id.imageViewP3, R.id.imageViewP4, R.id.imageViewP5,
					R.id.imageViewP6, R.id.imageViewP7, R.id.imageViewP8,
					R.id.imageViewP9, R.id.imageViewP10, R.id.imageViewP11,
					R.id.imageViewP12, R.id.imageViewP13, R.id.imageViewP14,
					R.id.imageViewP15, R.id.imageViewP16, R.id.imageViewP17,
					R.id.imageViewP18, R.id.imageViewP19, R.id.imageViewP20,
					R.id.imageViewP21, R.id.imageViewP22, R.id.imageViewP23,
					R.id.imageViewP24, R.id.imageViewP25, R.id.imageViewP26,
					R.id.imageViewP27, R.id.imageViewP28, R.id.imageViewP29,
					R.id.imageViewP30 };
			for (int i = 0; i < idList.length; i++) {
				holder.progress[i] = (ImageView) convertView
						.findViewById(idList[i]);
			}
			holder.money = (TextView) convertView
					.findViewById(R.id.textViewMoney);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the first ten positions are filled with data. Any later row has all of its segments
		// hidden and its texts cleared.
		if (position < 10 && position < list.size()) {
			HFEnterRank enterRank = list.get(position);
			// name must be non-null because length() is called on it; an empty name shows a
			// placeholder instead of a blank.
			if (enterRank.name.length() > 0) {
				holder.name.setText(enterRank.name);
			} else {
				holder.name.setText("无");
			}
			// Starts at one segment so that zero, negative or unscalable amounts still show a
			// visible stub.
			int count = 1;

			if (max > 0 && enterRank.money > 0) {
				// Example: max 500000 and money 125000 give 0.25 * 30 = 7.5, which the cast
				// truncates to 7 segments; money above max gives a count over 30, and every
				// segment is then shown.
				count = (int) ((enterRank.money / max) * 30);
			}

			if (count == 0) {
				count = 1;
			}

			int length = holder.progress.length;
			// Segments are switched from the end of the array backwards, so with a count of 7 only
			// progress[23] to progress[29] (P24 to P30) are visible and the bar grows from that
			// end.
			for (int i = 0; i < length; i++) {
				if (i < count) {
					holder.progress[length - 1 - i]
							.setVisibility(View.VISIBLE);
				} else {
					holder.progress[length - 1 - i].setVisibility(View.GONE);
				}
			}

			// Example: money 125000 is divided to 12.5 and shown as "12.50" followed by the
			// ten-thousand unit character.
			holder.money.setText(df.format(enterRank.money / 10000) + "万");

		} else {
			int length = holder.progress.length;
			for (int i = 0; i < length; i++) {
				// INVISIBLE rather than GONE keeps the empty row's segments taking up their space.
				holder.progress[i].setVisibility(View.INVISIBLE);
			}
			holder.name.setText("");
			holder.money.setText("");
		}
		return convertView;
	}

	public void setMax(double max) {
		this.max = max;
		// Redraws the visible rows so their bars are recomputed against the new max.
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView name;
		ImageView[] progress = new ImageView[30];
		TextView money;
	}

}
