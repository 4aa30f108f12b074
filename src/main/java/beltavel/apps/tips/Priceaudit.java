/*
 * Price audit: the item screen of Iteminfo with the prices of the item on screen, one of which the
 * user can change, and a request to the server for shelf labels of the item. Online ("prauditp7")
 * prices come from the server (getPrices) and a change goes to it; offline they come from the
 * downloaded catalog and a change is written there (mnlustips).
 */
package beltavel.apps.tips;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class Priceaudit extends Iteminfo {
	public static Boolean active3 = true;
	RadioGroup radioGroup1;
	EditText editTextprice,editTextlabels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		editTextprice = (EditText) findViewById(R.id.editTextprice);
		editTextlabels = (EditText) findViewById(R.id.editTextlabels);
	}

	@Override
	int pantalla() {
		return R.layout.priceaudit;
	}

	@Override
	void activa(boolean b) {
		active3=b;
	}

	/**
	 * getPrices has no offline form, so offline the prices come from the catalog through postInfoArt.
	 */
	@Override
	boolean consulta(String code) {
		if (online) {
			return rutinas_comunicacion.postConsultaPrecios("http://" + pref.getString("server", "tips-server.example:6002"),
					code, pref.getString("phoneid", ""));
		}
		return super.consulta(code);
	}

	/**
	 * Each price 1..5 is the text of its radio button, which picks the price to change.
	 */
	@Override
	void muestra() {
		textView1.setText(codigo+" "+rutinas_comunicacion.descripcion);
		for (int i=1; i<=5; i++) {
			((RadioButton) radioGroup1.getChildAt(i-1)).setText(getString(R.string.pricen, i,
					formcurr(rutinas_comunicacion.regresa_valor("precio"+i))));
		}
		editTextprice.setText("");
		editTextlabels.setText("1");
	}

	/**
	 * Changes the checked price of the item on screen to the typed one, then shows the prices again.
	 */
	public void OnClickBtnChangePrice(View button) {
		int number=radioGroup1.indexOfChild(findViewById(radioGroup1.getCheckedRadioButtonId()))+1;
		double newprice;
		try {
			newprice=Double.parseDouble(editTextprice.getText().toString().replace(',', '.'));
		} catch (NumberFormatException e) {
			newprice=-1;
		}
		if (number<1 || newprice<0) {
			Toast.makeText(this, R.string.priceerror, Toast.LENGTH_LONG).show();
			return;
		}
		String code=codigo;
		if (rutinas_comunicacion.postAplicaCambioPrecio("http://" + pref.getString("server", "tips-server.example:6002"),
				code, String.valueOf(newprice), String.valueOf(number), pref.getString("phoneid", ""), db, online)) {
			if (online) {
				Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.okactiondone, Toast.LENGTH_LONG).show();
			}
			editCode1.setText(code);
			OnClickBtnAccept(button);
		} else {
			Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the server for the typed number of shelf labels of the item on screen.
	 */
	public void OnClickBtnLabel(View button) {
		if (checkint(editTextlabels.getText().toString())<1) {
			Toast.makeText(this, R.string.quantityerror, Toast.LENGTH_LONG).show();
			return;
		}
		rutinas_comunicacion.postRegistroEtiqueta("http://" + pref.getString("server", "tips-server.example:6002"),
				codigo, editTextlabels.getText().toString(), pref.getString("phoneid", ""));
		Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
	}
}
