package com.dalmeto.BusinessLayer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalmeto.pdftodoclite.R;

import java.util.List;

public class NewsRowAdapter extends ArrayAdapter<Item> {
	private Activity activity;
	private int row;

	public NewsRowAdapter(Activity act, int resource, List<Item> arrayList) {
		super(act, resource, arrayList);
		this.activity = act;
		this.row = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(row, parent, false);
		}
		Item objBean = getItem(position);
		((TextView) view.findViewById(R.id.tvtitle)).setText(objBean.title);
		((TextView) view.findViewById(R.id.tvdesc)).setText(objBean.desc);
		((TextView) view.findViewById(R.id.tvdate)).setText(objBean.pubDate);
		return view;
	}
}
