/*
 * ArrayAdapter over Item objects that inflates each row from the layout resource given to the
 * constructor and writes an Item's title, desc and pubDate into the tvtitle, tvdesc and tvdate
 * views.
 */
package com.dalmeto.BusinessLayer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalmeto.pdftodoclite.R;

import java.util.List;

public class NewsRowAdapter extends ArrayAdapter<Item> {
	private Activity onactActividad;
	private int vnintFila;

	public NewsRowAdapter(Activity act, int resource, List<Item> arrayList) {
		super(act, resource, arrayList);
		this.onactActividad = act;
		this.vnintFila = resource;
	}

	// Llena la fila con el tamaño, el nombre y la fecha del archivo
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View onvieFila = convertView;
		// A recycled row is reused unchanged, so every call must overwrite all three texts;
		// attachToRoot false leaves adding the row to the ListView.
		if (onvieFila == null) {
			onvieFila = onactActividad.getLayoutInflater().inflate(vnintFila, parent, false);
		}
		Item onitmItem = getItem(position);
		((TextView) onvieFila.findViewById(R.id.tvtitle)).setText(onitmItem.title);
		((TextView) onvieFila.findViewById(R.id.tvdesc)).setText(onitmItem.desc);
		((TextView) onvieFila.findViewById(R.id.tvdate)).setText(onitmItem.pubDate);
		return onvieFila;
	}
}
