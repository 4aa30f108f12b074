/*
 * Fills each list row with one sandocsavailable item's customer and document fields. When a row is
 * tapped, it hands the selected customer number and document number back to the hosting activity
 * as its result and closes that activity. getView inflates the auxf11docs row only when no
 * recycled view is offered, caches the row's views in a ViewHolder stored as the view's tag,
 * alternates the background by position and installs a click listener. The activity passed to the
 * constructor is the one that receives setResult and finish, so it should be a screen that was
 * started for a result.
 */
package beltavel.apps.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import beltavel.apps.beans.sandocsavailable;
import beltavel.apps.tips.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class F11ListAdapter extends ArrayAdapter<sandocsavailable> {

	
	SimpleDateFormat fmtOut = new SimpleDateFormat("dd-MM-yyyy hh:mm");
	List<sandocsavailable> lsandocslist;
	private static Context context;
	Activity lact;

	/**
	 * items is the list the base adapter draws rows from; lac is the activity that is finished
	 * when a row is chosen.
	 */
	public F11ListAdapter(Context context, int resourceId,List<sandocsavailable> items,Activity lac) {
		super(context, resourceId, items);
		F11ListAdapter.context = context;
		lsandocslist = items;
		lact = lac;
		
	}
   
	 /*private view holder class*/
	 private class ViewHolder {
		 /**
		  * Holds the row's looked-up views so that a recycled row skips the findViewById calls.
		  */
		 TextView textView1;
		 TextView textView2;
		 TextView textView3;
		 TextView textView4;
		 TextView textView5;
		 TextView textView6;
		 LinearLayout linearLayout3;
	 }

	 
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 
		ViewHolder holder = null;
		sandocsavailable itemSandocsAv = getItem(position);
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// views looked up once; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.auxf11docs, null);
			holder = new ViewHolder();
			
			holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
			holder.textView3 = (TextView) convertView.findViewById(R.id.textView3);
			holder.textView4 = (TextView) convertView.findViewById(R.id.textView4);
			holder.textView5 = (TextView) convertView.findViewById(R.id.textView5);
			holder.textView6 = (TextView) convertView.findViewById(R.id.textView6);
			holder.linearLayout3 = (LinearLayout) convertView.findViewById(R.id.linearLayout3);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		// Even positions get a blue background and odd ones red, so position 0 is blue, 1 is red
		// and 2 is blue. Both branches set a color because a recycled row keeps its previous one.
		if (position%2==0) {
			holder.linearLayout3.setBackgroundColor(Color.parseColor("#0000ff"));
		} else {
			holder.linearLayout3.setBackgroundColor(Color.parseColor("#ff0000"));
		}
 
		holder.textView1.setText(itemSandocsAv.getNumcte());
		holder.textView2.setText(itemSandocsAv.getNomcte());
		holder.textView3.setText(itemSandocsAv.getNumdoc());
		holder.textView4.setText(itemSandocsAv.getTienda());
		holder.textView5.setText(itemSandocsAv.getReferencia());
		holder.textView6.setText(itemSandocsAv.getFechaent());
		
		// The listener reads the values back from the row's views rather than from itemSandocsAv.
		// The first TextView inside the first child layout gives the customer number, and the
		// first TextView inside the second child gives the document number, so the row layout must
		// keep that nesting and order.
		View.OnClickListener onclicklistener1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LinearLayout llo1 = (LinearLayout) ((ViewGroup)v).getChildAt(0);			
				
				TextView tV1 = (TextView) llo1.getChildAt(0);			
				String custno = tV1.getText().toString();
				
				LinearLayout llo2 = (LinearLayout) ((ViewGroup)v).getChildAt(1);			
				
				TextView tV3 = (TextView) llo2.getChildAt(0);			
				String docno = tV3.getText().toString();				
				
				// The result carries the keys "custno" and "seldoc", which the calling activity
				// must read under the same names.
				Intent data = new Intent();
				data.putExtra("custno", custno);
				data.putExtra("seldoc", docno);
				lact.setResult(Activity.RESULT_OK, data);
				lact.finish();
				
			}
		};
		
		// Setting the listener on every bind replaces the one left from the earlier position on a
		// recycled row.
		holder.linearLayout3.setOnClickListener(onclicklistener1);
								
		return convertView;
	 }


}
