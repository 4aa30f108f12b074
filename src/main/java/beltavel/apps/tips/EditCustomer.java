/*
 * Customer editor, started for result by CustInfo: request 2 edits the customer it looked up,
 * request 4 makes a new one (clienteno "-1"). The fields come in as String extras named like the
 * parameters of rutinas_comunicacion.postEditCliente, which Save calls online (extra "online") or
 * against cltstips, where a new customer gets a local negative number that SendOrders sends later.
 * On success it returns RESULT_OK with the saved name in "cliente"; otherwise it toasts the message.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class EditCustomer extends Activity {
	/**
	 * Name of the boolean preference that turns on upper case input; the caller sets it.
	 */
	public static String upperc;
	DBAdapter db=new DBAdapter(this);
	SharedPreferences pref;
	Bundle extras;
	// In the order of postEditCliente's parameters, from nombre to contacto1.
	String campos[]={"cliente","direccion","noext","noint","colonia","ciudad","estado","codigop","telefono","rfc","curp","email","contacto1"};
	int ids[]={R.id.editText1,R.id.editText2,R.id.editText3,R.id.editText4,R.id.editText5,R.id.editText6,R.id.editText7,
			R.id.editText8,R.id.editText9,R.id.editText10,R.id.editText11,R.id.editText12,R.id.editText13};
	EditText edits[]=new EditText[13];
	TextView textView1,textView2;
	Button button1;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editcustomer);
		pref=getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
		extras=getIntent().getExtras();
		if (extras.getBoolean("online")){
			this.setTitle(NetPrefs.servertitle);
		}
		else { this.setTitle(getResources().getText(R.string.offline).toString());
		}
		boolean mayus=pref.getBoolean(upperc, false);
		boolean editsts=extras.getBoolean("editsts");
		for (int i=0;i<edits.length;i++){
			edits[i]=(EditText)findViewById(ids[i]);
			if (mayus) {edits[i].setFilters(new InputFilter[]{new InputFilter.AllCaps()});}
			edits[i].setText(extras.getString(campos[i]));
			edits[i].setEnabled(editsts);
		}
		textView1=(TextView)findViewById(R.id.textView1);
		textView2=(TextView)findViewById(R.id.textView2);
		textView1.setText(extras.getString("clienteno"));
		textView2.setText(extras.getString("saldo"));
		button1=(Button)findViewById(R.id.button1);
		button1.setEnabled(editsts);
	}

	public void OnClickBtnSave(View v){
		String t[]=new String[edits.length];
		for (int i=0;i<edits.length;i++){
			t[i]=edits[i].getText().toString();
		}
		if (rutinas_comunicacion.postEditCliente("http://"+pref.getString("server", "tips-server.example:6002"),extras.getString("clienteno"),
				t[0],t[1],t[2],t[3],t[4],t[5],t[6],t[7],t[8],t[9],t[10],t[11],t[12],
				pref.getString("phoneid", "1234567890"),extras.getBoolean("online"),db,pref,pref.edit(),true)){
			Intent data=new Intent();
			data.putExtra("cliente", t[0]);
			setResult(RESULT_OK, data);
			finish();
		}
		else{
			Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
		}
	}
}
