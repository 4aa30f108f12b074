/*
 * Writes every row of a cursor to a CSV file in the Tips/CargaRutas folder on external storage,
 * named with the current date, so at most one file is created per day. It returns the file path,
 * or an empty string if writing failed. If a file for today already exists, it is not rewritten
 * and its path is returned.
 */
package beltavel.apps.tips;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DbInfo2TxtFile{
	Cursor lc;
    DBAdapter ldba;
    String[] arrStr;
    boolean lresp;
    Context lctx;
    CSVWriter csvwriter = null;
    File folder ;
    File file;
    
    public DbInfo2TxtFile(){
	     arrStr=new String[3];
	     csvwriter =null;
    }

    public  String WriteTransFile(Context ctx, Cursor tc){
    	lresp=true;
    	String filecreatedname="";
    	lctx=ctx;
    	lc=tc;
    	
    	folder = new File (Environment.getExternalStorageDirectory() + "/Tips/CargaRutas");
    	if (!folder.exists()){folder.mkdirs();}

    	SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd",Locale.US);
	    String  currentDateandTime = sdf.format(new Date());
	    // The name is "l", then an eight-digit yyyyMMdd date in US locale, then ".csv".
	    String transfilename="l"+currentDateandTime+".csv";
	    file = new File(folder, transfilename);
	    	
    	// Only a missing file is written. An existing one for the same day is kept as is.
    	if(!file.exists()) {
    		try{
    			file.createNewFile();
    			System.out.println("File is created!");
    		}
    		catch (IOException e)
    		{
    			e.printStackTrace();
    			lresp=false;
    		}
    				
    		try {
    			csvwriter = new CSVWriter(new FileWriter(file));
    		} catch (IOException e) {
    			e.printStackTrace();
    			lresp=false;
    		}
    				
    		if (lresp) {
    			// The do-while writes the first row before testing, so the cursor must hold at least
    			// one row.
    			lc.moveToFirst();
    			String arrStr[] = new String[lc.getColumnCount()];
    			String[] fldsn=lc.getColumnNames();
    			String[] arrStr1 = new String[lc.getColumnCount()];
    				
    			do{
    				for(int i=0;i<arrStr1.length;i++){
    					// Values follow getColumnNames order, so CSV columns match the cursor's
    					// columns.
    					arrStr1[i]=lc.getString(lc.getColumnIndex(fldsn[i]));
    				}

    				csvwriter.writeNext(arrStr1);
    			}while(lc.moveToNext());
    				
    			try {
    				csvwriter.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    				lresp=false;
    			}
    		}
    				
    		// A failure at any step leaves filecreatedname empty, removes the file so that a later
    		// call writes it again, and shows the failure toast.
    		if (lresp){
    			filecreatedname=file.toString();
    			Toast.makeText(lctx, lctx.getResources().getText(R.string.generatedfile) , Toast.LENGTH_LONG).show();
    		}else{
    			file.delete();
    			Toast.makeText(lctx, lctx.getResources().getText(R.string.failwritingfile) , Toast.LENGTH_LONG).show(); 		}
    	}
    	else
    	{
    		filecreatedname=file.toString();
    	}			
    	
    return filecreatedname;
	}
}
