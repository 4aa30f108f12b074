/*
 * Sets up the route-selling menu, marks it as the active module and holds the date range for the
 * reports. Both date fields are read-only and start at today. The date picker writes each change
 * into whichever field has focus. The report buttons send those dates widened to whole days, and
 * the sales report also gets the price column chosen in the spinner.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Date;

/**
 * Route selling menu: route load, sale tickets, the sales reports for the date range and price
 * column chosen here, the visited-customer report, the route close and the data export.
 */
public class Posruta extends Activity {
	public static Boolean active11 = true;
	EditText editText1;
	EditText editText2;
	DatePicker datePicker1;
	Spinner spinner1;
	SharedPreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posruta);
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		// The default is false, so with no saved setting the title reads offline.
		if (pref.getBoolean("saleroutep26b", false))
			setTitle(NetPrefs.servertitle);
		else
			setTitle(getResources().getText(R.string.offline).toString());

		// Every other module flag is cleared and active11 is set below, so after onCreate this is
		// the only flag left true.
		Iteminfo.active1 = false;
		Physicalinventry.active2 = false;
		Priceaudit.active3 = false;
		Mreception.active4 = false;
		Ordersruta.active5 = false;
		CustInfo.active6 = false;
		Rload.active7 = false;
		Saleroute1.active8 = false;
		RouteClose.active9 = false;
		Transfer.active10 = false;
		Vtaruta.active12 = false;
		SendOrders.active13 = false;
		Showorder.active14 = false;
		EditSanDocs.active15 = false;
		active11 = true;

		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		datePicker1 = (DatePicker) findViewById(R.id.datePicker1);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		// Position 0 reports the amounts as sold; 1 to 5 price the quantities at p1 to p5.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.pricecols, R.layout.my_spinner);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter);
		// The dates change only through the picker, which writes to the focused field.
		editText1.setInputType(InputType.TYPE_NULL);
		editText2.setInputType(InputType.TYPE_NULL);
		editText1.setText(gfodate());
		editText2.setText(gfodate());
		Calendar c = Calendar.getInstance();
		// The picker starts on today, matching the text gfodate put in both fields.
		datePicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker dp, int newYear, int newMonth, int newDay) {
				// The picker's month is zero-based, so a month value of 2 with day 5 is written as
				// "-03-05" after the four-digit year.
				String fecha = String.format("%04d-%02d-%02d", newYear, newMonth + 1, newDay);
				// When neither field has focus, the date goes to editText2.
				if (editText1.hasFocus())
					editText1.setText(fecha);
				else
					editText2.setText(fecha);
			}
		});
	}

	public void OnClickBtnRload(View button) {
		startActivity(new Intent(this, Rload.class));
	}

	public void OnClickBtnSale(View button) {
		startActivity(new Intent(this, Saleroute1.class));
	}

	public void OnClickBtnSalesRep(View button) {
		Intent k = reportIntent(SalesRepPrev.class);
		int col = spinner1.getSelectedItemPosition();
		// Position 3 sends "p3"; position 0 sends an empty string.
		k.putExtra("pricefr", col == 0 ? "" : "p" + col);
		startActivity(k);
	}

	public void OnClickBtnTicketRep(View button) {
		startActivity(reportIntent(SalesxTicketRepPrev.class));
	}

	public void OnClickBtnVisited(View button) {
		startActivity(new Intent(this, VisitedCustRep.class));
	}

	public void OnClickBtnClose(View button) {
		startActivity(new Intent(this, RouteClose.class));
	}

	public void OnClickBtnExport(View button) {
		startActivity(new Intent(this, ExportData.class));
	}

	// The range covers both whole days.
	Intent reportIntent(Class<?> report) {
		Intent k = new Intent(this, report);
		// If both fields hold the same date, the range runs from midnight to the last second of
		// that day.
		k.putExtra("fecha1", editText1.getText().toString().trim() + " 00:00:00");
		k.putExtra("fecha2", editText2.getText().toString().trim() + " 23:59:59");
		return k;
	}

	/**
	 * Uses the same yyyy-MM-dd form that the picker listener writes, so both ways of filling a
	 * field give matching text.
	 */
	public String gfodate() {
		return DateFormat.format("yyyy-MM-dd", new Date()).toString();
	}
}
