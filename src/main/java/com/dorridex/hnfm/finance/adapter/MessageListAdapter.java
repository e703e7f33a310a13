/*
 * Shows messages as rows of content and time. Each row's content colour marks whether the message
 * has been read, based on readType. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.dorridex.hnfm.finance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.model.HFMessage;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

	private SuperActivity activity;
	private ArrayList<HFMessage> list;

	public MessageListAdapter(SuperActivity activity,
			ArrayList<HFMessage> list) {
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_message_item, null);
			holder.time = (TextView) convertView.findViewById(R.id.textViewTime);
			holder.content = (TextView) convertView.findViewById(R.id.textViewContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HFMessage message = list.get(position);
		holder.content.setText(message.content);
		// The time text comes from the message's getTimeString rather than from a raw field.
		holder.time.setText(message.getTimeString());
		// readType 0 uses the content colour and any other value uses the label colour. Both
		// branches set a colour, so a reused row never keeps the previous message's colour.
		if(message.readType==0){
			holder.content.setTextColor(activity.res.getColor(R.color.contentTextColor));
		}else{
			holder.content.setTextColor(activity.res.getColor(R.color.labelTextColor));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView content;
		TextView time;
	}

}
