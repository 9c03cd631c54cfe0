/*
 * Shows the user's saved favorite beaches as a list of rows, and hides the purchase panel once the
 * premium item is found to be owned. When the activity is created, a background task reads the
 * '#'-separated favorites string from shared preferences. It then starts one lookup task per id,
 * and each lookup reads that beach from the local database and adds a clickable row that opens the
 * detail screen. A counter of pending lookups decides when to hide the overall progress bar.
 * Meanwhile the billing helper is set up and, on success, queries the inventory for the premium
 * SKU.
 */
package com.veldedor.playas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldedor.playas.billing.IabHelper;
import com.veldedor.playas.billing.IabResult;
import com.veldedor.playas.billing.Inventory;
import com.veldedor.playas.billing.Purchase;

import java.io.IOException;

public class FavoriteActivity extends Fragment {
	
	/**
	 * Set in onCreateView and read by the tasks, the click listeners and the static
	 * getStringFromSP, so that method only works after a view has been created.
	 */
	static Context cxt;
	IabHelper mHelper;
	
	// The skus. They have to match the ones that you can find @ Google Play
	static final String SKU_PREMIUM = "com.veldedor.playas.veldedor_pro";

	/**
	 * Stays false until the inventory listener finds a purchase for the premium SKU.
	 */
	Boolean mIsPremium = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		cxt = getActivity();

		View v = inflater.inflate(R.layout.favorite_beaches, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The three-null argument is ignored by doInBackground. The thread pool executor lets this
		// task run alongside other AsyncTasks instead of queuing behind them.
		new SearchBeachesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String [][]{null,null,null});
		
