/*
 * Lets the user pick a beach for a newly placed home-screen widget and then confirms the widget to
 * the host. onCreate reads the widget id and marks it deleted. onStart sets up billing and queries
 * the premium purchase. The inventory callback either shows the buy panel or starts
 * SearchBeachesTask. That task reads the favorites, and one ShowNearBeachesTask per favorite loads
 * its beach row from the database and adds it to the list. Tapping a row saves the choice, returns
 * RESULT_OK and refreshes the widget. The static cxt set in onCreate backs the static preference
 * helpers, and tareasCorriendo counts pending lookups so the progress bar hides when the last one
 * finishes.
 */
package com.veldedor.playas;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldedor.playas.billing.IabHelper;
import com.veldedor.playas.billing.IabResult;
import com.veldedor.playas.billing.Inventory;
import com.veldedor.playas.billing.Purchase;

import java.io.IOException;

public class ConfigureWidgetActivity extends Activity {

	int distancia = 10;
	/**
	 * Stays INVALID_APPWIDGET_ID until onCreate reads the extra; it prefixes the per-widget
	 * preference keys "<id>_deleted" and "<id>_id".
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Assigned in onCreate; the static one- and two-argument preference helpers use it, so they
	 * must not run before onCreate.
	 */
	static Context cxt;
	Boolean mIsPremium = false;
	static final String SKU_PREMIUM = "com.veldedor.playas.veldedor_pro";	
	IabHelper mHelper;				
	/**
	 * Runs after queryInventoryAsync, which is called only from the setup callback once setup
	 * succeeds.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("TAG", "Query inventory finished.");
			if (mHelper == null) return;
			if (result.isFailure()) {                    
				return;
			}
			Log.d("TAG", "Query inventory was successful.");
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			// Premium means the inventory holds any purchase for SKU_PREMIUM.
			mIsPremium = (premiumPurchase != null);
			Log.d("TAG", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));                
			
			// The buy panel is hidden first and shown again below only when the widget limit
			// applies.
			LinearLayout ly_infobuy = (LinearLayout) findViewById(R.id.ly_widcfg_infobuy);
			ly_infobuy.setVisibility(View.GONE);

			// Non-premium users may only have one active widget
			AppWidgetManager mAppWidgetManager  = AppWidgetManager.getInstance(cxt);
			ComponentName THIS_APPWIDGET = new ComponentName(cxt, "com.veldedor.playas.MyWidgetProvider");
			// Counts widgets whose "_deleted" flag is exactly "false". The static getter returns
			// "" for missing keys, and this widget was set to "true" in onCreate, so neither
			// counts. Example: one configured widget plus this one gives existwid 1.
			int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(THIS_APPWIDGET);
			int existwid = 0;
			for (int i=0; i < appWidgetIds.length; i++) {
				String deleted = getStringFromSP(appWidgetIds[i] + "_deleted");
				if (deleted.equals("false")) {
					existwid++;
				}
			}
			// A non-premium user with one or more configured widgets gets only the buy panel and
			// no beach list.
			if (existwid > 0 && mIsPremium == false) {
				LinearLayout LYinfobuy = (LinearLayout) findViewById(R.id.ly_widcfg_infobuy);
				LYinfobuy.setVisibility(View.VISIBLE);   
			}
			else {	
				// The task ignores its parameters; executeOnExecutor runs it on the thread pool
				// instead of the serial executor that execute() uses.
				String[][] param = { null, null, null};
				new SearchBeachesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);			
			}
			
		}
	};
	        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cxt = this;
		setContentView(R.layout.configure_widget);
		
		Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    if (extras != null) {
	    	mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	    }

	    if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
	    	finish();
	    }
	    
		// The flag stays "true" until a beach is tapped, so a widget left unconfigured is not
		// counted against the limit.
		saveStringInSP(mAppWidgetId + "_deleted", "true", cxt);
		
	}
	
    /**
     * This overload falls back to "9999999", while the static overload falls back to ""; the
     * inventory listener uses the static one.
     */
    public String getStringFromSP(String key, Context cxt) {
		SharedPreferences sharedPref = cxt.getSharedPreferences("beaches_preferences", Context.MODE_PRIVATE);
	    String defaultValue = "9999999";
	    return sharedPref.getString(key, defaultValue);
	}
	
