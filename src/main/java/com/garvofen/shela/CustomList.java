/*
 * Adapts two parallel string arrays to list rows, showing the title from one array and the by-line
 * from the other at the same position. The first array is also passed to ArrayAdapter as its item
 * list, so its length sets the row count.
 */
package com.garvofen.shela;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomList extends ArrayAdapter<String> {
	private final Context context;
	private final String[] shelaname;
	private final String[] shelaby;
 
	public CustomList(Context context, String[] shelaname,String[] shelaby) {
		super(context, R.layout.list_row, shelaname);
		this.context = context;
		this.shelaname = shelaname;
		this.shelaby = shelaby;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_row, parent, false);
		TextView txtTitle = rowView.findViewById(R.id.txt_hala);
		TextView txtShelaBy = rowView.findViewById(R.id.txtShelaBy);
		txtTitle.setText(shelaname[position]);
		// shelaby needs at least as many entries as shelaname, or this index throws for the later
		// rows.
		txtShelaBy.setText(shelaby[position]);
		return rowView;
	}
}
