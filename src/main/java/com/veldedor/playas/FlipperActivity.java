/*
 * Shows the detail screen for one beach. onCreate reads the beach id from the launching intent,
 * loads its row through DataBaseHelper, keeps the image path, name and coordinates in fields, and
 * hosts a FlipperFragment for that id. The menu actions open the beach image in a dialog filled
 * from a background download, start navigation to the coordinates, or toggle the beach in a
 * favourites list. That list is kept as a '#'-separated string in shared preferences. onStart sets
 * up in-app billing, and the premium result decides whether an ad banner is shown and whether more
 * favourites may be saved. The static context cxt is set in onCreate and must exist before the
 * static preference helpers are called.
 */
package com.veldedor.playas;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.veldedor.playas.billing.IabHelper;
import com.veldedor.playas.billing.IabResult;
import com.veldedor.playas.billing.Inventory;
import com.veldedor.playas.billing.Purchase;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@SuppressLint("SimpleDateFormat")
public class FlipperActivity extends FragmentActivity {


	private CustomViewPager columnas;
	/**
	 * Static so the static preference helpers can reach preferences; it holds whichever instance
	 * ran onCreate last.
	 */
	private static Context cxt;
	private static int NUM_COLUMNAS = 3;
	private String temp = "--";
	/**
	 * Beach id for this screen; it keys the database row, the fragment arguments and the
	 * favourites list.
	 */
	int id;

	IabHelper mHelper;
	static final String SKU_PREMIUM = "com.veldedor.playas.veldedor_pro";
	/**
	 * Stays false until the inventory query finds the premium purchase, so until then favourites
	 * are capped as for non-premium users.
	 */
	Boolean mIsPremium = false;
	
	/**
	 * Writes the id under the same extra key that onCreate reads back with getIntExtra.
	 */
	public static Intent createLaunchFragmentIntent(Context ctx, int id) {
		return new Intent(ctx, FlipperActivity.class).putExtra("", id);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cxt = this;

		ActionBar actionBar = getActionBar();		
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		id = getIntent().getIntExtra("",494);

		DataBaseHelper myDbHelper = new DataBaseHelper(this);

		// createDataBase has to run before openDataBase; an IOException aborts the activity with
		// an Error instead of continuing without data.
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

		// The lines below read fixed indexes from this row, so the row layout must match those
		// positions.
		String[] datos = myDbHelper.getDataById(id);

		// The needed values are copied into fields before close, so nothing later in this activity
		// touches the database.
		myDbHelper.close();

		image_url = "https://servicio.mapama.gob.es/imagenes/DGC/GuiaPlayasv2/"
				+ datos[74].toString();
		nombrePlaya = datos[6].toString();
		lat = datos[75].toString();
		lon = datos[76].toString();

		setContentView(R.layout.activity_container);

		Bundle args = new Bundle();
		args.putInt("", id);

		FlipperFragment flipperFragment = new FlipperFragment();
		flipperFragment.setArguments(args);
		// After a rotation the fragment manager brings the page back itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.activity_container_container, flipperFragment)
			.addToBackStack(null)
			.commit();
		}

