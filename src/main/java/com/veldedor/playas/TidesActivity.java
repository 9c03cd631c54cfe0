/*
 * Shows a month of high and low tides for one port, chosen either from the launching intent's
 * "puertoID" extra or, when that extra is "0", from the port nearest the last network location.
 * onCreate reads port names and ids from DataBaseHelper, fills a sorted spinner, keeps a matching
 * id array, and starts a DownloadTidesTask. The spinner, the month button's date dialog and
 * onCreate all share mPuerto, mYear and mMonth, which each task reads when it runs in the
 * background. Each task fetches the month's page with Jsoup, hands it to GetCurrentTide for high
 * and low tide arrays, and rebuilds the table with one row per day.
 */
package com.veldedor.playas;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class TidesActivity extends FragmentActivity {
	 
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 1;
	private int mYear;
	/**
	 * Zero-based as in Calendar.MONTH, so January is 0; getMes and the request URL use mMonth+1.
	 */
	private int mMonth;
	private int mDay;
	/**
	 * Port id sent as the Estacion parameter of the tide request; stays empty when location is
	 * requested but no last known location exists.
	 */
	private String mPuerto = "";
	private String mPuertoName = "";
	/**
	 * Port ids in spinner order: entry n is the id of the name at spinner position n, filled in
	 * onCreate after the names are sorted.
	 */
	private String[] idpuertosTXT = new String[42];
	private Context cxt;
	
	@SuppressLint("NewApi")
	@Override protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.tabla_mareas);
		
		// Set up the action bar with an up button and the title.
        final ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Tabla de mareas");
		
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
 
		
        try {
        	// An IOException from createDataBase is turned into an Error, so the activity cannot
        	// go on without the database.
        	myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
 
		try {
			myDbHelper.openDataBase();
		}catch(SQLException sqle){
			throw sqle;
		}
		
		Bundle b = getIntent().getExtras();
		// A missing extra falls back to "878", and only "0" means use location; getExtras() must
		// not return null here.
		if (b.getString("puertoID","878").equals("0")) {
			//Coordenadas
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Uses the cached network fix without requesting updates; if none is cached, mPuerto
			// stays "" and the later lookups use that value.
			Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null) {
				mPuerto = myDbHelper.getNearestPort(Double.toString(loc.getLatitude()), Double.toString(loc.getLongitude()));
			}
		} else {			
			mPuerto = b.getString("puertoID","878");
		}
		
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		// Looked up while the helper is still open; close() comes only after the id table is
		// built.
		mPuertoName = myDbHelper.getPuertoName(mPuerto);
        String[] puertosTXT = myDbHelper.getAllPuertosName();
        
        ArrayList<String> SourceArray = new ArrayList<String>();
        
        Spinner spinner = (Spinner) findViewById(R.id.spinner_puerto);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SourceArray);    
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  
        spinner.setAdapter(spinnerAdapter);
        
        int i=0;
    	// Names are copied until the first null entry, so the array from getAllPuertosName must
    	// hold a null after its last name or the loop runs past its end.
    	while (puertosTXT[i] != null) {
    		spinnerAdapter.add(puertosTXT[i]);
			i++;			
		}
    	// Sorting the adapter's backing list reorders the spinner, and notifyDataSetChanged makes
    	// it redraw in the new order.
    	Collections.sort(SourceArray);
    	spinnerAdapter.notifyDataSetChanged();	
    	
    	// Builds the position-to-id table from the sorted names so idpuertosTXT[position] matches
    	// what the user picked; the adapter must hold at least 40 names, since getItem past its
    	// count throws.
    	for (i = 0; i < 40; i++) {
    		idpuertosTXT[i] = myDbHelper.getPuertoId(spinnerAdapter.getItem(i));    		
		}
        myDbHelper.close();
        
        // The current port's position is found by matching mPuertoName against the sorted list.
        spinner.setSelection(spinnerAdapter.getPosition(mPuertoName));
		
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
       	 
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
            	mPuerto = idpuertosTXT[position];
            	// The task reads mPuerto, mMonth and mYear in the background when it runs, not
            	// when it is queued. Tasks run one at a time, so the last one started shows last.
            	// The array argument is ignored.
            	new DownloadTidesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,new String[][] { null, null, null });
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
		
        
        Button btn_fecha = (Button) findViewById(R.id.btn_fecha);        
        
        // Calendar months are zero-based, so October (mMonth 9) is shown via getMes(10) as
        // "Octubre", followed by the year.
        btn_fecha.setText(getMes(mMonth+1) + " " + Integer.toString(mYear));
        
        btn_fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The framework creates the dialog through onCreateDialog the first time this id
                // is shown and reuses it afterwards.
                showDialog(DATE_DIALOG_ID);
            }        
        });    
        
        // First load for the port and month chosen above; SERIAL_EXECUTOR makes this and every
        // later task run one after another.
        new DownloadTidesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,new String[][] { null, null, null });        
				    
    }    
	
	 @Override
     protected Dialog onCreateDialog(int id) {
		 Dialog dialog = null;
         // Any other id leaves dialog null.
         switch (id) {
         case DATE_DIALOG_ID:
        	 dialog = customDatePicker(mYear, mMonth, mDay);
             break;
         }
         return dialog;
     }
	 
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    boolean result;
			switch (item.getItemId()) {
				case android.R.id.home:
				    // The up button in the action bar acts like back.
				    onBackPressed(); // Implemented by activity
				    result = true;
				    break;
				default:
				    result = super.onOptionsItemSelected(item);
			}
			return result;
		}
	 
	 /**
	  * Returns a one-letter weekday for day iDia of c's month and year. A fresh Calendar is used
	  * so c is not changed; DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so 1 maps to "D" and
	  * 2 to "L", and any other value would come back as its number.
	  */
	 private String getDiaSemana(Calendar c, int iDia) {
		 Calendar lc = Calendar.getInstance();
		 lc.set(Calendar.YEAR, c.get(Calendar.YEAR));
		 lc.set(Calendar.MONTH, c.get(Calendar.MONTH));
		 lc.set(Calendar.DAY_OF_MONTH, iDia);
		 
		 int iDiaSemana = lc.get(Calendar.DAY_OF_WEEK);
		 String sDia = Integer.toString(iDiaSemana);
		 switch (iDiaSemana) {
			case 1: sDia = "D"; break;
			case 2: sDia = "L"; break;
			case 3: sDia = "M"; break;
			case 4: sDia = "X"; break;
			case 5: sDia = "J"; break;
			case 6: sDia = "V"; break;
			case 7: sDia = "S"; break;			
		}
		return sDia;  
	 }
	 
	 /**
	  * Maps a one-based month from 1 to 12 to its Spanish name; any other value yields "Enero".
	  */
	 private String getMes(int iMes) {
		String sMes="Enero";		
		switch (iMes) {
			case 1: sMes = "Enero"; break;
			case 2: sMes = "Febrero"; break;
			case 3: sMes = "Marzo"; break;
			case 4: sMes = "Abril"; break;
			case 5: sMes = "Mayo"; break;
			case 6: sMes = "Junio"; break;
			case 7: sMes = "Julio"; break;
			case 8: sMes = "Agosto"; break;
			case 9: sMes = "Septiembre"; break;
			case 10: sMes = "Octubre"; break;
			case 11: sMes = "Noviembre"; break;
			case 12: sMes = "Diciembre"; break;			
		}
		return sMes;  
	 }
	 
	 // Builds a month/year picker by hiding the day field of the dialog's DatePicker via reflection
	 private DatePickerDialog customDatePicker(int Year, int Month, int Day) {
		 
		 // Opens at the activity's current mYear, mMonth and mDay; the chosen date goes to
		 // mDateSetListner.
		 DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListner, mYear, mMonth, mDay);
		 
		    // If any step of the reflection fails, the exception is swallowed and the dialog is
		    // returned with its day field still visible.
		    try {
		        // Finds the DatePicker inside the dialog by field name, then the day view inside
		        // the picker under either of two field names; whichever exists is hidden so only
		        // month and year can be chosen.
		        Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
		        for (Field datePickerDialogField : datePickerDialogFields) {
		            if (datePickerDialogField.getName().equals("mDatePicker")) {
		            	datePickerDialogField.setAccessible(true);
		                DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
		                Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
		                for (Field datePickerField : datePickerFields) {
		                    if ("mDayPicker".equals(datePickerField.getName()) || "mDaySpinner".equals(datePickerField.getName())) {
		                    	datePickerField.setAccessible(true);
		                        Object dayPicker = new Object();
		                    	dayPicker = datePickerField.get(datePicker);
		                        ((View) dayPicker).setVisibility(View.GONE);
		                    }
		                }
		           }

		        }
		    }
		    catch (Exception ex) {
		    }
		    
		    return dpd;
		}
	 
	 
	 /**
	  * Called when the user confirms the date dialog.
	  */
	 DatePickerDialog.OnDateSetListener mDateSetListner = new DatePickerDialog.OnDateSetListener() {
		 public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			 
			 // Reloads only when the picked date differs from the stored one; the day still
			 // counts, though its field is normally hidden.
			 if ((mYear != year) || (mMonth != monthOfYear) || (mDay != dayOfMonth)) {
				 mYear = year;
				 mMonth = monthOfYear;
				 mDay = dayOfMonth;
			 
				 Button btn_fecha = (Button) findViewById(R.id.btn_fecha);
			 
				 btn_fecha.setText(getMes(monthOfYear+1) + " " + Integer.toString(year));
			 
				 // Uses the just-updated mYear and mMonth, since the task reads them when it runs.
				 new DownloadTidesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,new String[][] { null, null, null });
			 }
		 }
	 };

	 /**
	  * Result index 1 holds high tides and index 2 low tides, each indexed first by day of month,
	  * then by slot 0 to 3.
	  */
	 private class DownloadTidesTask extends AsyncTask<String[], String, String[][][] > {
		 
		//http://calipso.puertos.es/Mareas/Principal1.php?Tipo=2&Month=2&Annus=2013&Modo=1&ZeroPuerto=1&Estacion=3125&Lenguaje=es&Dia=1&Dibujar=Actualizar+Predicci%F3n
		 String url ="http://calipso.puertos.es/Mareas/Principal1.php?Tipo=2&Month=10&Annus=2013&Modo=1&ZeroPuerto=1&Estacion=3114&Lenguaje=es&Dia=1&Dibujar=Actualizar+Predicci%F3n";
		 
		@Override
		protected String[][][] doInBackground(String[]... param) {
			
	        Document document = null;
					
			// Requests the whole month: Month is one-based and Estacion is the port id, so mMonth
			// 1, mYear 2013 and mPuerto "3125" give Month=2&Annus=2013&Estacion=3125.
			url = "http://calipso.puertos.es/Mareas/Principal1.php?Tipo=2&Month=" + 
					Integer.toString(mMonth+1) + 
					"&Annus=" + 
					Integer.toString(mYear) + 
					"&Modo=1&ZeroPuerto=1&Estacion=" + 
					mPuerto + 
					"&Lenguaje=es&Dia=1&Dibujar=Actualizar+Predicci%F3n";
	        
	       
			try {
				// Waits at most 10 seconds; on IOException the stack trace is printed and document
				// stays null, which is still passed to getData.
				document = Jsoup.connect(url).timeout(10000).get();
			} catch (IOException e) {
				e.printStackTrace();
			} 
	
			GetCurrentTide bi = new GetCurrentTide();
			// Slot 0 is never filled; onPostExecute reads only slots 1 and 2.
			String[][][] mareas = new String[3][][];			
			bi.getData(document);
			String[][] pleamares = bi.getPleamares();
			String[][] bajamares = bi.getBajamares();			
			mareas[1] = pleamares;
			mareas[2] = bajamares;
	
			return mareas;
		}
		
	    @Override
	    protected void onPreExecute() {
	       super.onPreExecute();
	   	   // Shown on the UI thread before the background work starts, and hidden again at the end
	   	   // of onPostExecute.
	   	   LinearLayout lay_progressbar = (LinearLayout) findViewById(R.id.lay_progressbar);
		   lay_progressbar.setVisibility(View.VISIBLE);
	   }
		 
		@Override
        protected void onPostExecute(String[][][] mareas) {
			
			if (mareas != null) {		

				final LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);        	            
				
	        	TableLayout parent = (TableLayout) findViewById(R.id.table_data);
	        	// Clears rows from any earlier task so the table holds only the latest month.
	        	parent.removeAllViews();
	            View custom;
	            
	            Calendar c = Calendar.getInstance();
	            c.set(Calendar.YEAR, mYear);
	            c.set(Calendar.MONTH, mMonth);	
	            c.set(Calendar.DAY_OF_MONTH, mDay);
	            
	            // Day count of the selected month, e.g. 28 for February 2013, giving one row per
	            // day.
	            int dMax = c.getActualMaximum(Calendar.DAY_OF_MONTH);
	            int layoutID = R.layout.tides_row;
	            for (int i = 1; i <= dMax; i++) { 
	            	
	            	layoutID = R.layout.tides_row;
	            	Calendar today = Calendar.getInstance();
	            	// When the selected month is the current one, the row for today's date uses
	            	// the highlighted layout.
	            	if ((today.get(Calendar.YEAR) == mYear) && 
	            		(today.get(Calendar.MONTH) == mMonth) && 
	            		(today.get(Calendar.DAY_OF_MONTH) == i)) {
	            		layoutID = R.layout.tides_row_today;
	            	}
	            	
					custom = inflater.inflate(layoutID, null);
					
					TextView txt_mar_hora_1_alta = (TextView) custom.findViewById(R.id.txt_mar_hora_1_alta);
					TextView txt_mar_altura_1_alta = (TextView) custom.findViewById(R.id.txt_mar_altura_1_alta);
					TextView txt_mar_hora_2_alta = (TextView) custom.findViewById(R.id.txt_mar_hora_2_alta);
					TextView txt_mar_altura_2_alta = (TextView) custom.findViewById(R.id.txt_mar_altura_2_alta);
					TextView txt_mar_hora_1_baja = (TextView) custom.findViewById(R.id.txt_mar_hora_1_baja);
					TextView txt_mar_altura_1_baja = (TextView) custom.findViewById(R.id.txt_mar_altura_1_baja);
					TextView txt_mar_hora_2_baja = (TextView) custom.findViewById(R.id.txt_mar_hora_2_baja);
					TextView txt_mar_altura_2_baja = (TextView) custom.findViewById(R.id.txt_mar_altura_2_baja);
					
					TextView txt_mar_dtit_data = (TextView) custom.findViewById(R.id.txt_mar_dtit_data);
					TextView txt_mar_ttit_data = (TextView) custom.findViewById(R.id.txt_mar_ttit_data);
					txt_mar_dtit_data.setText(String.valueOf(i));
				
					// c is moved to day i so getDiaSemana gets this row's date.
					c.set(Calendar.YEAR, mYear);
	            	c.set(Calendar.MONTH, mMonth);	
	            	c.set(Calendar.DAY_OF_MONTH, i);
					txt_mar_ttit_data.setText(getDiaSemana(c,i));
					
					GetCurrentTide bi = new GetCurrentTide();
				
					// In each day's array, slots 0 and 2 are times shown after GmtToLocal and
					// slots 1 and 3 are heights; a null slot shows "-". The arrays are indexed
					// directly by day i, from 1 to dMax, so they must hold at least dMax+1 rows.
					if (mareas[1][i][0] != null) 
						txt_mar_hora_1_alta.setText(bi.GmtToLocal(mareas[1][i][0]));
					else 
						txt_mar_hora_1_alta.setText("-");
					
					if (mareas[1][i][1] != null) 
						txt_mar_altura_1_alta.setText(mareas[1][i][1]);
					else 
						txt_mar_altura_1_alta.setText("-");
					
					if (mareas[1][i][2] != null) 
						txt_mar_hora_2_alta.setText(bi.GmtToLocal(mareas[1][i][2]));
					else 
						txt_mar_hora_2_alta.setText("-");
					
					if (mareas[1][i][3] != null) 
						txt_mar_altura_2_alta.setText(mareas[1][i][3]);
					else 
						txt_mar_altura_2_alta.setText("-");
					
					if (mareas[2][i][0] != null) 
						txt_mar_hora_1_baja.setText(bi.GmtToLocal(mareas[2][i][0]));
					else 
						txt_mar_hora_1_baja.setText("-");
					
					if (mareas[2][i][1] != null) 
						txt_mar_altura_1_baja.setText(mareas[2][i][1]);
					else 
						txt_mar_altura_1_baja.setText("-");
					
					if (mareas[2][i][2] != null) 
						txt_mar_hora_2_baja.setText(bi.GmtToLocal(mareas[2][i][2]));
					else 
						txt_mar_hora_2_baja.setText("-");
					
					if (mareas[2][i][3] != null) 
						txt_mar_altura_2_baja.setText(mareas[2][i][3]);
					else 
						txt_mar_altura_2_baja.setText("-");
					
					if (parent != null) {
						parent.addView(custom);
	    			}
	            }
 	    	}
			
			// Hidden even when mareas is null, so the progress bar does not stay visible.
			LinearLayout lay_progressbar = (LinearLayout) findViewById(R.id.lay_progressbar);
			lay_progressbar.setVisibility(View.GONE);
			
		}	    
		
	 }
  
 }