		super.onActivityCreated(savedInstanceState);
		Button btn_pro = (Button) getView().findViewById(R.id.btn_fav_infobuy);
		btn_pro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(cxt, ProversionActivity.class); 
				startActivity(i);
			}    
		});
		getPurchases();
		System.gc();
	}
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("TAG", "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

			Log.d("TAG", "Query inventory was successful.");

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			// A non-null purchase for the SKU is the only sign of ownership used here.
			mIsPremium = (premiumPurchase != null);
			Log.d("TAG", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			if (mIsPremium == true) {
				// Nothing shown here makes the buy panel visible again once it is gone.
				LinearLayout lybuy = (LinearLayout) getView().findViewById(R.id.ly_fav_infobuy);
				lybuy.setVisibility(View.GONE);
			}
		}
	};


	// XORs every character of s with i
	static String stringTransform(String s, int i)
	{  
		// Applying the transform twice with the same i returns the input, because XOR undoes
		// itself.
		char[] chars = s.toCharArray();
		for (int j = 0; j < chars.length; ++j)
		{
			chars[j] ^= i;
		}
		return String.valueOf(chars);

	}
	private void getPurchases () {

		String base64EncodedPublicKey = stringTransform("", 432);

		// compute your public key and store it in base64EncodedPublicKey
		mHelper = new IabHelper(cxt, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);

		Log.d("TAG", "Starting setup.");
		// Setup finishes asynchronously, so the null check below guards against the helper having
		// been cleared before the callback runs.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				Log.d("TAG", "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d("TAG", "Problem setting up in-app billing: " + result);
					return;
				}

				// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
				if (mHelper != null) {
					Log.d("TAG", "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}


			}
		});

	}

	private String[] getFavorites() {

		// Example: "12#xxx##7" splits into ["12","xxx","","7"]. The loop drops "xxx" and the empty
		// entry, giving ["12","7",null,null]. Kept ids are packed at the front and trailing nulls
		// mark the end. An empty preference yields [null].
		String[] arrayFavorites = getStringFromSP("favorites").split("#");
		
		String[] resultado = new String[arrayFavorites.length];
		int count =0;
		for (int i =0; i < arrayFavorites.length; i++) {
		if(!arrayFavorites[i].equals("xxx") && !arrayFavorites[i].equals(null) &&  arrayFavorites !=null && !arrayFavorites[i].isEmpty()) {
				resultado[count] = arrayFavorites[i];
			count++;
		}
		}
		return resultado;

	}
	// Number of ShowNearBeachesTask instances still pending
	private int tareasCorriendo = 0;
	private class SearchBeachesTask extends AsyncTask<String [], String, String []> {

		@Override
		protected String[] doInBackground(String[]... params) {

				String[] result = getFavorites();

			return result;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Clears rows from any earlier run so favorites are not listed twice.
			LinearLayout parent = (LinearLayout) getView().findViewById(R.id.beach_search_result);
			parent.removeAllViews();
			
			final ProgressBar prg_fav_total = (ProgressBar) getView().findViewById(R.id.prg_fav_total);
			prg_fav_total.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(String [] beaches) {
			
			if (beaches != null && getView() != null) {
			if (beaches[0] != null) {
				// Stopping at the first null works because getFavorites packs all real ids at the
				// front.
				for (int i=0;i<=beaches.length-1;i++ ) {
					if (beaches[i]!=null) {
						tareasCorriendo++;
						new ShowNearBeachesTask().execute(beaches[i]);
					}
					else {
						break;
					}
				}
			} else {
				// Reached when the first entry is null, that is, when no favorites are stored.
				final LinearLayout ly_info = (LinearLayout) getView().findViewById(R.id.ly_fav_info);
				ly_info.setVisibility(View.VISIBLE);
				
			}
			System.gc();
			// If no lookups were started, nothing else will hide the progress bar, so it is hidden
			// here.
			if (tareasCorriendo == 0) {
				final ProgressBar prg_fav_total = (ProgressBar) getView().findViewById(R.id.prg_fav_total);
				prg_fav_total.setVisibility(View.GONE);
			}
			}
		}
	}
private class ShowNearBeachesTask extends AsyncTask<String , String, String []> {
		
		@Override
		protected String[] doInBackground(String ... params) {
			
			DataBaseHelper myDbHelper = new DataBaseHelper(cxt);
			
		
		 
	 	try {
 
			// The database must be created and then opened, in that order, before getDataById can
			// read from it.
			myDbHelper.createDataBase();
 
		} catch (IOException ioe) {
 
			throw new Error("Unable to create database");
 
		}
 
		try {
 
			myDbHelper.openDataBase();
 
		}catch(SQLException sqle){
 
			throw sqle;
 
		}

	 	

		// Parsing as a double and truncating accepts ids such as "12.0", which becomes 12.
		int id = (int) Double.parseDouble(params[0]);
	
		String[] result = myDbHelper.getDataById(id);
		
		// Copies chosen fields into the order onPostExecute reads them: slot 0 is the title, slots
		// 1 and 2 make the "site (x)" line, and slot 3 is the id. Slot 4 stays null.
		String[] result2 = new String[5];
		
		result2[0] = result[6];
		result2[1] = result[3];
		result2[2] = result[1];
		result2[3] = result[5];
			myDbHelper.close();
			System.gc();
			return result2;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (result != null && getActivity() != null && getView() != null) {
				
				
				final LayoutInflater inflater = getActivity().getLayoutInflater();

				final LinearLayout parent = (LinearLayout) getView().findViewById(R.id.beach_search_result);

			
				final View custom =  inflater.inflate(R.layout.search_row, null);

				final TextView txt_bnombre_playa = (TextView) custom.findViewById(R.id.txt_bnombre_playa);
				final TextView txt_bsitioplaya = (TextView) custom.findViewById(R.id.txt_bsitioplaya);

				txt_bnombre_playa.setText(result[0]);
				txt_bsitioplaya.setText(result[1] + " (" + result[2] + ")");
				
				int id = Integer.parseInt(result[3]);
			

				// Each row carries its id as a tag, so the click listener reads it back from the
				// clicked view.
				custom.setTag(id);
				custom.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
							Intent i = new Intent(cxt, FlipperActivity.class); 
							
							// The beach id is passed to the detail activity as an Integer extra.
							i.putExtra("",(Integer) view.getTag());
							
							cxt.startActivity(i);
				
					}    
				   });
				
				
				// A spacer row follows each beach row.
				final View custom2 =  inflater.inflate(R.layout.space_row, null);
				
				
				if(parent != null) {
					parent.addView(custom);
					parent.addView(custom2);	
				}
				
				
				tareasCorriendo--;
				
				// The last lookup to finish hides the overall progress bar.
				if (tareasCorriendo == 0) {
					final ProgressBar prg_fav_total = (ProgressBar) getView().findViewById(R.id.prg_fav_total);
					prg_fav_total.setVisibility(View.GONE);
				}
				System.gc();
			}
		}
	}
	public static String getStringFromSP(String parameter) {
   	
        // A missing key returns "", which getFavorites reduces to no favorites.
        SharedPreferences sharedPrefs = cxt.getSharedPreferences("beaches_preferences", Context.MODE_PRIVATE);
        
        String string = sharedPrefs.getString(parameter,"");
        
    	return string;
    }
}
