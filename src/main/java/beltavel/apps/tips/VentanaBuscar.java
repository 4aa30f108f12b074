/*
 * Search screen started for a result. From its intent extras it builds an SQL query for items,
 * suppliers or clients, sends it through rutinas_comunicacion with the host and online flag, and
 * lists the "Registro" records of the XML reply. A chosen code returns to the caller as the
 * "codigo" extra with RESULT_OK. A failed exchange or an error record returns result code 1 with a
 * "mensaje" extra. For items, a long tap, or a plain tap when shorttap is false, calls
 * longtapresp, which loads alternate codes and switches the same ListView to a presentation list.
 * statusl2 tracks which level is showing.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VentanaBuscar extends Activity {

	ListView listView1;
	ListAdapter adapter1;
	ListAdapter adapter2;
	ListAdapter adapter3;
	TextView textView3;
	TextView textView7;
	TextView textView11;
	TextView textView14;
	TextView textView17;
	View linearLayout1;
	/**
	 * Working values for per-unit price in longtapresp, reused from one row to the next.
	 */
	Double uprice = 0.00;
	Double eprice = 0.00;
	Double rmult = 0.0;
	/**
	 * True from the moment the second level is requested until an error record resets it.
	 */
	Boolean statusl2 = false;
	String host = "";
	/**
	 * Query kind: "0" items, "1" suppliers, "2" clients. Only items have a second level.
	 */
	String tipo = "0";
	String noprecio = "0";
	/**
	 * Name of the price field read from each record, picked from the preciodt extra.
	 */
	String preciodt="precio1";
	/**
	 * Store whose inventory table is joined, or -1 when inventory is not shown.
	 */
	Integer almacen;
	boolean online=false;
	DBAdapter db = new DBAdapter(this);
	/**
	 * These static flags are unboxed in conditions, so they must be non-null when onCreate runs.
	 */
	static Boolean shorttap;
	static Boolean f11showinv;
	static Boolean f11showmr;
	static Boolean f11showprice;
	String datosearch;
	/**
	 * Escaped item pattern kept across launches. TIPSActivity empties it when it is created.
	 */
	static String lastdatosearch;

	/**
	 * Second-level rows. mylist below holds the first-level rows, which longtapresp reads by list
	 * position.
	 */
	List<HashMap<String, String>> presList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> mylist =
		new ArrayList<HashMap<String, String>>();
	View linearLayout2;
	View linearLayout3;
	/**
	 * Prices are shown in US dollar format, for example "$2.00".
	 */
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);

	// ---------------------------------------------------------------------------------/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ventanabusqueda);

		listView1 = (ListView) findViewById(R.id.listView1);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView7 = (TextView) findViewById(R.id.textView7);
		textView11 = (TextView) findViewById(R.id.textView11);
		textView14 = (TextView) findViewById(R.id.textView14);
		textView17 = (TextView) findViewById(R.id.textView17);
		linearLayout1 = findViewById(R.id.linearLayout1);
		linearLayout2 = findViewById(R.id.linearLayout2);
		linearLayout3 = findViewById(R.id.linearLayout3);
		String consulta = "";

		// ----------------------------- recibe intent
		Bundle extras = null;
		extras = getIntent().getExtras();
		// Without extras there is nothing to search, so the screen closes with no result set.
		if (extras == null) {
			finish();
			return;
		}

		// --------------------------------- searchstring reg or search by toast
		if (extras.getString("consulta").length()!=0) {
		// The text is wrapped in wildcards and quoted by sqlEscapeString. For example, "milk"
		// becomes '%milk%', quotes included, and is appended to the query as is.
		datosearch=DatabaseUtils.sqlEscapeString("%"+extras.getString("consulta")+"%");
		lastdatosearch=datosearch;	
		}
		else	{
			// For an empty search text: a tipo other than CLIENTES reuses the last item pattern
			// and finishes if there is none. CLIENTES starts from an empty pattern, giving '%',
			// which matches every name. No tipo at all finishes.
			if (extras.getString("tipo")!=null) {
			if (!extras.getString("tipo").equalsIgnoreCase("CLIENTES")) {
			 if (VentanaBuscar.lastdatosearch.length()==0) {
			  finish();
			  return;
			 }
			 else datosearch=lastdatosearch;
			}
			else {
			if (datosearch==null) {
				datosearch="";
			}
		datosearch=DatabaseUtils.sqlEscapeString("%"+datosearch);
			}
		}
			else {
			   finish();
			   return;
			}
		
		}

		
		host = extras.getString("host");
		// Index 0 aliases m.precio to precio1 so the record field name matches preciodt. Indexes 1
		// to 4 use precio2 to precio5 directly.
		int prcint=Integer.parseInt(extras.getString("preciodt"));
		switch (prcint) {
          case 0:
     	    preciodt="precio1";
    	    consulta = "m.precio as precio1";
    	    break;
	      case 1:
		    preciodt="precio2";
		    consulta = "m.precio2";
		    break;
		  case 2:
			preciodt="precio3";
			consulta = "m.precio3";
		    break;
		  case 3:
			preciodt="precio4";
			consulta = "m.precio4";
		    break;
		  case 4:
			preciodt="precio5";
			consulta = "m.precio5";
		    break;
		}
		online=extras.getBoolean("onl");
		if (online)
			setTitle(host);
		else
			setTitle(getResources().getText(R.string.offline).toString());
	    SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
        // With inventory shown, the store comes from "srstore" when "rslink" is true (the default)
        // and from "servsto" otherwise; both default to "1".
        if (f11showinv) {
          if (pref.getBoolean("rslink", true))
           almacen=Integer.parseInt(pref.getString("srstore", "1"));
          else
    	   almacen=Integer.parseInt(pref.getString("servsto", "1"));
    	  }
    	else {
    	  almacen=-1;	
	      }
		// Supplier and client queries replace the price column held in consulta with a whole
		// statement of their own.
		if (extras.getString("tipo") != null) {
			if (extras.getString("tipo").equals("PROVEEDORES")) {
				tipo = "1"; 
				consulta = "Select Numero as codigo,Nombre as descripcion" +
						   " from Proveedores where Upper(Nombre) like "+datosearch;
			}
			if (extras.getString("tipo").equals("CLIENTES")) {
				tipo = "2";
				// For example, the text "*" becomes '%*%', which contains a star, so every client
				// is listed with no filter.
				if (datosearch.contains("*")) {
				 consulta = "Select Numero as codigo,Nombre as descripcion" + 
				    " from Clientes";
				}
				else {	
				consulta = "Select Numero as codigo,Nombre as descripcion" + 
							    " from Clientes where Upper(Nombre) like "+datosearch;
				}
			}
		} 
		else {

			noprecio = extras.getString("noprecio");

			// ---------- with a store, join its inventory table
			if (almacen.intValue()>0) {
			consulta = "Select m.codigo,m.descripcion," + consulta +",m.mult_art,i.existencia" + 
					   " from mnlus m left outer join inve"+ almacen.toString()+" i on (m.codigo=i.codigo)" +
					   " where m.descripcion like "+datosearch;

			} 
			else
				consulta = "Select m.codigo,m.descripcion,"
						+ consulta+",m.mult_art" 
						+ " from mnlus m where m.descripcion like "+datosearch;

		}//----------------------------- end here

		// ------------------get xml
		if (host == null || consulta == null) {} 
		else {
			// Besides the query, the raw pattern, tipo, price flag, local adapter and stored
			// device id are passed along.
			String respuesta = rutinas_comunicacion.postConsulta(host,
					consulta, f11showprice, online, db, tipo, datosearch,pref.getString("phoneid", ""));

			// An empty reply is treated as a failed exchange with the server.
			if (respuesta.equals("")) {
				Intent data = new Intent();
				data.putExtra("mensaje", getResources().getText(R.string.notservercoms));
				setResult(1, data);
				finish();

			} else {
				Document doc = rutinas_comunicacion.XMLfromString(respuesta);
				NodeList nodes = doc.getElementsByTagName("Registro");
				//--------------------------Verify is exist it will display
				Element e = (Element) nodes.item(0);
				// A first record whose codigo is -1 is an error whose text is in its mensaje
				// field.
				if (rutinas_comunicacion.getValue(e,"codigo").equals("-1")) {
					Intent data = new Intent();
					data.putExtra("mensaje", rutinas_comunicacion.getValue(e, "mensaje"));
					setResult(1, data);
					finish();

				} 
				else {


					for (int i = 0; i < nodes.getLength(); i++) {

						HashMap<String, String> map = new HashMap<String, String>();
						Element e1 = (Element) nodes.item(i);
						map.put("codigo", rutinas_comunicacion.getValue(e1, "codigo"));
						map.put("descripcion", rutinas_comunicacion.getValue(e1, "descripcion"));
						map.put("mult_art", rutinas_comunicacion.getValue(e1, "mult_art"));
						// The price is read from the field named by preciodt and formatted through
						// formcurr.
						map.put("preciodt", formcurr(rutinas_comunicacion.getValue(e1,
								     preciodt)));
						if (f11showinv) 
							map.put("existencia", rutinas_comunicacion
									.getValue(e1, "existencia"));
						else 
							map.put("existencia","0");
   
						// ------------------------

						mylist.add(map);
					}
				// hides elements and shows the search screen
				linearLayout1.setVisibility(View.VISIBLE);
				linearLayout3.setVisibility(View.VISIBLE);
				linearLayout2.setVisibility(View.GONE);
				
				
				// The wider layout with stock, multiple and price is used only for item searches
				// with inventory shown.
				if ((f11showinv)&&(tipo.equals("0")))	{
					adapter1 = new SimpleAdapter(this, mylist,
							R.layout.ventanabuscarexist, new String[] {
									"codigo", "descripcion", "existencia",
									"mult_art","preciodt" }, new int[] {
									R.id.lbCodigo, R.id.lbDescripcion,
									R.id.textView2, R.id.textView1,R.id.textView3 });
				    textView7.setVisibility(View.VISIBLE);
				    textView11.setVisibility(View.VISIBLE);
				    textView17.setVisibility(View.VISIBLE);
				}
					else {
					              adapter1 = new SimpleAdapter(this, mylist,
							        R.layout.fontsventanabuscar, new String[] { "codigo",
							        		"descripcion"}, new int[] {
									R.id.lbCodigo, R.id.lbDescripcion });
				          textView7.setVisibility(View.GONE);
				          textView11.setVisibility(View.GONE);
				          textView17.setVisibility(View.GONE);
				    }
				// This sets the first-level adapter. adapter1 is reassigned just below to the
				// presentation adapter, which longtapresp later swaps in.
				listView1.setAdapter(adapter1);

				// -----------------------------
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								// The row comes from whichever list is showing. On the second
								// level, "codigo" holds the alternate code.
								HashMap<String, String> o = (HashMap<String, String>) listView1
										.getItemAtPosition(position);
								Intent data = new Intent();
								data.putExtra("codigo", o.get("codigo"));
								setResult(RESULT_OK, data);
								
								// The tap returns the code when short taps are enabled, when
								// already on the second level, or when listing suppliers or
								// clients. Otherwise the first tap opens the second level.
								if ((shorttap) || (statusl2) || (tipo.equals("1")) || (tipo.equals("2"))) {
									// ---------------Returns code to calling
									               // activity
									finish();
								} else {
									statusl2 = true;
									longtapresp(position,pref.getString("phoneid", ""));
								}
							}
						});

				// ----------------------------
				adapter1 = new SimpleAdapter(this,presList,
						R.layout.preslayout, new String[] {"codigo", "unidad",
						"mult", "mrprice","uprice", "extprice" },
						new int[] { R.id.textView7, R.id.textView8,
									R.id.textView9, R.id.textView2, R.id.textView1,
									R.id.textView3 });

				// A long tap opens the second level only from first-level item rows. Returning
				// true consumes it so no click follows.
				listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
								int position, long id) {
						//------------------ flag for return to second level look up
						if ((!statusl2) &&
						  (!tipo.equals("1")) && 	
						  (!tipo.equals("2"))) {
							statusl2 = true;
							longtapresp(position,pref.getString("phoneid", ""));
						}

						return true;
					}

				});
				// ----------------------------
				} // end if the search result is positive
			}// end if idoconnection to server is ok
		}
	}

	// --------------------------------------------------------------
	// will changes screen (hides ok/ cancel and is multiprice)
	// then will display alternative codes
	public void longtapresp(int rec,String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		HashMap<String, String> map1 = mylist.get(rec);

		// Requests the alternate codes for the tapped first-level row's codigo.
		String respuesta = rutinas_comunicacion.postCodAlt(host,
				map1.get("codigo"), f11showprice, noprecio, preciodt, online, db, id);
		Document doc = rutinas_comunicacion.XMLfromString(respuesta);

		NodeList nodes = doc.getElementsByTagName("Registro");
		//----------- must validate if the parametric query has results or no
		Element e = (Element) nodes.item(0);
		// On an error record, statusl2 is reset so another row can be tried, and the list stays on
		// the first level.
		if (rutinas_comunicacion.getValue(e,"codigo").equals("-1")) {
			statusl2=false;
			Toast.makeText(VentanaBuscar.this, R.string.codalterr, Toast.LENGTH_LONG).show();
			
		} 
		else {

		// -----------------------------------------------
		linearLayout1.setVisibility(View.GONE);
		linearLayout3.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.VISIBLE);
		textView14.setText(map1.get("codigo"));
		textView3.setText(map1.get("descripcion"));

		// Cleared so repeated calls do not pile up rows from earlier lookups.
		presList.clear();

		for (int i = 0; i < nodes.getLength(); i++) {

			HashMap<String, String> map2 = new HashMap<String, String>();
			Element e1 = (Element) nodes.item(i);
			// The alternate code is stored under "codigo" so a tap on this level returns it.
			map2.put("codigo", rutinas_comunicacion.getValue(e1, "codalt").trim());
			map2.put("unidad", rutinas_comunicacion.getValue(e1, "unidad").trim());
			map2.put("mult", rutinas_comunicacion.getValue(e1, "mult").trim());
			// shows the code of indivisible pricing status
			map2.put("indprec", rutinas_comunicacion.getValue(e1, "noprecio").trim());
			if (f11showprice) {
				map2.put("extprice",formcurr(rutinas_comunicacion.getValue(e1,"precio").trim()));

				// --------- verify strings for conversion error
				try {
					// A value that fails to parse is only printed, and the field keeps its earlier
					// value.
					eprice = new Double(rutinas_comunicacion.getValue(e1,"precio").trim());
			    }
				catch (NumberFormatException nfe) {
					System.out.println("Nfe:" + nfe.getMessage()); 
		    	}
				// --------- verify conversion Mult error
				try {
					rmult = new Double(rutinas_comunicacion.getValue(e1,"mult").trim());
				} 
				catch (NumberFormatException nfe) {
					System.out.println("Nfe:" + nfe.getMessage());
				}
				// The unit price is the extended price divided by the multiple. For example, 12.00
				// with multiple 6 gives "$2.00". A multiple of 0 leaves the field blank.
				if (rmult == 0)
					map2.put("uprice", "");
				else {
					uprice = (eprice / rmult);
					map2.put("uprice", formcurr(Double.toString(uprice)));
				}
			} 
			else {
				map2.put("uprice", "");
				map2.put("extprice", "");
			}
			// ------------------------
			if (f11showmr)
				map2.put("mrprice", formcurr(rutinas_comunicacion.getValue(e1, "prec_x_mr").trim()));
			else
				map2.put("mrprice", "");
			// ------------------------------- colect in arraylist
			presList.add(map2);
		}

			listView1.setTextFilterEnabled(true);
			// adapter1 now holds the presentation adapter built over presList.
			listView1.setAdapter(adapter1);
		}
	}
	//---------------------------------------------------- utility to format price
	public String formcurr(String value)  {
		// Text that does not parse formats as zero. For example, "3.5" gives "$3.50" and "abc"
		// gives "$0.00".
		Float temp=new Float(0);
		try {
		  temp=Float.valueOf(value).floatValue();	
		} 
		catch (NumberFormatException nfe) {
		  System.out.println("Nfe:" + nfe.getMessage());	
		}
		 return nf.format(temp);	   
	}


}
