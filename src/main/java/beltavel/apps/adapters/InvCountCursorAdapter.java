/*
 * Shows inventory count rows from a cursor and returns the tapped row's code to the hosting
 * activity. newView inflates the layout given to the constructor. bindView first lets the base
 * adapter bind the from/to columns, then writes the codigo, descripcion and cantidad columns
 * itself, colors the row by cursor position and attaches a click listener. Tapping a row sets
 * RESULT_OK with the code under "selcode" and finishes the activity passed in.
 */
package beltavel.apps.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import beltavel.apps.tips.R;

public class InvCountCursorAdapter extends SimpleCursorAdapter {
       
	private Context mContext;
    private Context appContext;

    private int layout;          
    private final LayoutInflater inflater;
    private Cursor cr;
    
    Activity lact;
    
    /**
     * The cursor must contain codigo, descripcion and cantidad columns, because bindView looks
     * them up by name.
     */
    public InvCountCursorAdapter(Context context, int layout, Cursor c,String[] from,int[] to,Activity lac) {
      super(context, layout, c, from, to);

      this.layout = layout;
      this.mContext = context;
      this.inflater = LayoutInflater.from(context);
      this.cr = c;
      this.lact = lac;
      
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return (inflater.inflate(layout, null));    
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The base binding runs first, so the text set below is what the row finally shows.
        super.bindView(view, context, cursor);
       
    	TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        TextView textView3 = (TextView) view.findViewById(R.id.textView3);
        LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
                
        // Rows at even cursor positions are blue and odd ones red. Both branches set a color
        // because views are reused.
        if (cursor.getPosition()%2==0) {
        	linearLayout1.setBackgroundColor(Color.parseColor("#0000ff"));			
		} else {
			linearLayout1.setBackgroundColor(Color.parseColor("#ff0000"));			
		}
        
        textView1.setText(cursor.getString(cursor.getColumnIndex("codigo")));
        textView2.setText(cursor.getString(cursor.getColumnIndex("descripcion")));        
        // The quantity is shown with two decimals in the default locale, so 3.5 becomes "3.50".
        textView3.setText(String.format("%.2f", cursor.getDouble(cursor.getColumnIndex("cantidad"))));        
        
		View.OnClickListener onclicklistener1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The clicked view is linearLayout1 itself, and its first child must be the
				// TextView that holds the code.
				LinearLayout llo1 = (LinearLayout) v;			
				
				TextView tV1 = (TextView) llo1.getChildAt(0);			
				String lcod = tV1.getText().toString();
												
				Intent data = new Intent();
				data.putExtra("selcode", lcod);
				lact.setResult(Activity.RESULT_OK, data);
				lact.finish();
				
			}
		};
		
        linearLayout1.setOnClickListener(onclicklistener1);
        
    }
}
