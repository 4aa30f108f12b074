/*
 * Lets the user choose a receipt file in the Tips/Recep folder of external storage, either by
 * typing its name or by picking it from a list. The name is returned without its .csv extension as
 * the ref extra with RESULT_OK. Both the Enter key and a list click end in OnClickBtnAccept, which
 * finishes only when the file exists; Back finishes with RESULT_CANCELED.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ReadRecepFile extends Activity{
	
	EditText editText1;
	ListView listView1;
	Button button3;
	/**
	 * Filled by OnClickBtnSearch. The list becomes visible only after a search has filled it, so
	 * the click handler can read it by position.
	 */
	private ArrayList<String> FilesInFolder;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      setContentView(R.layout.readrecepfile);
      
      editText1 =   (EditText) findViewById(R.id.editText1);
      button3 =   (Button) findViewById(R.id.button3);
      listView1 =   (ListView) findViewById(R.id.listView1);
      
      listView1.setVisibility(View.GONE);
      
      listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	  // The last four characters are cut whatever the extension is, so r001.csv becomes r001,
    	  // and Accept then checks that r001.csv exists.
    	  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    		  // strip the ".csv" extension
    		  editText1.setText(FilesInFolder.get(position).toString().substring(0, FilesInFolder.get(position).toString().length()-4));
	    	  OnClickBtnAccept(button3);
    	  }
      });

      editText1.setOnKeyListener( new View.OnKeyListener() { 	  
    	  public boolean onKey( View v, int keyCode, KeyEvent event ) {
    		   // If the event is a key-up event on the "enter" button 
    		   if ( (event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
    			   listView1.setVisibility(View.GONE);
    			   // Removes what a saved file's name can't hold, including the newline that
    			   // Enter adds, before looking up the file.
    			   editText1.setText(editText1.getText().toString().replaceAll("[^\\w.-]", ""));
    			   OnClickBtnAccept(button3);
    			   return true;
    		   }
    		   return false;
    	  	}
      });
    		  
    }
	
	public void OnClickBtnBack(View view){
		Intent data = new Intent();
	    setResult(RESULT_CANCELED, data);
	    finish();
	}
	
	/**
	 * Empty text shows errorfilename. Otherwise the activity finishes only if the file exists,
	 * returning the text without .csv.
	 */
	public void OnClickBtnAccept(View view){
		if(editText1.getText().toString().length()>0){
	 		 String rootdir=Environment.getExternalStorageDirectory().toString();
			 // The typed text goes straight into the path, but the Enter path has already stripped
			 // it to letters, digits, '-', '_' and '.'.
			 File archivo = new File(rootdir+"/Tips/Recep/"+editText1.getText().toString()+".csv");
			 if(archivo.exists()){
				 Intent data = new Intent();
	 			 data.putExtra("ref", editText1.getText().toString());
	 			 setResult(RESULT_OK, data);
	 			 finish();
			 }
			 else Toast.makeText(this, R.string.filenotexist, Toast.LENGTH_LONG).show();			
			 
		}
		else Toast.makeText(this, R.string.errorfilename, Toast.LENGTH_LONG).show();	
	}
	
	public void OnClickBtnSearch(View view){
		String rootdir=Environment.getExternalStorageDirectory().toString();
		String carpeta = rootdir+"/Tips/Recep/";
		FilesInFolder = GetFiles(carpeta);
	    if(FilesInFolder!=null&&!FilesInFolder.isEmpty()){
	    	listView1.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,FilesInFolder));
	    	listView1.setVisibility(View.VISIBLE);
	    }
	    else Toast.makeText(this, R.string.nofilesavai, Toast.LENGTH_LONG).show();	
	}
	
	 /**
	  * mkdirs creates the folder if needed, so a first search on a new device finds it empty.
	  * Returns null rather than an empty list when the folder has no entries or cannot be listed.
	  * Otherwise returns the names of all entries, including folders and non-CSV files, in the
	  * order listFiles gives.
	  */
	 public ArrayList<String> GetFiles(String DirectoryPath) {
	        ArrayList<String> MyFiles = new ArrayList<String>();
	        File f = new File(DirectoryPath);
	    
	        f.mkdirs();
	        File[] files = f.listFiles();
	        if (files == null || files.length == 0)
	            return null;
	        else {
	            for (int i=0; i<files.length; i++)
	            { MyFiles.add(files[i].getName()); }
	        }
	    
	        return MyFiles;
	    }

	
}
