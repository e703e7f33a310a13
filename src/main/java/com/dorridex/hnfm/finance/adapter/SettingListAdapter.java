/*
 * Lists fixed settings entries as name and content pairs taken from two parallel arrays, using the
 * same ViewHolder reuse as the other list adapters. The row count comes only from nameArray, so
 * contentArray may be shorter or hold nulls.
 */
package com.dorridex.hnfm.finance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;

public class SettingListAdapter extends BaseAdapter {

	private SuperActivity activity;
	private String[] nameArray;
	private String[] contentArray;

	public SettingListAdapter(SuperActivity activity, String[] nameArray,
			String[] contentArray) {
		this.activity = activity;
		this.nameArray = nameArray;
		this.contentArray = contentArray;
	}

	@Override
	public int getCount() {
		// nameArray alone sets the number of rows, and getItem returns the name string, not a
		// pair.
		return nameArray.length;
	}

	@Override
	public Object getItem(int position) {
		return nameArray[position];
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
					R.layout.list_setting_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.textViewName);
			holder.content = (TextView) convertView
					.findViewById(R.id.textViewContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(nameArray[position]);

		// Example: three names and two contents leave row 2's content blank. Setting "" instead of
		// skipping clears text that a recycled row may still show.
		if (position < contentArray.length && contentArray[position] != null) {
			holder.content.setText(contentArray[position]);
		} else {
			holder.content.setText("");
		}

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView content;
	}

}
