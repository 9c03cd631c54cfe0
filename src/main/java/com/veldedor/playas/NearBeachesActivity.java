/*
 * Lists the beaches within a distance chosen on a seek bar, measured from the device's last known
 * network location. On view creation, and each time the user releases the seek bar, it checks for
 * an enabled location provider and starts a search task on the thread pool. The search task reads
 * beaches sorted by distance from the database and starts one row task for each beach within
 * range. Each row task loads that beach's details and appends a row. Two shared counters tie rows
 * to the latest search and decide when the progress bar is hidden and the total shown.
 */
package com.veldedor.playas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.commons.lang.StringUtils;

public class NearBeachesActivity extends Fragment {

	Context cxt; 
	/**
	 * Search radius in km: the cutoff for beach distances and the divisor that scales each row's
	 * bar; onCreateView sets it to 15.
	 */
	int distancia = 10;
	private int tareasCorriendo = 0;
	// Counts the searches started; rows of any but the last are not shown.
	private int busquedas = 0;
	View v;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        cxt = getActivity();
        
        //Inflate the layout for this fragment
        v = inflater.inflate(R.layout.near_beaches, container, false);
        
        SeekBar seek_distancia = (SeekBar) v.findViewById(R.id.seek_distancia);
        seek_distancia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			  public void onStopTrackingTouch(SeekBar seekBar) {
			    Log.i("Acelerador", "O usuário soltou o acelerador");
			    Log.i("Acelerador", Integer.toString(seekBar.getProgress()));
			    
			    // A new radius discards the old list; rows still arriving from earlier searches
			    // are filtered out by the busqueda check in ShowNearBeachesTask.
			    distancia = seekBar.getProgress();

			    //Limpiamos la lista
				LinearLayout parent = (LinearLayout) getView().findViewById(R.id.beach_result);
	    		parent.removeAllViews();
	    		//Comprobamos si podemos conectarnos a la localización
	    		if (isLocationServiceEnabled() == true) {
				    //Inicializamos la búsqueda
			    	final String[][] datosPlayas = {null, null, null};
	    	    new SearchNearBeachesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, datosPlayas);
	    		}

			  }

			  @Override
			  public void onStartTrackingTouch(SeekBar seekBar) {
			    Log.i("Acelerador", "O usuário pegou o acelerador");
			  }

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Runs for every progress change, including the setProgress(15) below, so the
					// label shows "15Km" from the start.
					setProgressSeek(progress);
				}        
        });
        // setProgress fires only onProgressChanged, not onStopTrackingTouch, so no search starts
        // here; the first search is started in onViewCreated.
        seek_distancia.setProgress(15);
	    distancia = 15;

        return v;
	}
	
	@Override
	  public void onViewCreated (View v,
			Bundle savedInstanceState) {
		
		//Comprobamos si podemos conectarnos a la localización
		if (isLocationServiceEnabled() == true) {
		    //Inicializamos la búsqueda
	    	final String[][] datosPlayas = {null, null, null};
    	    // Started here rather than in onCreateView because the task's onPreExecute calls
    	    // getView(), which needs the view this method receives.
    	    new SearchNearBeachesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, datosPlayas);
		}
		
		super.onViewCreated(v, savedInstanceState);
		
	}
	
	private void setProgressSeek(int kms){
		TextView seek_distancia = (TextView)v.findViewById(R.id.txt_titdistancia);
		// For example, 15 becomes "15Km".
		seek_distancia.setText(kms+"Km");
	}
	
	public boolean isLocationServiceEnabled() {
		
		 LocationManager lm = (LocationManager)cxt.getSystemService( Context.LOCATION_SERVICE );
		 // With enabledOnly set to true, getBestProvider returns null when no provider is enabled.
		 String provider = lm.getBestProvider(new Criteria(), true);
		 
		 // A null or blank provider, or only the passive one, counts as no location; the dialog is
		 // shown but does not block, so the method returns false straight away.
		 if(!StringUtils.isNotBlank(provider) || LocationManager.PASSIVE_PROVIDER.equals(provider))
	     {
	          // No location service is enabled
	          // Ask user to enable location service   
						 
				 new AlertDialog.Builder(cxt)
			     .setMessage("No se pudo obtener la localización.\n\n"
			     		+ "Para un funcionamiento óptimo de la aplicación, se deben activar las funciones de localización.")
			     .setPositiveButton("Activar", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
			                // Opens the system location settings screen; nothing here restarts the
			                // search afterwards.
			                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			         }
			     })
			    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			         }
			     })
			     .create()
			     .show();
		 }
	     
		 // Repeats the condition above so the result matches whether the dialog was shown.
		 if(!StringUtils.isNotBlank(provider) || LocationManager.PASSIVE_PROVIDER.equals(provider))
	     {
	          //No location services are enabled
	         return false; 
	     }
	     else
	     {
	         return true;
	     }
	}
	
	private class SearchNearBeachesTask extends AsyncTask<String[], String, Double[][]> {
		/**
		 * The field initializer runs when the task is constructed on the UI thread; it bumps
		 * busquedas so this becomes the latest search and older searches no longer match.
		 */
		int busqueda = ++busquedas;
		
		LocationManager locationManager = (LocationManager)cxt.getSystemService( Context.LOCATION_SERVICE );
    	/**
    	 * Read once at construction from the network provider only. If it is null, doInBackground
    	 * returns null and the 0-results branch of onPostExecute runs.
    	 */
    	Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);	    	
		
		@Override
		protected Double[][] doInBackground(String[]... params) {
	    	DataBaseHelper myDbHelper = new DataBaseHelper(cxt);

	        try {
	         // The database must be created before it is opened and queried; an IOException is
	         // turned into an Error, which ends the background work.
	         myDbHelper.createDataBase();
		    	} catch (IOException ioe) {
		         throw new Error("Unable to create database");
		    	}
		
		    	try {
		
		         myDbHelper.openDataBase();
		
		    	}catch(SQLException sqle){
		         throw sqle;
		
		    	}
		    	
	    	Double[][] orderArr = null;

	    	if (loc != null){
	    		// Each returned row holds the distance at index 0 and the beach id at index 1, as
	    		// read in onPostExecute.
	    		orderArr = myDbHelper.getSortedNearBeaches(Double.toString(loc.getLatitude()), Double.toString(loc.getLongitude()));
	    		myDbHelper.close();
	    	}else{
	    		myDbHelper.close();
	    	}
	    	return orderArr;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			//Mostramos barra de carga
			ProgressBar prgs = (ProgressBar)getView().findViewById(R.id.prg_near_total);
			prgs.setVisibility(View.VISIBLE);
			//ocultamos nmero total de resultados
			TextView txtresult = (TextView) getView().findViewById(R.id.txt_resultnumc);
			txtresult.setVisibility(View.GONE);
		}
		
		@Override
		protected void onPostExecute(Double[][] orderArr) {
			if(orderArr!=null && busqueda==busquedas){

						// Index 0 is skipped, and the loop relies on ascending distance to stop at
						// the first beach beyond distancia. Example: with distancia 15 and
						// distances 3.2, 8.7, 16.1, two row tasks start.
						for (int i=1;i<=2000;i++){
								String[] data = new String[2];
								if(orderArr[i][0]>distancia){
									break;
								}else{
									//Enviamos el ID de la playa a una thread que saca sus datos
									data =  new String[]{orderArr[i][1].toString(), orderArr[i][0].toString()};
									
									// Counted before each task starts and decremented in
									// ShowNearBeachesTask.onPostExecute; the progress bar is
									// hidden and the total shown only when it returns to 0.
									tareasCorriendo++;
									// Plain execute uses AsyncTask's serial executor, so row tasks
									// run one after another and rows arrive in distance order.
									new ShowNearBeachesTask().execute(data);
								}
							}
			}
			// Without a location or a beach within distancia no row task starts: 0 results.
			if(tareasCorriendo==0 && busqueda==busquedas && getView()!=null){
				getView().findViewById(R.id.prg_near_total).setVisibility(View.GONE);
				TextView txtresult = (TextView) getView().findViewById(R.id.txt_resultnumc);
				txtresult.setText("0 resultado(s)");
				txtresult.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private class ShowNearBeachesTask extends AsyncTask<String[], String, String[]>{
		/**
		 * Copies busquedas without incrementing it, so the row belongs to the search that was
		 * current when its task was created.
		 */
		int busqueda = busquedas;
		
		LocationManager locationManager = (LocationManager)cxt.getSystemService( Context.LOCATION_SERVICE );
		Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		@Override
		protected String[] doInBackground(String[]... params) {
			
	    	DataBaseHelper myDbHelper = new DataBaseHelper(cxt);

	        try {
	         myDbHelper.createDataBase();
		    	} catch (IOException ioe) {
		         throw new Error("Unable to create database");
		    	}
		
		    	try {
		
		         myDbHelper.openDataBase();
		
		    	}catch(SQLException sqle){
		         throw sqle;
		
		    	}

	    	// The id arrives as a double's string, such as "42.0", so it is parsed as a double and
	    	// truncated to 42.
	    	int id = (int) Double.parseDouble(params[0][0]);
	    	String dataResult[] = myDbHelper.getDataById(id);
	    	dataResult[82] = params[0][1];
	    	
	    	// The result order is: text for the name view, text for the location view, text shown
	    	// in brackets, beach id, distance in km.
	    	String[] result = {dataResult[6], dataResult[3], dataResult[1], dataResult[5],params[0][1]};
	    	
	    	myDbHelper.close();
	    	
	    	return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(final String[] result) {
			if (result != null){
				if (getActivity() != null && getView() != null){
					
					LayoutInflater inflater = getActivity().getLayoutInflater();							
					
					LinearLayout parent = (LinearLayout) getView().findViewById(R.id.beach_result);
					//Creamos la vista para cada resultado
					View custom = inflater.inflate(R.layout.resultado_row, null);
			        
					TextView txt_bnombre_playa = (TextView) custom.findViewById(R.id.txt_bnombre_playa);
					TextView txt_bsitioplaya = (TextView) custom.findViewById(R.id.txt_bsitioplaya);
					TextView txt_bdistplaya = (TextView) custom.findViewById(R.id.txt_bdistplaya);
			        
					txt_bnombre_playa.setText(result[0]);
					txt_bsitioplaya.setText(result[1]+" (" + result[2] + ")");
					DecimalFormat df = new DecimalFormat("0.00");
					// For example, "3.14159" is formatted as "3.14 Km", using the locale's decimal
					// separator.
					String txtdist = df.format(Double.parseDouble(result[4]));
					txt_bdistplaya.setText((txtdist) + " Km");
					int id = Integer.parseInt(result[3]);
					// The id is stored as an Integer and cast back on click to be passed to
					// FlipperActivity.createLaunchFragmentIntent.
					custom.setTag(id);
					custom.setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
				        	Intent i = FlipperActivity.createLaunchFragmentIntent(cxt, (Integer) v.getTag());
				        	cxt.startActivity(i);  
			        	}
					});
					
					//le damos una longitud variable a la LinearLayout central, dependiendo de la distancia
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					// measure(0, 0) measures with unspecified size, giving the label's natural
					// width before layout.
					txt_bdistplaya.measure(0, 0);
					int width = txt_bdistplaya.getMeasuredWidth();
					// The bar width is proportional to the distance over the radius. Example:
					// distance 7.5 km, label width 100 px, distancia 15 gives 50 px.
					int llenado = (int) ((Double.parseDouble(result[4])*width)/distancia);
					LinearLayout ly_distancia = (LinearLayout) custom.findViewById(R.id.ly_distancia);
					// The bar height is 10dp converted to pixels using the screen density.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(llenado, (int) (metrics.density*10));
					ly_distancia.setLayoutParams(params);
			        

					//Creamos un separador para que la vista se vea bonita :)
					View custom2 = inflater.inflate(R.layout.space_row, null);
			        
					// Only rows of the latest search are attached; a stale row is built but
					// dropped.
					if (parent != null && busqueda==busquedas) {
				        parent.addView(custom);
				        parent.addView(custom2);
					}
					
					// Decremented for stale rows too, because the counter is shared across
					// searches and must return to 0 for the total to appear.
					tareasCorriendo--;
					//Comprobamos si todas las tareas han acabado y así mostramos el total de los resultados
					if (tareasCorriendo==0){
						/*Si ya han acabado ocultamos la barra de progreso y
						 * mostramos el número de resultados*/

						ProgressBar prgs = (ProgressBar)getView().findViewById(R.id.prg_near_total);
						prgs.setVisibility(View.GONE);
						TextView txtresult = (TextView) getView().findViewById(R.id.txt_resultnumc);
						
						// Each result adds two children, a row and a separator, so 6 children mean
						// 3 results.
						int count = parent.getChildCount()/2;
						
						if(parent.getChildCount()==2)
							count = 1;
							
						txtresult.setText(count+" resultado(s)");
						txtresult.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		}
	
}