	/**
	 * commit writes synchronously, so the value is stored before the next step runs.
	 */
	public void saveStringInSP(String key, String value, Context cxt) {
		SharedPreferences sharedPref = cxt.getSharedPreferences("beaches_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);    
		editor.commit();
	}
	
    @Override
 	protected void onStart() {
		super.onStart();
		
		// Kept hidden until SearchBeachesTask.onPreExecute shows it.
		ProgressBar pb = (ProgressBar) findViewById(R.id.prg_widcfg_total);
		pb.setVisibility(View.GONE);

		Button btn_pro = (Button) findViewById(R.id.btn_widcfg_infobuy);
		btn_pro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(cxt, ProversionActivity.class);
				startActivity(i);
			}
		});

	
		getPurchases();	

 	}
	    
    // XORs every character with the given value
    static String stringTransform(String sb, int offset) {
    	char[] chars = sb.toCharArray();
    	for (int i = 0; i < chars.length; i++) {
    		chars[i] = (char) (chars[i] ^ offset);
    	}
    	return String.valueOf(chars);
    }
    
    private void getPurchases () {
    	String mstr = "";
    	int t = 432;
    	// XOR with a fixed value undoes itself, so applying stringTransform with 432 twice returns
    	// the input.
    	mstr = stringTransform(mstr, t);
    	
		String base64EncodedPublicKey = mstr;
		
		mHelper = new IabHelper(cxt, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		Log.d("TAG", "Starting setup.");
			

		// Setup is asynchronous; the inventory is queried only when setup succeeds and mHelper is
		// still set.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("TAG", "Setup finished.");

				if (!result.isSuccess()) {
					Log.d("TAG", "Problem setting up in-app billing: " + result);
					return;
				}                
				if (mHelper == null) return;

				Log.d("TAG", "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
		
    }
    
	/**
	 * Splits "favorites" on '#' and packs kept entries to the front, leaving trailing slots null.
	 * Example: "12#xxx#7" gives ["12","7",null]. A missing key gives [""], so the result is
	 * [null].
	 */
	private String[] getFavorites() {
		String[] rawdata = this.getStringFromSP("favorites").split("#");
		String[] dataFavorites = new String[rawdata.length];
		int i2=0;
        for (int i = 0; i < rawdata.length; i++){
        	if (rawdata[i].equals("xxx") == false && rawdata[i].equals(null) == false && rawdata != null && rawdata[i].isEmpty() == false) {
        			dataFavorites[i2] = rawdata[i];
                i2++;
        	}
        }
        return(dataFavorites);
	}

	public static String getStringFromSP(String key) {
		SharedPreferences sharedPref = cxt.getSharedPreferences("beaches_preferences", Context.MODE_PRIVATE);
		return sharedPref.getString(key, "");
	}

	public static void saveStringInSP(String key, String value) {
		SharedPreferences sharedPref = cxt.getSharedPreferences("beaches_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
	}
    
	private class SearchBeachesTask extends AsyncTask<String[], String, String[]> {        
        @Override
        protected String[] doInBackground(final String[]... params) {
			String[] favoritos = getFavorites();
			

        	return favoritos;
        }

		@Override
		 protected void onPreExecute() {
		   super.onPreExecute();

		   // Clears rows from an earlier search before new results arrive.
		   LinearLayout ly_main = (LinearLayout) findViewById(R.id.beach_search_result);
		   ly_main.removeAllViews();
		   
		   ProgressBar pbst = (ProgressBar) findViewById(R.id.prg_widcfg_total);
		   pbst.setVisibility(View.VISIBLE);
		 }
        
        protected void onPostExecute(String[] codbeaches) {
        	if (codbeaches != null) {
	   			if (codbeaches[0] != null) {
		        	int i = 0;
	   				// Stops at the first null, the end of the packed entries, and starts one
	   				// lookup per id. The counter is raised before each start.
	   				while(i <= codbeaches.length - 1 && codbeaches[i] != null) {
						tareasCorriendo++;
						new ShowNearBeachesTask().execute(codbeaches[i]);
	   					i++;
	   				}
	   			}
	   			else {
		        	// No favorites: an info panel is shown instead of rows.
		        	LinearLayout ly_info = (LinearLayout) findViewById(R.id.ly_widcfg_info);
					ly_info.setVisibility(View.VISIBLE);    		
	   			}

	   			// With no lookup started, no ShowNearBeachesTask will hide the progress bar, so it
	   			// is hidden here.
	   			if (tareasCorriendo == 0) {
	   				ProgressBar pbse = (ProgressBar) findViewById(R.id.prg_widcfg_total);
			   		pbse.setVisibility(View.GONE);
	   			}
        	}
        }
	}
	
	/**
	 * Changed only in onPostExecute callbacks, which run on the main thread.
	 */
	private int tareasCorriendo = 0;
	   
	private class ShowNearBeachesTask extends AsyncTask<String, String, String[]> {        
		@Override
        protected String[] doInBackground(final String... params) {

			DataBaseHelper myDbHelper = new DataBaseHelper(cxt);
	 
	        try {
	        	// A failed copy becomes an Error thrown on the background thread.
	        	myDbHelper.createDataBase();
			} catch (IOException ioe) {
				throw new Error("Unable to create database");
			}
	 
			try {
				myDbHelper.openDataBase();
			}catch(SQLException sqle){
				throw sqle;
			}
			
			// Parsing as double then truncating accepts ids like "12.0", giving 12; non-numeric
			// text throws NumberFormatException.
			int idplaya = (int) Double.parseDouble(params[0]);
			String[] playainfo = myDbHelper.getDataById(idplaya);

			// Only slots 0–3 are filled: slot 0 is shown as the name, slots 1 and 2 as "a (b)",
			// and slot 3 as the numeric id.
			String[] datos = new String[5];
			datos[0] = playainfo[6];
			datos[1] = playainfo[3];
			datos[2] = playainfo[1];
			datos[3] = playainfo[5];


			myDbHelper.close();
			
        	return datos;

        }
        
        @Override
		 protected void onPreExecute() {
		   super.onPreExecute();
		 }
        
        protected void onPostExecute(String[] playainfo) {
        	if (playainfo != null) {
	            LayoutInflater inflater = getLayoutInflater();

	   		   LinearLayout ly_beachesfound = (LinearLayout) findViewById(R.id.beach_search_result);
	   		   View result = inflater.inflate(R.layout.search_row, null);
			   TextView txt_b_nombre_playa = (TextView) result.findViewById(R.id.txt_bnombre_playa);
			   TextView txt_b_sitio_playa = (TextView) result.findViewById(R.id.txt_bsitioplaya);
			   txt_b_nombre_playa.setText(playainfo[0]);
			   txt_b_sitio_playa.setText(playainfo[1] + " (" + playainfo[2] + ")");
			   
			   // Slot 3 must be a plain integer string; parseInt rejects "12.0".
			   int idbeach = Integer.parseInt(playainfo[3]);
			   // The tag carries the id to the click listener, which reads it back as Integer.
			   result.setTag(idbeach);       
			   
			   result.setOnClickListener(new View.OnClickListener() {
				   public void onClick(View v) {
					   int idbeach = (Integer) v.getTag();
					   // Stores the chosen beach, then flips "_deleted" to "false" so this widget
					   // now counts toward the limit.
					   saveStringInSP(mAppWidgetId + "_id", Integer.toString(idbeach));

					   saveStringInSP(mAppWidgetId + "_deleted", "false", cxt);
					   
					    Intent resultValue = new Intent();
					    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
					    // RESULT_OK with the widget id confirms the placement to the host.
					    setResult(RESULT_OK, resultValue);
					    
					    MyWidgetProvider wdg = new MyWidgetProvider();
					    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(cxt);
		        		int[] appWidgetIds = new int[1];
		        		appWidgetIds[0] = mAppWidgetId;
		        		
		        		// Calling onUpdate directly draws the widget right away, since the host
		        		// sends no update after a configuration activity.
		        		wdg.onUpdate(cxt, appWidgetManager, appWidgetIds);
					    finish();
				   }
			   });

	   		   View space = inflater.inflate(R.layout.space_row, null);
			   
			   if (ly_beachesfound != null) {
				   ly_beachesfound.addView(result);
				   ly_beachesfound.addView(space);
			   }
			   	
			   // Decremented only when a row was built; the last lookup to finish hides the
			   // progress bar.
			   tareasCorriendo--;
			   if (tareasCorriendo == 0) {
				   ProgressBar pbse = (ProgressBar) findViewById(R.id.prg_widcfg_total);
				   pbse.setVisibility(View.GONE);
			   }

        	}

        }        
	}	
}