		// The fragment was added with addToBackStack, so pressing Back pops it and leaves an empty
		// stack; the listener then finishes the activity instead of showing an empty container.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				int count = getSupportFragmentManager().getBackStackEntryCount();
				if(count==0)finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so each start builds a new IabHelper and queries purchases again.
		getPurchases();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.beach_details, menu);
		// Relies on the favourite action being the second item in R.menu.beach_details; its star
		// shows the stored state when the menu is built.
		MenuItem item = menu.getItem(1);
		if(isFavorite())
		{	
			item.setIcon(R.drawable.ic_action_starf);
		}else{
			item.setIcon(R.drawable.ic_action_starn);
		}

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resp = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return resp;
		case R.id.action_image:			
			DownloadImageDialogTask dImageDialogTask = new DownloadImageDialogTask();			
			// Runs on the thread pool so the download does not wait behind other serial
			// AsyncTasks; the null parameters are ignored because doInBackground reads image_url.
			dImageDialogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null, null, null);
			break;
		case R.id.action_navigation:
			// Builds a navigation URI from the stored lat and lon; if starting it fails, for
			// example because no app handles it, the exception is caught and only logged.
			Intent gmmIntentNavigation = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("google.navigation:q=" + lat + ","+ lon));
			gmmIntentNavigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				startActivity(gmmIntentNavigation);
			}
			catch (Exception e) {
				Log.wtf("DO THIS", " WHEN SAVE() FAILS");
			}
			break;
		case R.id.action_favorite:			
			setFavorite(item);
			break;
		default:
			break;
		}
		// Every branch except home falls through to here, so the superclass result is what gets
		// returned.
		resp = super.onOptionsItemSelected(item);
		return resp;
	}


	private String image_url = "";
	private String nombrePlaya = "";
	private String lat = "";
	private String lon = "";

	/**
	 * Shows a dialog with a spinner before the download starts, then puts the bitmap into the
	 * zoomable image view and hides the spinner.
	 */
	private class DownloadImageDialogTask extends AsyncTask<String, Void, Bitmap> {
		private Dialog dialog;
		public DownloadImageDialogTask(){
			dialog 	= new Dialog(cxt,R.style.CustomActionBarTheme);
		}
		@Override
		protected void onPreExecute() {
			dialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);
			dialog.setContentView(R.layout.dialog_image); 
			dialog.show();
			ActionBar actionBar = dialog.getActionBar();
			actionBar.setTitle("Imágen de " + nombrePlaya);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			final View homeBtn = dialog.findViewById(android.R.id.home);			
			final ViewParent homeBtnContainer = homeBtn.getParent();

			// The whole action bar home area closes the dialog
			final ViewGroup containerParent = (ViewGroup)homeBtnContainer.getParent();
			containerParent.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();	
				}
			});
		}
		@Override
		protected void onPostExecute(final Bitmap result) {

			final TouchImageView iv = (TouchImageView) dialog.findViewById(R.id.imageView2);

			// result is null when loadImageFromNetwork failed, which leaves the view without an
			// image.
			iv.setImageBitmap(result);

			final ProgressBar circle = (ProgressBar)dialog.findViewById(R.id.prg_dimage_total);
			if(circle!=null)circle.setVisibility(View.GONE);
		}
		@Override
		protected Bitmap doInBackground(String... arg0) {
			return loadImageFromNetwork(image_url);
		}
	}
	
	/**
	 * Opens the URL content as a stream and decodes it. Any exception is printed and null is
	 * returned, so callers must accept a null bitmap.
	 */
	private Bitmap loadImageFromNetwork(String url) {
		URL aURL = null;
		Bitmap bm= null;
		try{
			aURL = new URL(url);
			InputStream is = (InputStream) aURL.getContent();
			bm = BitmapFactory.decodeStream(is);
			is.close();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return bm;
	}	


	/**
	 * Scales the source so it covers the target, then centers it and lets the overflow be clipped.
	 * For example, a 200x100 source into 100x100 gives xScale 0.5 and yScale 1, so scale is 1;
	 * left is (100-200)/2 = -50 and top is 0, which cuts 50 px from each side.
	 */
	public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		float xScale = (float) newWidth / sourceWidth;
		float yScale = (float) newHeight / sourceHeight;
		float scale = Math.max(xScale, yScale);

		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;

		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;

		RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());

		Canvas canvas = new Canvas(dest);

		canvas.drawBitmap(source, null, targetRect, null);

		return dest;
	}

	/**
	 * XORs every char with key, so applying it twice with the same key gives back the original
	 * string.
	 */
	static String stringTransform(String cadena, int key){
		char[] data = cadena.toCharArray();
		String intoString="";
		for(int i=0;i<data.length;i++) data[i]=(char)((int)data[i] ^ key);
		intoString = String.valueOf(data);
		return intoString;
	}

	/**
	 * Starts setup asynchronously. Inventory is queried only if setup succeeds and mHelper is
	 * still set when the callback runs.
	 */
	private void getPurchases(){	
		String base64EncodedPublicKey = stringTransform("", 432);
		mHelper = new IabHelper(cxt, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		Log.d("TAG", "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("TAG", "Setup finished.");
				if (!result.isSuccess()) {
					Log.d("TAG", "Problem setting up in-app billing: " + result);
					return;
				}

				if (mHelper == null)
					return;
				Log.d("TAG", "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

	}

	/**
	 * Sets mIsPremium from whether the inventory holds SKU_PREMIUM, then either loads a banner or
	 * hides the ad frame. A failed query leaves mIsPremium and the ad area unchanged.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d("TAG", "Query inventory finished.");
			if (mHelper == null) return;


			if (result.isFailure()) return;			
			

			Log.d("TAG", "Query inventory was successful.");			
			Purchase SKUPREMIUMPurchase = inventory.getPurchase(SKU_PREMIUM);
			mIsPremium = (SKUPREMIUMPurchase != null);
			Log.d("TAG", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			if (!mIsPremium) {
				setAdView();
			}else{
				final FrameLayout asd=(FrameLayout) findViewById(R.id.fl_ad);
				asd.setVisibility(View.GONE);
			}
		}
	};


	/**
	 * Builds a banner in code and adds it to ly_ad only when the fl_ad frame exists in the layout;
	 * the frame is made visible before the ad request is sent.
	 */
	private void setAdView(){
		View v = findViewById(R.id.ly_ad);

		AdView adView;
		adView = new AdView(cxt);
		adView.setAdUnitId("");		
		adView.setAdSize(AdSize.BANNER);

		final FrameLayout fl=(FrameLayout) findViewById(R.id.fl_ad);

		if (fl != null)  {
			fl.setVisibility(View.VISIBLE);
			final LinearLayout adLinLay = (LinearLayout)v.findViewById(R.id.ly_ad);
			adLinLay.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

		}

	}
	
	/**
	 * Toggles the current id. Adding appends "id#" unless the limit applies, and removing rewrites
	 * the list without this id; each change updates the star icon and shows a toast.
	 */
	private void setFavorite(MenuItem item) {
		if(!isFavorite())
		{			
			// split drops trailing empty strings, so "12#" counts 1 and "12#34#" counts 2; with
			// two stored ids, a non-premium user cannot add a third.
			if(countFavorites() >= 2 && !mIsPremium){
				final Toast toast;
				toast = Toast.makeText(cxt, "Ya tienes una playa como favorita.\n" +
						"Si deseas guardar más playas como favoritas, pásate a la versión PRO o desmarca la que tengas actualmente como favorita.", 
						Toast.LENGTH_LONG);
				toast.show();
			}else{			
				String listFavorites = getStringFromSP("favorites");
				listFavorites += Integer.toString(id) + "#";
				saveStringInSP("favorites", listFavorites);

				item.setIcon(R.drawable.ic_action_starf);		
				Toast.makeText(cxt,	"Añadida a favoritas", Toast.LENGTH_SHORT).show();
			}
		}else{
			saveStringInSP("favorites", deleteFavorite());

			item.setIcon(R.drawable.ic_action_starn);
			Toast.makeText(cxt,	"Eliminada de favoritas", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Compares whole entries, so id 12 is not matched inside "112#".
	 */
	private Boolean isFavorite(){		
		String [] arrayFavorites = getStringFromSP("favorites").split("#"); 
		for (int i=0; i<arrayFavorites.length; i++){
			if(arrayFavorites[i].equals(Integer.toString(id))){
				return true;
			}
		}
		return false;
	}

	private int countFavorites(){
		String [] arrayFavorites = getStringFromSP("favorites").split("#"); 
		return arrayFavorites.length;
	}

	/**
	 * Keeps every entry other than this id and re-terminates each with '#'; if this id appears
	 * more than once, all copies are dropped.
	 */
	private String deleteFavorite(){
		String [] arrayFavorites = getStringFromSP("favorites").split("#"); 
		String resultado = "";
		for (int i=0; i<arrayFavorites.length; i++){
			if(!arrayFavorites[i].equals(Integer.toString(id))){
				resultado += arrayFavorites[i] + "#";
			}
		}
		return resultado;
	}

	/**
	 * Needs cxt set by onCreate; a missing key reads as an empty string.
	 */
	public static String getStringFromSP(String key) {
		SharedPreferences preferences = cxt
				.getSharedPreferences(
						"beaches_preferences", 0);        
		return preferences.getString(key, "");
	}

	public static void saveStringInSP(String key, String value) {
		SharedPreferences preferences = cxt
				.getSharedPreferences(
						"beaches_preferences", 0);        
		SharedPreferences.Editor editor = preferences.edit();        
		editor.putString(key, value);
		// commit writes synchronously, so a read right after this call sees the new value.
		editor.commit();
	} 

}
