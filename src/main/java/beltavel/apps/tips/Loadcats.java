/*
 * Downloads the catalogs the user ticks (items, alternate codes, customers, suppliers and
 * promotions) from a server and stores them in the local database, while a gesture can toggle the
 * camera torch. onCreate checks the phone's permission with the server and closes the screen
 * unless the reply is "0". The Process button copies the check boxes into a DescargaInfo thread,
 * which runs the selected sections in a fixed order; each section fetches a list of keys, then one
 * detail query per key, and writes each record through DBAdapter. Progress goes back through
 * actualiza_info as messages to the Actualiza_info handler, which alone touches the views. The
 * worker writes the shared fields e, nodes, nodesGral, maximo and the count fields, and the
 * handler reads a count only after the section has posted its finishing message.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Loadcats extends  Activity {
	
	TextView textView01,textView2,textView5,textView8,textView11,textView13,textView14,textView15,textView17;
	Button button1;
	CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox8,checkBox9;
	CheckBox checkBox12,checkBox13;
	/**
	 * Scratch DOM state for the worker thread: each download section overwrites e, nodes and
	 * nodesGral, so their values only mean something inside the section that is running.
	 */
	Element e;
	long id;
	ProgressBar pbGeneral,pbDetalle;
	GestureOverlayView gestureOverlayView1;
	NodeList nodes,nodesGral;
	
	SurfaceTexture mPreviewTexture;
	Camera.Parameters p;
	
	/**
	 * Action codes (0 to 5, 10, 11) travel under the "accion" key and download types (6 to 9, 12)
	 * under "tipo_descarga"; all values differ, so a switch on either key cannot mistake one
	 * constant for another.
	 */
	public static final int a_oculta_pbReloj=0,a_muestra_pbReloj=1,a_prepara_descarga=2,a_termina_descarga=3,
			a_prepara_Detalle=4,a_termina_Detalle=5,d_Mnlus=6,d_CodAlt=7,d_Ctes=8,d_Prov=9,
			a_actualiza_posicion_detalle=10,a_actualiza_posicion_general=11,d_Promo=12;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and the worker can change views only by posting messages to it.
	 */
	Actualiza_info handler = new Actualiza_info();
	/**
	 * A Thread can be started only once, so onClickProcess swaps in a new instance once this one
	 * has terminated.
	 */
	DescargaInfo descarga = new DescargaInfo();
	View linearLayout1,linearLayout3,linearLayout5,linearLayout9,linearLayout10,linearLayout29,linearLayout30,linearLayout31;
	int maximo=0,total=0,indexmsg=0;
	String consulta="";
	
	/**
	 * The worker opens this adapter at the start of each section's record loop and closes it after
	 * the loop, so every section holds the database only while it writes.
	 */
	DBAdapter db = new DBAdapter(this);
	/**
	 * Per-section record counts, written by the worker during its loop and shown by the handler
	 * when a_termina_Detalle arrives.
	 */
	int countarts,countcodalts,countcust,countprovs,countpromos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadcats);
		setTitle(NetPrefs.servertitle);
		
		textView01=(TextView) findViewById(R.id.textView01);
		textView2=(TextView) findViewById(R.id.textView2);
		textView5=(TextView) findViewById(R.id.textView5);
		textView8=(TextView) findViewById(R.id.textView8);
		textView11=(TextView) findViewById(R.id.textView11);
		textView13=(TextView) findViewById(R.id.textView13);
		textView14=(TextView) findViewById(R.id.textView14);
		textView15=(TextView) findViewById(R.id.textView15);
		textView17=(TextView) findViewById(R.id.textView17);
		
		linearLayout1=findViewById(R.id.linearLayout1);
		linearLayout3=findViewById(R.id.linearLayout3);
		linearLayout5=findViewById(R.id.linearLayout5);
		linearLayout9=findViewById(R.id.linearLayout9);
		linearLayout10=findViewById(R.id.linearLayout10);
		linearLayout29=findViewById(R.id.linearLayout29);
		linearLayout30=findViewById(R.id.linearLayout30);
		linearLayout31=findViewById(R.id.linearLayout31);
		checkBox1=(CheckBox) findViewById(R.id.checkBox1);
		checkBox2=(CheckBox) findViewById(R.id.checkBox2);
		checkBox3=(CheckBox) findViewById(R.id.checkBox3);
		checkBox4=(CheckBox) findViewById(R.id.checkBox4);
		checkBox5=(CheckBox) findViewById(R.id.checkBox5);
		checkBox6=(CheckBox) findViewById(R.id.checkBox6);
		checkBox8=(CheckBox) findViewById(R.id.checkBox8);
		checkBox9=(CheckBox) findViewById(R.id.checkBox9);
		checkBox12=(CheckBox) findViewById(R.id.checkBox12);
		checkBox13=(CheckBox) findViewById(R.id.checkBox13);
		button1=(Button) findViewById(R.id.button1);
		pbGeneral=(ProgressBar) findViewById(R.id.progressBar2);
		pbDetalle=(ProgressBar) findViewById(R.id.progressBar3);
		
		//Reconocedor de gestos
		gestureOverlayView1 = (GestureOverlayView)findViewById(R.id.gestureOverlayView1);
		// The gesture set comes from a raw resource; if it cannot be loaded the screen is asked to
		// close.
		gestureLib = GestureLibraries.fromRawResource(this,R.raw.gestures);
		if(!gestureLib.load()){
			finish();
		}
		GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener(){
			public void onGesturePerformed(GestureOverlayView gestureView, Gesture gesture){
				// recognize returns predictions best first, so only the first one is tested
				// against the score threshold.
				ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
				if (predictions.size() > 0){
					Prediction prediction = predictions.get(0);
					// We want at least some confidence in the result
					if (prediction.score > 1.000){
						// Activa la linterna
						 if (prediction.name.equals("light")){
							 // TIPSActivity.mCam and flashonoff are static and shared with that
							 // activity, so the torch state persists across screens; when on,
							 // releasing the camera turns it off and clears the flag.
							 if(TIPSActivity.flashonoff){
								 TIPSActivity.mCam.release();
								 TIPSActivity.flashonoff=false;
							 }
							 else{
								 // Without a camera flash feature the gesture does nothing.
								 boolean hasFlash=getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
								 if(hasFlash){
									 // Camera.open returns null when there is no back-facing
									 // camera, hence the check before the parameters are touched.
									 TIPSActivity.mCam=Camera.open();
									 if ( TIPSActivity.mCam != null )
									 {
										 p = TIPSActivity.mCam.getParameters();
										 p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
										 TIPSActivity.mCam.setParameters( p );
										 // A preview needs a target set before startPreview, so an
										 // unattached texture is supplied; the torch mode only
										 // lights while the preview runs.
										 mPreviewTexture = new SurfaceTexture( 0 );
										 try{
											 TIPSActivity.mCam.setPreviewTexture( mPreviewTexture );
										 }catch ( IOException ex )
										 { }
										 TIPSActivity.mCam.startPreview();
										 TIPSActivity.flashonoff=true;
									 }
								}
							}
						}
					}
				}
			}
		};
		gestureOverlayView1.addOnGesturePerformedListener(handleGestureListener);
		//Fin reconocedor de gestos
		
		SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences",Activity.MODE_PRIVATE);
		// Server address and phone id come from the app's shared preferences, with built-in
		// defaults when unset.
		String host = "http://"+pref.getString("server","192.168.1.15:6002");
		String phoneid= pref.getString("phoneid","1234567890");

        // Runs synchronously on the UI thread and leaves its reply in the static field
        // rutinas_comunicacion.resultado, which the next lines read.
        rutinas_comunicacion.postgetPermParam(host, "1", phoneid, true);
        indexmsg=checkint(rutinas_comunicacion.resultado);
        // checkint turns the reply into a number so known codes get a message; a reply such as "7"
        // matches no case and shows nothing, and a non-numeric reply becomes 0 here.
        switch (indexmsg){
	        case 3://3=notpermission
	        	Toast.makeText(this, getResources().getText(R.string.notpermission).toString(), Toast.LENGTH_LONG).show();
	        	break;
			case 9://9=notserver
				Toast.makeText(this, getResources().getText(R.string.notservercoms).toString(), Toast.LENGTH_LONG).show();
				break;
			case 5://5=notregistered
				Toast.makeText(this, getResources().getText(R.string.notregistered).toString(), Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(this, getResources().getText(R.string.notservercoms).toString(), Toast.LENGTH_LONG).show();
				break;
		}
        // Any reply other than exactly "0" closes the screen, whether or not a message was shown
        // above.
        if(!rutinas_comunicacion.resultado.equals("0")){ finish(); }
	}
	
	public void onClickProcess(View v){
		// A thread still running is left as is; button1 is disabled by a_prepara_descarga until
		// a_termina_descarga, which keeps a second click away from a running thread.
		if(descarga.getState()==Thread.State.TERMINATED){descarga= new DescargaInfo();}
		textView2.setVisibility(View.GONE);
		descarga.desMnlus=checkBox1.isChecked();
		descarga.desCodAlt=checkBox2.isChecked();
		descarga.desCtes=checkBox3.isChecked();
		descarga.desProv=checkBox4.isChecked();
		descarga.desPromo=checkBox13.isChecked();
		// The flags are set before start so the thread sees the boxes as they were at the click;
		// changing the boxes afterwards has no effect on this run.
		descarga.start();
	}
	
	public void onClickRet(View v){
		// Only asks the worker to stop: continuar is checked between sections, so the section in
		// progress runs its loop to the end.
		if(descarga.isAlive()){
			descarga.stopThread();
			Toast.makeText(this, "Is alive?:"+descarga.isAlive(), Toast.LENGTH_LONG).show();
		}
		finish();
	}
	
	public void onClickItems(View v){
	}
	
	public void onClickCalt(View v){
	}
	
	public void onClickCustom(View v){
	}
	
	public void onClickSuppli(View v){
	}
	
	/**
	 * Parses a decimal, returning 0.0 for text that is not a number, so "3.75" gives 3.75 and
	 * "abc" gives 0.0.
	 */
	public Double getdvalue(String val){
		Double temp= 0.0;
		try{temp=Double.parseDouble(val);}
		catch(NumberFormatException exception){}
		return temp;
	}
	
	/**
	 * Applies the worker's progress messages to the views; every case reads only the bundle built
	 * by actualiza_info and the count fields.
	 */
	class Actualiza_info extends Handler{
		public void handleMessage(Message msg){
			int accion = msg.getData().getInt("accion");
			switch(accion){
			// linearLayout30 and linearLayout31 are shown alternately: the first while the list
			// query waits for the server, the second once its reply has arrived.
			case a_oculta_pbReloj:
				linearLayout30.setVisibility(View.INVISIBLE);
				linearLayout31.setVisibility(View.VISIBLE);
				break;
			case a_muestra_pbReloj:
				linearLayout30.setVisibility(View.VISIBLE);
				linearLayout31.setVisibility(View.INVISIBLE);
				break;
			case a_termina_descarga:
				button1.setEnabled(true);
				break;
			// posicion carries the number of selected sections, e.g. two boxes ticked sets the
			// general bar maximum to 2 and the label to "1/2".
			case a_prepara_descarga:
				button1.setEnabled(false);
				pbGeneral.setMax(msg.getData().getInt("posicion"));
				pbGeneral.setProgress(0);
				textView13.setText("1/"+pbGeneral.getMax());
				textView14.setText("");
				textView15.setText("");
				// All result rows are hidden at the start so counts from a previous run are not
				// shown; a_termina_Detalle shows each again as its section ends.
				linearLayout1.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.GONE);
				linearLayout5.setVisibility(View.GONE);
				linearLayout9.setVisibility(View.GONE);
				linearLayout10.setVisibility(View.GONE);
				break;
			// posicion here is the record count of the section, used as the detail bar maximum.
			case a_prepara_Detalle:
				pbDetalle.setMax(msg.getData().getInt("posicion"));
				pbDetalle.setProgress(0);
				switch(msg.getData().getInt("tipo_descarga")){
				case d_Mnlus:
					textView14.setText("Cargando MNLUS");
					break;
				case d_CodAlt:
					textView14.setText("Cargando codalt");
					break;
				case d_Ctes:
					textView14.setText("Cargando ctes");
					break;
				case d_Prov:
					textView14.setText("Cargando prov");
					break;
				case d_Promo:
					textView14.setText("Cargando promos");
					break;
				}
				break;
			// Shows the count the worker stored for that section and reveals its result row.
			case a_termina_Detalle:
				switch(msg.getData().getInt("tipo_descarga")){
				case d_Mnlus:
					textView5.setText(""+countarts);
					linearLayout1.setVisibility(View.VISIBLE);
					break;
				case d_CodAlt:
					textView01.setText(""+countcodalts);
					linearLayout9.setVisibility(View.VISIBLE);
					break;
				case d_Ctes:
					textView8.setText(""+countcust);
					linearLayout3.setVisibility(View.VISIBLE);
					break;
				case d_Prov:
					textView11.setText(""+countprovs);
					linearLayout5.setVisibility(View.VISIBLE);
					break;
				case d_Promo:
					textView17.setText(""+countpromos);
					linearLayout10.setVisibility(View.VISIBLE);
					break;
				}
				break;
			// Adds one per message and ignores posicion, so with a maximum of 3 the label reads
			// "1/3", "2/3", "3/3" after three records.
			case a_actualiza_posicion_detalle:
				pbDetalle.setProgress(pbDetalle.getProgress()+1);
				textView15.setText(pbDetalle.getProgress()+"/"+pbDetalle.getMax());
				break;
			// One step per finished section: with two sections the label moves from "1/2" at the
			// start to "1/2" and then "2/2" as each section posts this message.
			case a_actualiza_posicion_general:
				pbGeneral.setProgress(pbGeneral.getProgress()+1);
				textView13.setText(pbGeneral.getProgress()+"/"+pbGeneral.getMax());
				break;
			}
		}
	}
	
	class DescargaInfo extends Thread{
		boolean desMnlus=false;
		boolean desCodAlt=false;
		boolean desCtes=false;
		boolean desProv=false;
		boolean desPromo=false;
		boolean continuar=true;
		/**
		 * Counts the selected sections first; with none selected, no message is sent and the
		 * button stays as it was.
		 */
		public void run (){
			SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences",Activity.MODE_PRIVATE);
	    	String host = "http://"+pref.getString("server","tips-server.example:6002");
	    	String phoneid= pref.getString("phoneid","1234567890");
			int contador=0;
			
			if(desMnlus){contador++;}
			if(desCodAlt){contador++;}
			if(desCtes){contador++;}
			if(desProv){contador++;}
			if(desPromo){contador++;}
			
			if(contador>0){
				actualiza_info(a_prepara_descarga,contador,0);
				// Sections run in this fixed order, and continuar is tested before each one, so a
				// stop request skips only the sections not yet begun.
				if(desMnlus&&continuar){descarga_Mnlus(host,phoneid);}
				if(desCodAlt&&continuar){descarga_CodAlt(host,phoneid);}
				if(desCtes&&continuar){descarga_Ctes(host,phoneid);}
				if(desProv&&continuar){descarga_Provs(host,phoneid);}
				if(desPromo&&continuar){descarga_Promos(host,phoneid);}
				// Sent even if a stop skipped sections, so the button is enabled again.
				actualiza_info(a_termina_descarga,contador,0);
			}
		}
		/**
		 * Clears the flag read by run between sections.
		 */
		public void stopThread(){continuar=false;}
	}
	
	/**
	 * Wraps three ints in a Bundle under fixed keys and posts them to the handler; callers pass 0
	 * for the values a given action does not use.
	 */
	public void actualiza_info(int accion,int posicion, int tipo_descarga){
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("accion",accion);
		b.putInt("posicion",posicion);
		b.putInt("tipo_descarga",tipo_descarga);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	/**
	 * Fetches item codes, then each item's full row, and inserts new items or updates existing
	 * ones by code.
	 */
	public void descarga_Mnlus(String host,String phoneid){
		actualiza_info(a_muestra_pbReloj,0,0);
    	String respuesta="";
    	// With checkBox5 ticked only items also flagged cambiosts are listed; otherwise every item
    	// flagged tips is.
    	if(checkBox5.isChecked()){
    		respuesta=rutinas_comunicacion.postConsulta(host, "Select codigo as c from mnlus where tips=true and cambiosts=true", false,true,db,"2","",phoneid);
    	}
    	else {
    		respuesta=rutinas_comunicacion.postConsulta(host, "Select codigo as c from mnlus where tips=true", false,true,db,"2","",phoneid);
    	}
    	
    	
    	// An empty reply skips the whole section, including its general progress step.
    	if(!respuesta.equals("")){
    		Document doc1 = rutinas_comunicacion.XMLfromString(respuesta);
    		actualiza_info(a_oculta_pbReloj,0,0);
    		// A root element carrying any attribute is taken as a non-data reply: no records are
    		// written, but the general step below still advances.
    		if(!doc1.getDocumentElement().hasAttributes()){
    			nodesGral = doc1.getElementsByTagName("Registro");
        		maximo=nodesGral.getLength();
        		if(maximo>0){
    				actualiza_info(a_prepara_Detalle,maximo,d_Mnlus);
    				
    				db.open();
    				// Item rows are wiped only when checkBox6 is ticked; otherwise existing rows
    				// are kept and updated in place.
    				if(checkBox6.isChecked()){db.deleteAllmnlus();}
    				countarts=0;
    				for (int index=0; index < maximo; index++){
    					e = (Element) nodesGral.item(index);
    					String consulta="Select codigo as c,descripcion as d,precio as p1,precio2 as p2,precio3 as p3,precio4 as p4,precio5 as p5,rup_p1 as rp1,rup_p2 as rp2,rup_p3 as rp3,rup_p4 as rp4,rup_p5 as rp5, mult_art as ma, ultimocosto1 as uc1,ultimocosto2 as uc2, ultimocosto3 as uc3, fechap1 as fp1, fechap2 as fp2,fechap3 as fp3, existencia as e, unidad as u, departamento as dpt, imps_actv as tv, imps_actc as tc, imps_venta as flagbasts, proveedor1 as pr1,proveedor2 as pr2, proveedor3 as pr3, Localizacion as loc, GpoProm as gpopromo from mnlus where codigo="+rutinas_comunicacion.getValue(e,"c");
    					// One request per item code, so a list of n codes makes n more round trips
    					// to the server.
    					doc1 = rutinas_comunicacion.XMLfromString(rutinas_comunicacion.postConsulta(host, consulta, false,true,db,"0","",phoneid));
    					// A detail reply that cannot be parsed ends the loop; the database is
    					// still closed and the finishing message reports the records stored so
    					// far.
    					if (doc1 == null) break;
    					nodes=doc1.getElementsByTagName("Registro");
    					e=(Element) nodes.item(0);
    					Cursor c = db.getItemmnluscod1(rutinas_comunicacion.getValue(e,"c"));
    					// An empty cursor means the code is not stored yet, so the row is
    					// inserted; otherwise it is updated.
    					if(!c.moveToFirst()){
        					// The "flagbasts" value is integer-divided by two before storing, e.g.
        					// 3 becomes 1, and the insert passes 0.0 twice where the update passes
        					// the stored invruta and invrutaini.
        					id=db.insertItemmnlus(rutinas_comunicacion.getValue(e,"c"), rutinas_comunicacion.getValue(e,"d"),getdvalue(rutinas_comunicacion.getValue(e,"p1")), getdvalue(rutinas_comunicacion.getValue(e,"p2")), getdvalue(rutinas_comunicacion.getValue(e,"p3")), getdvalue(rutinas_comunicacion.getValue(e,"p4")), getdvalue(rutinas_comunicacion.getValue(e,"p5")), getdvalue(rutinas_comunicacion.getValue(e,"rp1")), getdvalue(rutinas_comunicacion.getValue(e,"rp2")), getdvalue(rutinas_comunicacion.getValue(e,"rp3")), getdvalue(rutinas_comunicacion.getValue(e,"rp4")), getdvalue(rutinas_comunicacion.getValue(e,"rp5")), getdvalue(rutinas_comunicacion.getValue(e,"ma")), getdvalue(rutinas_comunicacion.getValue(e,"uc1")), getdvalue(rutinas_comunicacion.getValue(e,"uc2")), getdvalue(rutinas_comunicacion.getValue(e,"uc3")), rutinas_comunicacion.getValue(e,"fp1"), rutinas_comunicacion.getValue(e,"fp2"), rutinas_comunicacion.getValue(e,"fp3"), getdvalue(rutinas_comunicacion.getValue(e,"e")), rutinas_comunicacion.getValue(e,"u"),0.0,0.0, checkint(rutinas_comunicacion.getValue(e,"dpt")), checkint(rutinas_comunicacion.getValue(e,"tv")), checkint(rutinas_comunicacion.getValue(e,"tc")), checkint(rutinas_comunicacion.getValue(e,"flagbasts"))/2,checkint(rutinas_comunicacion.getValue(e,"pr1")),checkint(rutinas_comunicacion.getValue(e,"pr2")),checkint(rutinas_comunicacion.getValue(e,"pr3")),rutinas_comunicacion.getValue(e,"loc"),checkint(rutinas_comunicacion.getValue(e,"gpopromo")));
        				}
    					else{
    						// Reads the stored invruta and invrutaini so the update writes them
    						// back unchanged instead of taking values from the server.
    						Double currentinv = c.getDouble(c.getColumnIndex("invruta"));
    						Double currentinvini = c.getDouble(c.getColumnIndex("invrutaini"));
    						db.updateItemmnlus1(rutinas_comunicacion.getValue(e,"c"), rutinas_comunicacion.getValue(e,"d"),getdvalue(rutinas_comunicacion.getValue(e,"p1")), getdvalue(rutinas_comunicacion.getValue(e,"p2")), getdvalue(rutinas_comunicacion.getValue(e,"p3")), getdvalue(rutinas_comunicacion.getValue(e,"p4")), getdvalue(rutinas_comunicacion.getValue(e,"p5")), getdvalue(rutinas_comunicacion.getValue(e,"rp1")), getdvalue(rutinas_comunicacion.getValue(e,"rp2")), getdvalue(rutinas_comunicacion.getValue(e,"rp3")), getdvalue(rutinas_comunicacion.getValue(e,"rp4")), getdvalue(rutinas_comunicacion.getValue(e,"rp5")), getdvalue(rutinas_comunicacion.getValue(e,"ma")), getdvalue(rutinas_comunicacion.getValue(e,"uc1")), getdvalue(rutinas_comunicacion.getValue(e,"uc2")), getdvalue(rutinas_comunicacion.getValue(e,"uc3")), rutinas_comunicacion.getValue(e,"fp1"), rutinas_comunicacion.getValue(e,"fp2"), rutinas_comunicacion.getValue(e,"fp3"), getdvalue(rutinas_comunicacion.getValue(e,"e")), rutinas_comunicacion.getValue(e,"u"), currentinv, currentinvini, checkint(rutinas_comunicacion.getValue(e,"pr1")),checkint(rutinas_comunicacion.getValue(e,"pr2")),checkint(rutinas_comunicacion.getValue(e,"pr3")),rutinas_comunicacion.getValue(e,"loc"),checkint(rutinas_comunicacion.getValue(e,"gpopromo")));
        				}
    					// Closed every iteration, since one cursor is opened per item.
    					c.close();
    					actualiza_info(a_actualiza_posicion_detalle,index,0);
    					countarts++;
    				}
    				db.close();
    				actualiza_info(a_termina_Detalle,maximo,d_Mnlus);
        		}
    		}
    		// Marks this section done on the general bar whether or not records were found.
    		actualiza_info(a_actualiza_posicion_general,0,0);
        }
	}
	
	//Consulta principal CodAlt
    public void descarga_CodAlt(String host,String phoneid){
    	actualiza_info(a_muestra_pbReloj,0,0);
    	// Lists only codes of items flagged tips that have alternate codes, each once thanks to
    	// the grouping.
    	String respuesta=rutinas_comunicacion.postConsulta(host, "Select m.codigo as c from mnlus m, codalt ca where m.codigo=ca.codigo and m.tips=true group by m.codigo", false,true,db,"2","",phoneid);
    	if(!respuesta.equals("")){
    		Document doc1 = rutinas_comunicacion.XMLfromString(respuesta);
    		actualiza_info(a_oculta_pbReloj,0,0);
    		if(!doc1.getDocumentElement().hasAttributes()){
    			nodesGral = doc1.getElementsByTagName("Registro");
        		maximo=nodesGral.getLength();
        		if(maximo>0){
    				actualiza_info(a_prepara_Detalle,maximo,d_CodAlt);
    				db.open();
    				// Alternate codes are always wiped first, so this table is replaced as a whole
    				// on each run.
    				db.deleteAllcodalts();
    				countcodalts=0;
    				for (int index=0; index < maximo; index++){
	    				e = (Element) nodesGral.item(index);
	    				String consulta="Select ca.codalt c_a,ca.codigo as c,ca.mult as m,ca.unidad as u,ca.ocul_f11 as of11,ca.basc_o as bo from codalt ca where ca.codigo="+rutinas_comunicacion.getValue(e,"c");
	    				doc1 = rutinas_comunicacion.XMLfromString(rutinas_comunicacion.postConsulta(host, consulta, false,true,db,"2","",phoneid));
	    				if (doc1 == null) break;
	    				nodes=doc1.getElementsByTagName("Registro");
	    				// Every alternate row for the code is inserted, e.g. a code with three
	    				// alternates adds three rows.
	    				for(int index1=0;index1<nodes.getLength();index1++){
	    					e=(Element) nodes.item(index1);
	    					id=db.insertItemcodalts(rutinas_comunicacion.getValue(e,"c_a"), rutinas_comunicacion.getValue(e,"c"), getdvalue(rutinas_comunicacion.getValue(e,"m")), rutinas_comunicacion.getValue(e,"u"));
	    				}
	    				actualiza_info(a_actualiza_posicion_detalle,index,d_CodAlt);
	    				// Counts codes, not rows, so the shown figure for three alternates on one
	    				// code is 1.
	    				countcodalts++;
    				}
    				db.close();
    				actualiza_info(a_termina_Detalle,maximo,d_CodAlt);
        		}
    			
    		}
    		actualiza_info(a_actualiza_posicion_general,0,0);
        }
	}

  //Inicia Consulta principal Ctes 
    public void descarga_Ctes(String host,String phoneid){
        actualiza_info(a_muestra_pbReloj,0,0);
    	// Lists the numbers of customers flagged tips; the detail rows follow one per number.
    	String respuesta=rutinas_comunicacion.postConsulta(host, "Select numero as nu from clientes where tips=true", false,true,db,"2","",phoneid);
    	if(!respuesta.equals("")){
    		Document doc1 = rutinas_comunicacion.XMLfromString(respuesta);
    		actualiza_info(a_oculta_pbReloj,0,0);
    		if(!doc1.getDocumentElement().hasAttributes()){
    			nodesGral = doc1.getElementsByTagName("Registro");
        		maximo=nodesGral.getLength();
        		if(maximo>0){
        			actualiza_info(a_prepara_Detalle,maximo,d_Ctes);
        			db.open();
    				// Customers are always wiped before reloading, so the table ends up holding
    				// only what this run downloads.
    				db.deleteAllclts();
    				
    				countcust=0;
    				for (int index=0; index < maximo; index++){
    					e = (Element) nodesGral.item(index);
    					String consulta="Select numero as nu,nombre as n,direccion as d,ciudad as c,estado as e,codigopostal as cp,rfc,telefono as t,contacto1 as c1,saldo as s,dic,email as em,curp,embarcara as ea,direccione as de,ciudade as ce,estadoe as ee,cpe,viae,params as p,lim_cred as lm,codalt as c_a,colonia as col,num_ext as ne,num_int as ni,coloniaemb as cole,num_extemb as nee,num_intemb as nie from clientes where numero="+rutinas_comunicacion.getValue(e,"nu");
    					doc1 = rutinas_comunicacion.XMLfromString(rutinas_comunicacion.postConsulta(host, consulta, false,true,db,"2","",phoneid));
    					if (doc1 == null) break;
    					nodes=doc1.getElementsByTagName("Registro");
                        e=(Element) nodes.item(0);
                        // All customer values are stored as the text the server sent, with no
                        // numeric conversion.
                        db.insertItemclts(rutinas_comunicacion.getValue(e,"nu"), rutinas_comunicacion.getValue(e,"n"), rutinas_comunicacion.getValue(e,"d"), rutinas_comunicacion.getValue(e,"c"), rutinas_comunicacion.getValue(e,"e"), rutinas_comunicacion.getValue(e,"cp"), rutinas_comunicacion.getValue(e,"rfc"), rutinas_comunicacion.getValue(e,"t"), rutinas_comunicacion.getValue(e,"c1"), rutinas_comunicacion.getValue(e,"s"), rutinas_comunicacion.getValue(e,"dic"), rutinas_comunicacion.getValue(e,"em"), rutinas_comunicacion.getValue(e,"curp"), rutinas_comunicacion.getValue(e,"ea"), rutinas_comunicacion.getValue(e,"de"), rutinas_comunicacion.getValue(e,"ce"), rutinas_comunicacion.getValue(e,"ee"), rutinas_comunicacion.getValue(e,"cpe"), rutinas_comunicacion.getValue(e,"viae"), rutinas_comunicacion.getValue(e,"p"), rutinas_comunicacion.getValue(e,"lm"), rutinas_comunicacion.getValue(e,"c_a"), rutinas_comunicacion.getValue(e,"col"), rutinas_comunicacion.getValue(e,"ne"), rutinas_comunicacion.getValue(e,"ni"), rutinas_comunicacion.getValue(e,"cole"), rutinas_comunicacion.getValue(e,"nee"), rutinas_comunicacion.getValue(e,"nie"));
                        actualiza_info(a_actualiza_posicion_detalle,index,d_Ctes);
                        countcust++;
    				}
    				db.close();
                    actualiza_info(a_termina_Detalle,maximo,d_Ctes);
        		}
    			
    		}
    		actualiza_info(a_actualiza_posicion_general,0,0);
        }
	}

  //Inicia Consulta principal Provs 
    public void descarga_Provs(String host,String phoneid){
        actualiza_info(a_muestra_pbReloj,0,0);
    	// Lists suppliers flagged tips; the same list, detail and insert pattern as customers
    	// follows.
    	String respuesta=rutinas_comunicacion.postConsulta(host, "Select numero as nu from proveedores where tips=true", false,true,db,"1","",phoneid);
    	if(!respuesta.equals("")){
    		Document doc1 = rutinas_comunicacion.XMLfromString(respuesta);
    		actualiza_info(a_oculta_pbReloj,0,0);
    		if(!doc1.getDocumentElement().hasAttributes()){
    			nodesGral = doc1.getElementsByTagName("Registro");
        		maximo=nodesGral.getLength();
        		if(maximo>0){
        			actualiza_info(a_prepara_Detalle,maximo,d_Prov);
        			db.open();
    				// Suppliers are always wiped before reloading.
    				db.deleteAllprvs();
    				countprovs=0;
    				for (int index=0; index < maximo; index++){
    					e = (Element) nodesGral.item(index);
    					String consulta="Select numero as nu,nombre as n,direccion as d,ciudad as c,estado as e,codigopostal as cp,rfc,telefono as t,contacto1 as c1,saldo as s,dic,email as em,curp,codalt as c_a from proveedores where numero="+rutinas_comunicacion.getValue(e,"nu");
    					doc1 = rutinas_comunicacion.XMLfromString(rutinas_comunicacion.postConsulta(host, consulta, false,true,db,"1","",phoneid));
    					if (doc1 == null) break;
                        nodes=doc1.getElementsByTagName("Registro");
                        e=(Element) nodes.item(0);
    					id=db.insertItemprvs(rutinas_comunicacion.getValue(e,"nu"), rutinas_comunicacion.getValue(e,"n"), rutinas_comunicacion.getValue(e,"d"), rutinas_comunicacion.getValue(e,"c"), rutinas_comunicacion.getValue(e,"e"), rutinas_comunicacion.getValue(e,"cp"), rutinas_comunicacion.getValue(e,"rfc"), rutinas_comunicacion.getValue(e,"t"), rutinas_comunicacion.getValue(e,"c1"), rutinas_comunicacion.getValue(e,"s"), rutinas_comunicacion.getValue(e,"dic"), rutinas_comunicacion.getValue(e,"em"), rutinas_comunicacion.getValue(e,"curp"), rutinas_comunicacion.getValue(e,"c_a"));
                        actualiza_info(a_actualiza_posicion_detalle,index,d_Prov);
                        countprovs++;
    				}
    				db.close();
    				actualiza_info(a_termina_Detalle,maximo,d_Prov);
        		}
    		}
    		actualiza_info(a_actualiza_posicion_general,0,0);
        }
	}
    
    //Inicia Consulta principal Promociones
    public void descarga_Promos(String host,String phoneid){
        actualiza_info(a_muestra_pbReloj,0,0);
    	// Lists only promotions marked active.
    	String respuesta=rutinas_comunicacion.postConsulta(host, "Select Id as nu from MsjProm where activo=true", false,true,db,"1","",phoneid);
    	if(!respuesta.equals("")){
    		Document doc1 = rutinas_comunicacion.XMLfromString(respuesta);
    		actualiza_info(a_oculta_pbReloj,0,0);
    		if(!doc1.getDocumentElement().hasAttributes()){
    			nodesGral = doc1.getElementsByTagName("Registro");
        		maximo=nodesGral.getLength();
        		if(maximo>0){
        			actualiza_info(a_prepara_Detalle,maximo,d_Promo);
        			db.open();
    				// Promotions are always wiped before reloading.
    				db.deleteAllPromos();
    				countpromos=0;
    				for (int index=0; index < maximo; index++){
    					e = (Element) nodesGral.item(index);
    					String consulta="Select Id as idsan,GpoProm as gpo,Activo as act,PorCantidad as xqty,Mensaje as msg,NumBoletos as noreg,De as desde,Hasta as hasta,PorVigencia as xvig,FechaIni as date1,FechaFin as date2,PorMultiplo as xmul,Multiplo as mult, Codigo as code from MsjProm where Id="+rutinas_comunicacion.getValue(e,"nu");
    					doc1 = rutinas_comunicacion.XMLfromString(rutinas_comunicacion.postConsulta(host, consulta, false,true,db,"1","",phoneid));
    					if (doc1 == null) break;
                        nodes=doc1.getElementsByTagName("Registro");
                        e=(Element) nodes.item(0);
    					// Id, group and ticket count go through checkint, the range and multiple
    					// through getdvalue, and all other fields are kept as text.
    					id=db.insertItempromos(checkint(rutinas_comunicacion.getValue(e,"idsan")),checkint(rutinas_comunicacion.getValue(e,"gpo")),rutinas_comunicacion.getValue(e,"act"),rutinas_comunicacion.getValue(e,"xqty"),rutinas_comunicacion.getValue(e,"msg"),checkint(rutinas_comunicacion.getValue(e,"noreg")),getdvalue(rutinas_comunicacion.getValue(e,"desde")),getdvalue(rutinas_comunicacion.getValue(e,"hasta")),rutinas_comunicacion.getValue(e,"xvig"),rutinas_comunicacion.getValue(e,"date1"),rutinas_comunicacion.getValue(e,"date2"),rutinas_comunicacion.getValue(e,"xmul"),getdvalue(rutinas_comunicacion.getValue(e,"mult")),rutinas_comunicacion.getValue(e,"code"));
                        actualiza_info(a_actualiza_posicion_detalle,index,d_Promo);
                        countpromos++;
    				}
    				db.close();
                    actualiza_info(a_termina_Detalle,maximo,d_Promo);
        		}
    		}
    		actualiza_info(a_actualiza_posicion_general,0,0);
        }
	}
    
    /**
     * Swaps commas for dots, then parses an integer, returning 0 on failure: "7" gives 7, while
     * "2,5" becomes "2.5" and gives 0.
     */
    public int checkint(String myns)
	{
	  int myNum = 0;
	  String s=myns.replace(',','.');
	  try
	  {
	    myNum = Integer.parseInt(s);
	  }
	  catch (NumberFormatException e)
	  {
	  }
	  return myNum;
	}
    
	/**
	 * Loaded in onCreate and read by the gesture listener on every gesture.
	 */
	private GestureLibrary gestureLib;
}
