/*
 * Shows the detail screen for one beach, chosen by the integer id passed in the fragment's
 * arguments, as a three-page swipeable pager. onViewCreated reads the beach's row from the bundled
 * database, derives station and site ids from it, and starts one background task per source:
 * photo, tide tables, current weather, multi-day forecast, beach forecast, lifeguard status and
 * moon phase. Each task started there spins until the pager has attached at least two pages and
 * then fills views in onPostExecute, but only while the shared running flag is true. running is
 * set in onCreateView and cleared in onDestroyView. Last, an in-app billing inventory query
 * decides whether an ad banner is added or its frame hidden.
 */
package com.veldedor.playas;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.veldedor.playas.billing.IabHelper;
import com.veldedor.playas.billing.IabResult;
import com.veldedor.playas.billing.Inventory;
import com.veldedor.playas.billing.Purchase;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewStyle;
import com.jjoe64.graphview.LineGraphView;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;
import org.jsoup.Jsoup;
import org.w3c.dom.Document;

import static com.veldedor.playas.MyWidgetProvider.isToday;
import static com.veldedor.playas.MyWidgetProvider.isYesterday;
import static com.veldedor.playas.MyWidgetProvider.stringToDate;

/**
 * The instance is retained across configuration changes, so the beach fields outlive each view,
 * while the static cxt is shared by every instance and by the static preference helpers.
 */
@SuppressLint("SimpleDateFormat") public class FlipperFragment extends Fragment {
	
	/**
	 * Page count reported by the adapter; it must match the three entries of
	 * ColumnasAdapter.titles, because getPageTitle indexes that array by position.
	 */
	private static int NUM_COLUMNAS=3;
	private CustomViewPager columnas;
	private ColumnasAdapter miAdapter; 
	private DataBaseHelper myDbHelper;
	/**
	 * Set in onAttach and never cleared; being static it points at whichever activity attached
	 * most recently, and getStringFromSP, saveStringInSP, the adapter's inflation and the dialogs
	 * all go through it.
	 */
	private static Context cxt;
	
	/**
	 * Root view captured in onViewCreated; each task's onPostExecute first checks that the pager
	 * can still be found inside it before touching views.
	 */
	View estavista;
	/**
	 * Row id read from the arguments in onCreateView; onViewCreated and BeachInfoSetDataTask both
	 * query the database with it, so both see the same row.
	 */
	int id;
	/**
	 * Placeholder put into the temperature view when the weather page is built; YahooForecastTask
	 * later overwrites that view directly, not this field.
	 */
	private String temp="--";
	/**
	 * Guard read by every onPostExecute: true from onCreateView, false from onDestroyView, so
	 * results that arrive after the view is gone skip their UI updates.
	 */
	private boolean running=true;
	/**
	 * Tide station code; replaced from data[78] in onViewCreated and handed to TidesActivity as
	 * the "puertoID" extra when the month button is tapped.
	 */
	private String codPuerto="878";
	/**
	 * Full photo address built in onViewCreated; DownloadImageDialogTask reads this field rather
	 * than its own parameters.
	 */
	private String image_url="";
	private String nombrePlaya="";
	private String lat="";
	private String lon="";
	/**
	 * Display name of the lifeguard record; set in onViewCreated and replaced by CrojaEstadoTask
	 * when it falls back to a nearby record, then shown in that task's onPostExecute.
	 */
	String crojaname = "";
	String puertoName = "";
	/**
	 * Default site id, overwritten from data[79] in onViewCreated; openUrlDialog appends it to the
	 * page address for mode "windg".
	 */
	String windguruId = "48742";
	String windguruName = "Desconocido";
	String magicseaweedId = "";
	String magicseaweedName = "";
	/**
	 * Path used by openUrlDialog for mode "macswd"; each call rewrites "Guide" to "Report" in this
	 * field, so a second call finds nothing left to replace.
	 */
	String magicseaweedUrl = "";
	String yahooName = "";
	
	/**
	 * Set only by mGotInventoryListener after a successful inventory query; stays false if setup
	 * or the query fails.
	 */
	Boolean mIsPremium=false;
	
	IabHelper mHelper;
	/**
	 * Product id looked up in the returned inventory; owning it marks the user as premium.
	 */
	static final String SKU_PREMIUM = "com.veldedor.playas.veldedor_pro";
	/**
	 * Receives the inventory from queryInventoryAsync started in getPurchases. On failure nothing
	 * happens, so no banner is added and the ad frame keeps its layout visibility; on success the
	 * banner is added for non-premium users and the frame is hidden for premium ones.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("TAG", "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
			} else {
				// does the user have the premium upgrade?
				Log.d("TAG", "Query inventory was successful.");
				// getPurchase yields null when the product isn't owned, which turns the null test
				// into the premium flag.
				Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
				mIsPremium = (premiumPurchase != null);
				Log.d("TAG", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
				if(!mIsPremium){
					setAdView();
				} else {
					// Hiding the frame with GONE also frees the space it would take in the layout.
					FrameLayout fl_ad = (FrameLayout) getView().findViewById(R.id.fl_ad);
					fl_ad.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * The empty body writes nothing to the bundle, not even the superclass state; with
	 * setRetainInstance the fields survive rotation in the same object anyway.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState){
    }
    
	@Override
	public void onDestroyView() {
    	// Cleared before the view is torn down so that background tasks still running drop their
    	// view updates.
    	running=false;
        super.onDestroyView();
    }
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept in the static field so code without a fragment reference, such as the static
        // preference helpers, can reach a Context.
        cxt=activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object across activity recreation; onCreateView and onViewCreated still run
        // again for the new view, which re-reads the row and restarts every task.
        setRetainInstance(true);
    }
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	// The pager_test layout holds the pager, the title strip, the photo, the ad frame and the
    	// progress bars that the tasks later hide.
    	View rootView = inflater.inflate(R.layout.pager_test, container, false);
		
    	// Falls back to 494 when the arguments carry no such key; getArguments() must not be null
    	// here.
    	id = getArguments().getInt("",494);
    	
    	// Re-armed for each new view, because a retained instance may have had running cleared by
    	// an earlier onDestroyView.
    	running=true;
    	
    	// The adapter builds the three pages lazily; the background tasks look up their target
    	// views inside those pages.
    	miAdapter = new ColumnasAdapter();
		
		columnas=(CustomViewPager) rootView.findViewById(R.id.columnas);
		columnas.setChildId(R.id.columnas);
		columnas.setAdapter(miAdapter);
		// A limit of 3 keeps all three pages attached at once, so tasks can fill views on pages
		// that are off screen.
		columnas.setOffscreenPageLimit(3);
		// Opens on page 1, the page whose title is "Tiempo" in the adapter's titles array.
		columnas.setCurrentItem(1);
		
		TitlePageIndicator titleIndicator = (TitlePageIndicator)rootView.findViewById(R.id.titulos);
        // The indicator takes its labels from the adapter's getPageTitle.
        titleIndicator.setViewPager(columnas);
        
        // Pixels per dp, used to size the indicator lines; at density 2.0 the footer line is 2 px
        // and the underline 6 px.
        float density = getResources().getDisplayMetrics().density;
        
        titleIndicator.setFooterLineHeight(1 * density); //1dp
        titleIndicator.setFooterIndicatorHeight(3 * density); //3dp
        titleIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
        
        titleIndicator.setSelectedBold(true);
		
		return rootView;        
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// Stored before anything else so the tasks' onPostExecute checks have a view to search.
    	estavista=view;
    	super.onViewCreated(view, savedInstanceState);
    	
    	// A fresh helper for this view; createDataBase must succeed before openDataBase, and an
    	// IOException is rethrown as an Error that ends the app.
    	myDbHelper = new DataBaseHelper(getActivity());
    	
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
		// Every later index into data is a column of this one row: 74 feeds the photo address, 78
		// the tide station and port name, 77, 80 and 82 the forecast tasks, 79 and 81 the site
		// ids, and 83 with 5 the lifeguard lookup.
		String[] data = myDbHelper.getDataById(id);
		// Closed right after the read; it is reopened further down for the name lookups.
		myDbHelper.close();
    	
    	image_url="https://servicio.mapama.gob.es/imagenes/DGC/GuiaPlayasv2/"+data[74].toString();
    	
    	// Started with execute(), which uses AsyncTask's default serial executor, while the other
    	// tasks use THREAD_POOL_EXECUTOR and run side by side.
    	new DownloadImage().execute(image_url, null,null);
    	
    	ImageView imagen = (ImageView) getView().findViewById(R.id.imageView1);
    	// Tapping the photo opens a dialog that downloads the same image again and shows it in a
    	// zoomable view.
    	imagen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DownloadImageDialogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null,null,null);
			}
    	});
    	
    	ImageView img_adback = (ImageView) getView().findViewById(R.id.img_adback);
		img_adback.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				// The ad backdrop opens ProversionActivity.
				Intent i = new Intent(cxt,ProversionActivity.class);
				startActivity(i);
			}
		});
    	
    	// Reads the row again on a worker thread and fills the information page in onPostExecute.
    	new BeachInfoSetDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null,null,null);
    	// The tide station code goes in as the single string parameter.
    	new GetCurrentTideTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,data[78].toString(),null,null);
    	new YahooForecastTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,data[82],null,null);
    	new AemetForecastTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,data[80].toString(),null,null);
    	new PlAemetForecastTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,data[77].toString(),null,null);
    	
    	//Get cruzRoja Data Estado
    	String[] idscr = {data[83],data[5]};
		// The lifeguard id and the row's data[5] travel together as one String[] parameter,
		// because that task's parameter type is String[].
		new CrojaEstadoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,idscr,null,null);
    	
    	new GetMoonStateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null,null,null);
    	new GetEstadoPlayaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null,null,null);
    	
    	// These fields are set after the tasks start, yet in time for their onPostExecute methods:
    	// those run on the main thread, which is still busy here until onViewCreated returns.
    	codPuerto=data[78].toString();
    	lat=data[75].toString();
    	lon=data[76].toString();
    	windguruId = data[79].toString();
    	
    	try {
    		// Reopened because the name lookups below run queries against the database closed
    		// above.
    		myDbHelper.openDataBase(); //required for execute the query
			}catch(SQLException sqle){
			throw sqle;
		}
		windguruName = myDbHelper.getWindguruName(windguruId);
    	magicseaweedId = data[81].toString();
    	magicseaweedName = myDbHelper.getMagicseaweedName(magicseaweedId);
    	magicseaweedUrl = myDbHelper.getMagicseaweedUrl(magicseaweedId);
    	String yid = data[82].toString();
    	// The name is shown after the "@ " prefix in the weather page's update line.
    	yahooName = myDbHelper.getYahooName(yid);
    	yahooName = yahooName.replace("", "");
    	// Port name shown on the tide page by GetCurrentTideTask.onPostExecute.
    	puertoName = myDbHelper.getPuertoName(data[78].toString());
    	nombrePlaya=data[6].toString();
    	crojaname = myDbHelper.getCRojaName(data[83]);
    	
    	// The activity's action bar shows the beach name taken from data[6].
    	ActionBar actionBar = this.getActivity().getActionBar();     
        actionBar.setTitle(nombrePlaya);
    	// Closed only after the last lookup; every get...Name call above needs it open.
    	myDbHelper.close();
		
		// Runs last; the inventory callback later shows or hides the ad frame in this view.
		getPurchases();
		
    }

    /**
     * Reads from the "beaches_preferences" file in mode 0 (MODE_PRIVATE) and returns "" when the
     * key is absent; cxt must already be set by onAttach.
     */
    public static String getStringFromSP(String key)
    {
        SharedPreferences sp = cxt.getSharedPreferences("beaches_preferences", 0);
        return sp.getString(key, "");
    }
    /**
     * Writes through the same preferences file; commit() writes synchronously and its boolean
     * result is ignored.
     */
    public static void saveStringInSP(String key, String value)
    {
        SharedPreferences sp = cxt.getSharedPreferences("beaches_preferences",0);
        SharedPreferences.Editor edtr = sp.edit();
        edtr.putString(key, value);
        edtr.commit();
    }
	
    /**
     * After any rotation the photo container is hidden when it is taller than a quarter of the
     * screen height and shown otherwise; on a 1280 px tall screen the limit is 320 px, so a 400 px
     * tall container is hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // land
        } else if (newConfig.orientation == newConfig.ORIENTATION_PORTRAIT) {
            // port
        } 
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        View rl = getView().findViewById(R.id.rl_image);
        if(rl.getHeight()>(height/4)){
        	rl.setVisibility(View.GONE);
        } else {
        	rl.setVisibility(View.VISIBLE);
        }
    }
	
    /**
     * Fills the information page from a row array the same way BeachInfoSetDataTask.onPostExecute
     * does, except that the sand text also appends datos[11] in lower case and resources come from
     * the fragment; nothing happens when datos[0] is null.
     */
    public void BeachInfoSetData(String [] datos) {
	    if(datos[0]!=null)
	    {
	    	// View.findViewById matches the view's own id first, and the pager carries
	    	// R.id.columnas, so v is the pager itself; the lookups below then search all attached
	    	// pages.
	    	View v = columnas.findViewById(R.id.columnas);
	    	
	    	TextView txt_dat = (TextView) getView().findViewById(R.id.txt_titnombre);
	    	
	    	// When datos[0] equals datos[1] only one of them is shown in the parentheses, giving
	    	// "name (A)" instead of "name (A - B)".
	    	if(datos[0].toString().equals(datos[1].toString())){
		    	txt_dat.setText(datos[3].toString()+" ("+datos[1].toString()+")");
	    	} else {
	    		txt_dat.setText(datos[3].toString()+" ("+datos[1].toString()+" - "+datos[0].toString()+") ");
	    	}
	    	
	    	TextView txt_dat1 = (TextView) v.findViewById(R.id.txt_descripcion);
	    	txt_dat1.setText(datos[7].toString());
	    	
	    	TextView txt_dat2 = (TextView) v.findViewById(R.id.txt_c1_tamano);
	    	// getNumber keeps only the digits of each text, so both size fields become plain
	    	// integers before they are joined.
	    	Integer num=getNumber(datos[8].toString());
	    	Integer num2=getNumber(datos[9].toString());
	    	
	    	txt_dat2.setText(Integer.toString(num)+""+ Integer.toString(num2)+" metros");
	    	
	    	TextView txt_dat3 = (TextView) v.findViewById(R.id.txt_c1_ocupa);
	    	txt_dat3.setText(datos[11].toString());
	    	
	    	TextView txt_dat4 = (TextView) v.findViewById(R.id.txt_c1_urba);
	    	txt_dat4.setText(datos[12].toString());
	    	
	    	TextView txt_dat5 = (TextView) v.findViewById(R.id.txt_c1_tarena);
	    	txt_dat5.setText(datos[15].toString()+" "+datos[11].toString().toLowerCase(Locale.getDefault()));
	    	
	    	TextView txt_dat6 = (TextView) v.findViewById(R.id.txt_c1_cbano);
	    	txt_dat6.setText(datos[16].toString());
	    	
	    	ImageView view = (ImageView) v.findViewById(R.id.ico_fondeo);
	    	
	    	//FONDEO
	    	if(datos[17].toString().contains("") && !datos[17].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_fondeo);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_fondeo);
	    		// Each matched facility icon is redrawn at alpha 50 of 255, about a fifth of full
	    		// opacity, through adjustOpacity.
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//NUDISTA
	    	if(datos[18].toString().contains("") && !datos[18].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_nudista);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_nudist);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//VEGETACION
	    	if(datos[19].toString().contains("") && !datos[19].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_vegeta);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_vegeta);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//ZONA DE BAÑO A. PROTEGIDAS
	    	if(datos[72].toString().contains("") && !datos[72].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_zonap);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_zonap);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//PASEO MARITIMO
	    	if(datos[13].toString().contains("") && !datos[13].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_paseom);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_paseom);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//BANDERA AZUL
	    	if(datos[25].toString().contains("") && !datos[25].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_bazul);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_bazul);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//EQUIPO DE VOLYUNTARIOS
	    	if(datos[27].toString().contains("") && !datos[27].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_equipov);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_equipov);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//SENALIZACION PROHIBICION BAÑO
	    	if(datos[29].toString().contains("") && !datos[29].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_senap);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_senap);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//PATRULLA LOCAL
	    	if(datos[29].toString().contains("") && !datos[29].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_plocal);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_poli);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//CRUZ ROJA
	    	if(datos[29].toString().contains("") && !datos[29].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_cruzr);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_cruzr);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//EQPS. SALVAMENTO
	    	if(datos[29].toString().contains("") && !datos[29].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_equiposal);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_equiposal);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	// Columns 65 to 68 fill the four hospital text views in order.
	    	TextView txt_dat7 = (TextView) v.findViewById(R.id.txt_c1_nhosp);
	    	txt_dat7.setText(datos[65].toString());
	    	
	    	TextView txt_dat8 = (TextView) v.findViewById(R.id.txt_c1_dhosp);
	    	txt_dat8.setText(datos[66].toString());
	    	
	    	TextView txt_dat9 = (TextView) v.findViewById(R.id.txt_c1_thosp);
	    	txt_dat9.setText(datos[67].toString());
	    	
	    	TextView txt_dat10 = (TextView) v.findViewById(R.id.txt_c1_dishosp);
	    	txt_dat10.setText(datos[68].toString());
	    	
	    	TextView txt_dat11 = (TextView) v.findViewById(R.id.txt_c1_acce);
	    	txt_dat11.setText(datos[31].toString());
	    	
	    	//SILLAS ANFIBIAS
	    	if(datos[32].toString().contains("") && !datos[32].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_sacce);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_sacce);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//APARCAMIENTO MINUSVALIDOS
	    	if(datos[33].toString().contains("") && !datos[33].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_minus);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_minus);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//APARCAMIENTO
	    	if(datos[37].toString().contains("") && !datos[37].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_aparca);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_aparca);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	TextView txt_dat12 = (TextView) v.findViewById(R.id.txt_c1_carprox);
	    	txt_dat12.setText(datos[34].toString());
	    	
	    	TextView txt_dat13 = (TextView) v.findViewById(R.id.txt_c1_bus);
	    	txt_dat13.setText(datos[35].toString());
	    	
	    	//OFICINA DE INFORMACION
	    	if(datos[49].toString().contains("") && !datos[49].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_info);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_info);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//ASEOS
	    	if(datos[40].toString().contains("") && !datos[40].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_banos);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_banos);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//DUCHAS
	    	if(datos[42].toString().contains("") && !datos[42].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_ducha);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_ducha);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//TELEFONO
	    	if(datos[43].toString().contains("") && !datos[43].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_tlf);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_tlf);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//PAPELERAS
	    	if(datos[44].toString().contains("") && !datos[44].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_papel);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_pape);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//PASARELA ACCESO
	    	if(datos[38].toString().contains("") && !datos[38].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_pacce);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_pacce);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//RECOGIDA LIMPIEZA SELECTIVA
	    	if(datos[45].toString().contains("") && !datos[45].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_slimp);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_slimp);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//ALQUILER DE SOMBRILLAS
	    	if(datos[46].toString().contains("") && !datos[46].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_alqsom);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_alqsomb);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//ALQUILER DE HAMACAS - TUMBONAS
	    	if(datos[47].toString().contains("") && !datos[47].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_alqham);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_alqham);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//ALQUILER NAUTICOS
	    	if(datos[48].toString().contains("") && !datos[48].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_alqnau);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_alqnau);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//CLUB NAUTICOS
	    	if(datos[54].toString().contains("") && !datos[54].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_clubnau);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_clubnau);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	//ESCUELA ESPECIALIDADES SUB
	    	if(datos[55].toString().contains("") && !datos[55].toString().contains("")){
	    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_sub);
	    		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_sub);
	    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
	    		myImage.setImageBitmap(bitmap2);
	    	}
	    	
	    	TextView txt_dat14 = (TextView) v.findViewById(R.id.txt_c1_observ);
	    	txt_dat14.setText(datos[57].toString().replace("", "\n"));
	    }
    }
    
    /**
     * Creates one inflated layout per page: columna1 for position 0, columna2 with the temperature
     * placeholder for 1, and columna3 with two buttons that open web dialogs for any other
     * position. Pages are added to and removed from the pager directly, and each page view doubles
     * as its key object.
     */
    private class ColumnasAdapter extends PagerAdapter {
    	/**
    	 * Indexed by position in getPageTitle, so its length must stay equal to NUM_COLUMNAS.
    	 */
    	private String[] titles = { "Información","Tiempo","Mareas / Oleaje"};
    	
		@Override
		public int getCount() {
			return NUM_COLUMNAS;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
		
			LinearLayout layout =(LinearLayout)LayoutInflater.from(cxt).inflate(R.layout.columna1, null);
			
			LinearLayout v;
			
			// Positions above 1 all fall to the third layout; with NUM_COLUMNAS at 3 only position
			// 2 reaches it.
			if(position == 0){
				v = (LinearLayout) LayoutInflater.from(cxt).inflate(R.layout.columna1, null);
			} else if(position == 1){
				v = (LinearLayout) LayoutInflater.from(cxt).inflate(R.layout.columna2, null);
				TextView txt_grad = (TextView) v.findViewById(R.id.txt_c2_temp);
				// Shows temp, which holds "--" at this point; YahooForecastTask fills this view
				// later.
				txt_grad.setText(temp + "");
			} else {
				v = (LinearLayout) LayoutInflater.from(cxt).inflate(R.layout.columna3, null);
				
				// The listeners are fields of the fragment, so both buttons call openUrlDialog
				// with their mode strings.
				ImageButton imgb_windg = (ImageButton) v.findViewById(R.id.btn_c3_windg);
				imgb_windg.setOnClickListener(img_windg);
				ImageButton imgb_windg2 = (ImageButton) v.findViewById(R.id.btn_c3_mgcswd);
				imgb_windg2.setOnClickListener(img_macswd);
			}
			
			((CustomViewPager)collection).addView(v, 0);
			// The page view is also the key object, which is why isViewFromObject can compare by
			// identity.
			return v;
		}
		
		/**
		 * Overrides PagerAdapter.getPageTitle through a covariant String return; the title
		 * indicator reads its labels here.
		 */
		public String getPageTitle(int position){
			return titles[position];
		}
		
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((CustomViewPager)collection).removeView((LinearLayout)view);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself.
			return view==((LinearLayout)object);
		}
		
		/**
		 * No batching is done around updates, so this and startUpdate are left empty.
		 */
		@Override
		public void finishUpdate(View arg0) {
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		
		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation; pages are
			// rebuilt from the layouts.
			return null;
		}
		
		@Override
		public void startUpdate(View arg0) {
		}
	}
    
    //Get YahooData - parse and set.
    private class YahooForecastTask extends AsyncTask <String, Integer, Document> {
    	/**
    	 * Builds the query by appending cps[0], the row's data[82], and a Celsius, XML-format
    	 * suffix, then downloads and parses the reply; any failure leaves doc null, which
    	 * onPostExecute skips.
    	 */
    	@Override
    	protected Document doInBackground(String... cps) {
    		String url1 = ""+cps[0]+"%20and%20u%20=%20%27C%27&format=xml";
    		
    		URL url;
    		Document doc=null;
    		try {
    			url = new URL(url1);
    			URLConnection conexion = url.openConnection();
    			conexion.connect();
    			
    			InputStream xml = new BufferedInputStream(url.openStream());
				
    			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    			// Entity expansion, external entities and external DTD loading are switched off
    			// before parsing; a parser that refuses a feature throws
    			// ParserConfigurationException, which is ignored, so parsing goes ahead with the
    			// features it does support.
    			dbf.setExpandEntityReferences(false);
    			try {
    				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    			} catch (ParserConfigurationException e2) {
    			}
    			DocumentBuilder db = dbf.newDocumentBuilder(); 
    			
    			// Parsing the whole stream before close() means the Document holds all data once
    			// the stream is released.
    			doc=db.parse(xml);
    			xml.close();
    			
    		} catch (Exception e) {
    			e.printStackTrace();
			}
    		// wait until the pager has created its pages
    		while(columnas.getChildCount()<2){
    			
    		}
    		
    		// Returned only after the pager has at least two pages, so onPostExecute can find the
    		// weather page's views.
    		return doc;
    	}
    	
    	@SuppressLint("SimpleDateFormat") @Override
    	protected void onPostExecute(Document result) {
    		// getData turns the document into rows of strings; row 0 holds the current conditions
    		// read below.
    		GetCurrentWeatherYah yw = new GetCurrentWeatherYah();
    		String[][] array = yw.getData(result);
    		
    	    // Both the document and the parsed array must exist before any view is touched.
    	    if(result!=null && array!=null){
    	    	if(estavista.findViewById(R.id.columnas)!=null){
	    	    	if(running)
	    			{
		    	    	View v = columnas.findViewById(R.id.columnas);
		    	    	TextView txt_grad = (TextView) v.findViewById(R.id.txt_c2_temp);
						txt_grad.setText(array[0][4]+"");
						TextView txt_grad2 = (TextView) v.findViewById(R.id.txt_c2_vviento);
						txt_grad2.setText(array[0][8]+"");
						TextView txt_grad3 = (TextView) v.findViewById(R.id.txt_c2_cielo);
						txt_grad3.setText(array[0][15]);
						TextView txt_grad9 = (TextView) v.findViewById(R.id.txt_c2_amanecer);
						// ampmTo24h turns the sunrise and sunset texts into 24-hour form and
						// returns them unchanged when they can't be parsed.
						txt_grad9.setText(ampmTo24h(array[0][13]));
						TextView txt_grad10 = (TextView) v.findViewById(R.id.txt_c2_atardecer);
						txt_grad10.setText(ampmTo24h(array[0][14]));
						
						String actua="";
						// The zone suffix is cut off so the rest fits the "EEE, dd MMM yyyy hh:mm
						// a" pattern, parsed with Locale.US for English day and month names.
						array[0][2]=array[0][2].replace("CEST", "");
						array[0][2]=array[0][2].replace("", "");
						DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a",Locale.US);
						Date d = null;
						// A parse failure leaves d null, and the update line then shows "...".
						try {
							d = df.parse(array[0][2]);
						} catch (ParseException e) {
							e.printStackTrace();
						}  
						if(d!=null){
							// The generic label is built first and replaced by the today or
							// yesterday label when isToday or isYesterday matches.
							actua = "@ "+yahooName+" / Actualizado "+":"+new SimpleDateFormat("").format(d);
							if(isToday(d)){
								actua = "@ "+yahooName+" / Actualizado a las "+new SimpleDateFormat("").format(d);
							} else if (isYesterday(d)){
								actua = "@ "+yahooName+" / Actualizado Ayer a las "+new SimpleDateFormat("").format(d);
							}
						} else {
							actua = "...";
						}
						TextView txt_grad11 = (TextView) v.findViewById(R.id.txt_c2_yah_info);
						txt_grad11.setText(actua);
						
						//DIRECCION VIENTO
						ImageView imageView =  (ImageView) v.findViewById(R.id.img_c2_icodviento);
						if(array[0][7]!=null && array[0][7]!=""){
							// The value is taken as degrees; postRotate turns the arrow clockwise
							// on screen around the drawable's centre, so 90 turns it a quarter
							// turn and a 48 px wide icon pivots at 24 px.
							float direc = Float.parseFloat(array[0][7]);
							Matrix matrix = new Matrix();
							// setImageMatrix only takes effect with ScaleType.MATRIX, hence the
							// switch before rotating.
							imageView.setScaleType(ImageView.ScaleType.MATRIX);   //required
					        matrix.postRotate(direc, imageView.getDrawable().getBounds().width()/2, imageView.getDrawable().getBounds().height()/2);
					        imageView.setImageMatrix(matrix);
						}
						//ICONO TIEMPO
						ImageView imageView2 =  (ImageView) v.findViewById(R.id.img_c2_icosol);
						// The condition code in array[0][3] must parse as an integer; getIcoCielo
						// maps it to a drawable.
						imageView2.setImageResource(yw.getIcoCielo(Integer.parseInt(array[0][3])));
						
						// The content is revealed and its spinner hidden only when parsing
						// succeeded; otherwise the spinner keeps showing.
						LinearLayout ly_tiempo = (LinearLayout)getView().findViewById(R.id.ly_tiempo);
						ly_tiempo.setVisibility(View.VISIBLE);
						ProgressBar prg_ahora = (ProgressBar)getView().findViewById(R.id.prg_c2_ahora);
						prg_ahora.setVisibility(View.GONE);
		    			}
    	    		}
    	    }
    		
    	    super.onPostExecute(result);
    	}
    }
    
    //Get AemetForecast - parse and set.
    @SuppressWarnings("unused")
	private class AemetForecastTask extends AsyncTask <String, Integer, Document> {
    	/**
    	 * Downloads the multi-day forecast XML for the locality code cps[0], the row's data[80],
    	 * with the same parser hardening as the other XML tasks; every exception is swallowed
    	 * silently, leaving doc null.
    	 */
    	@Override
    	protected Document doInBackground(String... cps) {
    		String url1 = "http://www.aemet.es/xml/municipios/localidad_"+cps[0]+".xml";
    		
    		URL url;
    		Document doc=null;
    		try {
    			url = new URL(url1);
    			URLConnection conexion = url.openConnection();
    			conexion.connect();
    			
    			InputStream xml = new BufferedInputStream(url.openStream());
				
    			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    			dbf.setExpandEntityReferences(false);
    			try {
    				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    			} catch (ParserConfigurationException e2) {
    			}
    			DocumentBuilder db = dbf.newDocumentBuilder(); 
    			
    			doc=db.parse(xml);
    			xml.close();
    		} catch (Exception e) {
			}
    		// Waits for the pages so parseAemet can reach the forecast views on the weather page.
    		while(columnas.getChildCount()<2){
    			
    		}
    		
    		return doc;
    	}
    	
    	@Override
    	protected void onPostExecute(Document result) {
    		// All view work is delegated to parseAemet on the main thread.
    		parseAemet(result);
    	    super.onPostExecute(result);
    	}
    }
    
    /**
     * Fills the forecast block from rows of day data returned by GetCurrentWeatherAem. It finds
     * today's row, picks the rain chance for the current part of the day, and shows day names, min
     * and max temperatures and two sky icons for today and the next three days. Rows ihoy to
     * ihoy+3 must exist.
     */
    private void parseAemet(Document result) {
    	GetCurrentWeatherAem aw = new GetCurrentWeatherAem();
		String[][] array = aw.getData(result);
		
	    if(array[0][0]!=null){
	    	if(estavista.findViewById(R.id.columnas)!=null){
    	    	if(running)
    			{
	    	    	stringToDate(array[0][0]);
	    	    	int ihoy=0;
	    	    	// Only the first six rows are searched; if none is today, ihoy stays 0 and the
	    	    	// first row is treated as today.
	    	    	for(int i=0;i<6;i++)
	    	    	{
	    	    		Date d=stringToDate(array[i][0]);
	    	    		if(isToday(d))
	    	    		{
	    	    			ihoy=i;
	    	    			break;
	    	    		}
	    	    	}
	    	    	Date fhoy = new Date();
	    	    	String prc_lluvia = "";
	    	    	// The local hour picks the column: 18 or later reads column 7, 12 to 17 column
	    	    	// 6, 6 to 11 column 5 and earlier hours column 4; at 14:00 the value comes
	    	    	// from column 6.
	    	    	if(fhoy.getHours()>=Integer.parseInt("18"))
	    	    	{
	    	    		prc_lluvia = array[ihoy][7];
	    	    	} else if(fhoy.getHours()>=Integer.parseInt("12"))
	    	    	{
	    	    		prc_lluvia = array[ihoy][6];
	    	    	} else if(fhoy.getHours()>=Integer.parseInt("6"))
	    	    	{
	    	    		prc_lluvia = array[ihoy][5];
	    	    	} else {
	    	    		prc_lluvia = array[ihoy][4];
	    	    	}
	    	    	
	    	    	View v = columnas.findViewById(R.id.columnas);
	    	    	TextView txt_grad = (TextView) v.findViewById(R.id.txt_c2_plluvia);
					txt_grad.setText(prc_lluvia+"%");
					
					String d1 = "";
					// obtenerDiaSemana names each following day from its row's date in column 0.
					String d2 = obtenerDiaSemana(stringToDate(array[ihoy+1][0]));
					String d3 = obtenerDiaSemana(stringToDate(array[ihoy+2][0]));
					String d4 = obtenerDiaSemana(stringToDate(array[ihoy+3][0]));
					TextView txt_grad2 = (TextView) v.findViewById(R.id.txt_c2_dia1);
					txt_grad2.setText(d1);
					TextView txt_grad3 = (TextView) v.findViewById(R.id.txt_c2_dia2);
					txt_grad3.setText(d2);
					TextView txt_grad4 = (TextView) v.findViewById(R.id.txt_c2_dia3);
					txt_grad4.setText(d3);
					TextView txt_grad5 = (TextView) v.findViewById(R.id.txt_c2_dia4);
					txt_grad5.setText(d4);
					
					//TEMPERATURAS
					String mahoy = array[ihoy][38];
					String mihoy = array[ihoy][39];
					
					String ma2 = array[ihoy+1][38];
					String mi2 = array[ihoy+1][39];
					String ma3 = array[ihoy+2][38];
					String mi3 = array[ihoy+2][39];
					String ma4 = array[ihoy+3][38];
					String mi4 = array[ihoy+3][39];
					
					TextView txt_grad6 = (TextView) v.findViewById(R.id.txt_c2_dia1_1);
					txt_grad6.setText(mihoy+"");
					TextView txt_grad7 = (TextView) v.findViewById(R.id.txt_c2_dia1_2);
					txt_grad7.setText(mahoy+"");
					
					TextView txt_grad8 = (TextView) v.findViewById(R.id.txt_c2_dia2_1);
					txt_grad8.setText(mi2+"");
					TextView txt_grad9 = (TextView) v.findViewById(R.id.txt_c2_dia2_2);
					txt_grad9.setText(ma2+"");
					TextView txt_grad10 = (TextView) v.findViewById(R.id.txt_c2_dia3_1);
					txt_grad10.setText(mi3+"");
					TextView txt_grad11 = (TextView) v.findViewById(R.id.txt_c2_dia3_2);
					txt_grad11.setText(ma3+"");
					TextView txt_grad12 = (TextView) v.findViewById(R.id.txt_c2_dia4_1);
					txt_grad12.setText(mi4+"");
					TextView txt_grad13 = (TextView) v.findViewById(R.id.txt_c2_dia4_2);
					txt_grad13.setText(ma4+"");
					
					// Columns 14 and 15 hold two sky codes per day; the integers below choose the
					// small icons.
					String choy1 = array[ihoy][14];
					String choy2 = array[ihoy][15];
					String cd21 = array[ihoy+1][14];
					String cd22 = array[ihoy+1][15];
					String cd31 = array[ihoy+2][14];
					String cd32 = array[ihoy+2][15];
					String cd41 = array[ihoy+3][14];
					String cd42 = array[ihoy+3][15];
					
					// A blank or missing code falls back to 0 before getIcoCieloPeq maps it to an
					// icon.
					int cihoy1 = 0;
					if(choy1!="" && !isNull(choy1)){ cihoy1=Integer.parseInt(choy1); }
					int cihoy2 = 0;
					if(choy2!="" && !isNull(choy2)){ cihoy2=Integer.parseInt(choy2); }
					int cid21 = 0;
					if(cd21!="" && !isNull(cd21)){ cid21=Integer.parseInt(cd21); }
					int cid22 = 0;
					if(cd22!="" && !isNull(cd22)){ cid22=Integer.parseInt(cd22); }
					int cid31 = 0;
					if(cd31!="" && !isNull(cd31)){ cid31=Integer.parseInt(cd31); }
					int cid32 = 0;
					if(cd32!="" && !isNull(cd32)){ cid32=Integer.parseInt(cd32); }
					int cid41 = 0;
					if(cd41!="" && !isNull(cd41)){ cid41=Integer.parseInt(cd41); }
					// Unlike the others, the last day's second icon falls back to that day's first
					// code instead of 0.
					int cid42 = cid41;
					if(cd42!="" && !isNull(cd42)){ cid42=Integer.parseInt(cd42); }
					
					//ico1
					ImageView img_ico = (ImageView) v.findViewById(R.id.img_c2_dia1_1);
					img_ico.setImageResource(aw.getIcoCieloPeq(cihoy1));
					ImageView img_ico2 = (ImageView) v.findViewById(R.id.img_c2_dia1_2);
					img_ico2.setImageResource(aw.getIcoCieloPeq(cihoy2));
					ImageView img_ico3 = (ImageView) v.findViewById(R.id.img_c2_dia2_1);
					img_ico3.setImageResource(aw.getIcoCieloPeq(cid21));
					ImageView img_ico4 = (ImageView) v.findViewById(R.id.img_c2_dia2_2);
					img_ico4.setImageResource(aw.getIcoCieloPeq(cid22));
					ImageView img_ico5 = (ImageView) v.findViewById(R.id.img_c2_dia3_1);
					img_ico5.setImageResource(aw.getIcoCieloPeq(cid31));
					ImageView img_ico6 = (ImageView) v.findViewById(R.id.img_c2_dia3_2);
					img_ico6.setImageResource(aw.getIcoCieloPeq(cid32));
					ImageView img_ico7 = (ImageView) v.findViewById(R.id.img_c2_dia4_1);
					img_ico7.setImageResource(aw.getIcoCieloPeq(cid41));
					ImageView img_ico8 = (ImageView) v.findViewById(R.id.img_c2_dia4_2);
					img_ico8.setImageResource(aw.getIcoCieloPeq(cid42));
					
					String actua="";
					array[0][66]=array[0][66].replace("", " ");
					// The update stamp in array[0][66] is parsed as "yyyy-MM-dd HH:mm:ss"; on
					// failure da stays null and the label shows "...".
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date da = null;
					try {
						da = df.parse(array[0][66]);
					} catch (ParseException e) {
						e.printStackTrace();
					}  
					if(da!=null){
						// Columns 67 and 68 of the first row name the forecast place after the "@
						// " prefix.
						actua = "@ "+array[0][67]+" - "+array[0][68]+" / Actualizado "+":"+new SimpleDateFormat("").format(da);
						if(isToday(da)){
							actua = "@ "+array[0][67]+" - "+array[0][68]+" / Actualizado a las "+new SimpleDateFormat("").format(da);
						} else if (isYesterday(da)){
							actua = "@ "+array[0][67]+" - "+array[0][68]+" / Actualizado Ayer a las "+new SimpleDateFormat("").format(da);
						}
					} else {
						actua = "...";
					}
					TextView txt_grad14 = (TextView) v.findViewById(R.id.txt_c2_aem_info);
					txt_grad14.setText(actua);
					
					LinearLayout ly_c2_tiempoprev = (LinearLayout)getView().findViewById(R.id.ly_c2_tiempoprev);
					ly_c2_tiempoprev.setVisibility(View.VISIBLE);
					ProgressBar prg_c2_prev = (ProgressBar)getView().findViewById(R.id.prg_c2_prev);
					prg_c2_prev.setVisibility(View.GONE);
	    			}
	    	}
	    }
    }
    
    //Get Current Tide - parse and set.
    private class GetCurrentTideTask extends AsyncTask <String, String, String[][][]> {
    	
    	/**
    	 * Initial address only; doInBackground rebuilds it with the current month, year and
    	 * station before the first fetch.
    	 */
    	String url="http://calipso.puertos.es/Mareas/Principal1.php?Tipo=2&Month=10&Annus=2013&Modo=1&ZeroPuerto=1&Estacion=3114&Lenguaje=es&Dia=1&Dibujar=Actualizar+Predicci%F3n";
    	
		/**
		 * Fetches the station's monthly tide page for the current month and returns tides for
		 * yesterday, today and tomorrow in slots 1, 2 and 3 of the result. A neighbour day in
		 * another month triggers a fetch of that month's page; a failed fetch leaves its document
		 * null and the parse result to GetCurrentTide.
		 */
		protected String[][][] doInBackground(String... params) {
			
			Calendar now = Calendar.getInstance();
	        int year = now.get(Calendar.YEAR);
	        int month = now.get(Calendar.MONTH) + 1; // Note: zero based!

			org.jsoup.nodes.Document document = null;
			
			// params[0] is the station code; the request always asks for the month page starting
			// at day 1, so a day-of-month index can select a day in it.
			url = "http://calipso.puertos.es/Mareas/Principal1.php?Tipo=2&Month="+month+"&Annus="+year+"&Modo=1&ZeroPuerto=1&Estacion="+params[0]+"&Lenguaje=es&Dia=1&Dibujar=Actualizar+Predicci%F3n";
	    	
	    	try {
				document = Jsoup
						.connect(url)
						.timeout(10000)
						.get();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	
	    	// bi holds one parsed month at a time; getDayTidesByOrder then reads a given day of
	    	// that month.
	    	GetCurrentTide bi = new GetCurrentTide();
	    	bi.getData(document);
	    	
	    	//GET DAYS
	    		Calendar cal = Calendar.getInstance();
	    		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		        String[][] hoy=new String[5][4];
		        hoy = bi.getDayTidesByOrder(dayOfMonth);
	
		    	org.jsoup.nodes.Document document2 = null;
		    	String[][] ayer=new String[3][4];
		        	// Stepping back one day leaves the month only on the 1st; then the previous
		        	// month's page is fetched into document2 and parsed into bi, otherwise bi
		        	// still holds the current month.
		        	cal.add(Calendar.DATE,-1);
		        	if((cal.get(Calendar.MONTH)+1)!=month){
						url = "http://calipso.puertos.es/Mareas/Principal1.php?Tipo=2&Month="+(cal.get(Calendar.MONTH)+1)+"&Annus="+cal.get(Calendar.YEAR)+"&Modo=1&ZeroPuerto=1&Estacion="+params[0]+"&Lenguaje=es&Dia=1&Dibujar=Actualizar+Predicci%F3n";
			        	
				    	try {
							document2 = Jsoup
									.connect(url)
									.timeout(10000)
									.get();
						} catch (IOException e) {
							e.printStackTrace();
						}
				    	bi.getData(document2);
						ayer = bi.getDayTidesByOrder(cal.get(Calendar.DAY_OF_MONTH));
		        	} else {
						ayer = bi.getDayTidesByOrder(cal.get(Calendar.DAY_OF_MONTH));
					}
		        
		        String[][] manyana=new String[5][4];
		    	// Adding 2 to yesterday lands on tomorrow; on the month's last day this crosses
		    	// into the next month, whose page is fetched.
		    	cal.add(Calendar.DATE,2);
		    	
		    	if((cal.get(Calendar.MONTH)+1)!=month){
					url = "http://calipso.puertos.es/Mareas/Principal1.php?Tipo=2&Month="+(cal.get(Calendar.MONTH)+1)+"&Annus="+cal.get(Calendar.YEAR)+"&Modo=1&ZeroPuerto=1&Estacion="+params[0]+"&Lenguaje=es&Dia=1&Dibujar=Actualizar+Predicci%F3n";
		        	
			    	try {
						document = Jsoup
								.connect(url)
								.timeout(10000)
								.get();
					} catch (IOException e) {
						e.printStackTrace();
					}
			    	bi.getData(document);
					manyana = bi.getDayTidesByOrder(cal.get(Calendar.DAY_OF_MONTH));
		    	} else {
		    		// The current month is parsed again because the yesterday branch may have left
		    		// bi holding the previous month.
		    		bi.getData(document);
		    		manyana = bi.getDayTidesByOrder(cal.get(Calendar.DAY_OF_MONTH));
		    	}
		        
		        // Slot 0 stays null; the graph loops run k from 1 to 3 and offset times by 0, 24
		        // and 48 hours accordingly.
		        String[][][] mareas= new String[4][][];
		        
		    	mareas[1]=ayer;
		        mareas[2]=hoy;
		        mareas[3]=manyana;
			
			while(columnas.getChildCount()<2){
    			
    		}
			
			return mareas;
		}
		
		/**
		 * Shows up to four of today's tides with time, type and height, then plots a spline of the
		 * three days' heights around the current time. Columns read per tide are 1 for time, 2 for
		 * type and 3 for height. Nothing is shown when today's first time is missing.
		 */
		protected void onPostExecute(String[][][] mareas) {
	    if(mareas[2][1][1]!=null){	
	    	if(estavista.findViewById(R.id.columnas)!=null){
		    	if(running)
				{
			    	View v = columnas.findViewById(R.id.columnas);
			    	
			    	// A new GetCurrentTide is used here only for GmtToLocal, which turns the
			    	// stored times into local time for display.
			    	GetCurrentTide bi = new GetCurrentTide();
			    	//ALTAS //BAJAS //COEFICIENTES
			    	TextView view = (TextView)v.findViewById(R.id.txt_plea1);
			    	TextView view2 = (TextView)v.findViewById(R.id.txt_hmarea1);
			    	TextView view3 = (TextView)v.findViewById(R.id.txt_tmarea1);
			    	TextView view4 = (TextView)v.findViewById(R.id.txt_amarea1);
			    	
			    	//TIDE 1
			    	TextView txt_hora = (TextView)v.findViewById(R.id.txt_hmarea1);
			    	TextView txt_tipo = (TextView)v.findViewById(R.id.txt_tmarea1);
			    	TextView txt_altura = (TextView)v.findViewById(R.id.txt_amarea1);
			    	if(mareas[2][1][1]==null)
			    	{
			    		txt_hora.setText("-");
				    	txt_tipo.setText("-");
				    	txt_altura.setText("-");
				    	// The literal "0" written here is the same constant the graph loop
				    	// compares against, so the missing tide is left out of the curve.
				    	mareas[2][1][1]="0";
			    	} else {
						txt_hora.setText(bi.GmtToLocal(mareas[2][1][1]));
						txt_tipo.setText(mareas[2][1][2]);
						txt_altura.setText(mareas[2][1][3]);
			    	}
			    	// Rows that fail the "ALTA" check are drawn in red.
			    	if(mareas[2][1][2]=="ALTA")
					{
					} else {
						txt_hora.setTextColor(Color.parseColor("#FFFF0000"));
						txt_tipo.setTextColor(Color.parseColor("#FFFF0000"));
						txt_altura.setTextColor(Color.parseColor("#FFFF0000"));
					}
			    	//TIDE 2
			    	txt_hora = (TextView)v.findViewById(R.id.txt_hmarea2);
			    	txt_tipo = (TextView)v.findViewById(R.id.txt_tmarea2);
			    	txt_altura = (TextView)v.findViewById(R.id.txt_amarea2);
			    	if(mareas[2][2][1]==null)
			    	{
			    		txt_hora.setText("-");
				    	txt_tipo.setText("-");
				    	txt_altura.setText("-");
				    	mareas[2][2][1]="0";
			    	} else {
			    		txt_hora.setText(bi.GmtToLocal(mareas[2][2][1]));
						txt_tipo.setText(mareas[2][2][2]);
						txt_altura.setText(mareas[2][2][3]);
			    	}
			    	if(mareas[2][2][2]=="ALTA")
					{
					} else {
						txt_hora.setTextColor(Color.parseColor("#FFFF0000"));
						txt_tipo.setTextColor(Color.parseColor("#FFFF0000"));
						txt_altura.setTextColor(Color.parseColor("#FFFF0000"));
					}
			    	//TIDE 3
			    	txt_hora = (TextView)v.findViewById(R.id.txt_hmarea3);
			    	txt_tipo = (TextView)v.findViewById(R.id.txt_tmarea3);
			    	txt_altura = (TextView)v.findViewById(R.id.txt_amarea3);
			    	if(mareas[2][3][1]==null)
			    	{
			    		txt_hora.setText("-");
				    	txt_tipo.setText("-");
				    	txt_altura.setText("-");
				    	mareas[2][3][1]="0";
			    	} else {
			    		txt_hora.setText(bi.GmtToLocal(mareas[2][3][1]));
						txt_tipo.setText(mareas[2][3][2]);
						txt_altura.setText(mareas[2][3][3]);
			    	}
			    	if(mareas[2][3][2]=="ALTA")
					{
					} else {
						txt_hora.setTextColor(Color.parseColor("#FFFF0000"));
						txt_tipo.setTextColor(Color.parseColor("#FFFF0000"));
						txt_altura.setTextColor(Color.parseColor("#FFFF0000"));
					}
			    	//TIDE 4
			    	txt_hora = (TextView)v.findViewById(R.id.txt_hmarea4);
			    	txt_tipo = (TextView)v.findViewById(R.id.txt_tmarea4);
			    	txt_altura = (TextView)v.findViewById(R.id.txt_amarea4);
			    	if(mareas[2][4][1]==null)
			    	{
			    		txt_hora.setText("-");
				    	txt_tipo.setText("-");
				    	txt_altura.setText("-");
				    	mareas[2][4][1]="0";
			    	} else {
			    		txt_hora.setText(bi.GmtToLocal(mareas[2][4][1]));
						txt_tipo.setText(mareas[2][4][2]);
						txt_altura.setText(mareas[2][4][3]);
			    	}
			    	if(mareas[2][4][2]=="ALTA")
					{
					} else {
						txt_hora.setTextColor(Color.parseColor("#FFFF0000"));
						txt_tipo.setTextColor(Color.parseColor("#FFFF0000"));
						txt_altura.setTextColor(Color.parseColor("#FFFF0000"));
					}
			    	//NAME
			    	TextView txt_marea = (TextView)v.findViewById(R.id.txt_puerto_info);
			    	// puertoName was set in onViewCreated before this main-thread callback could
			    	// run.
			    	txt_marea.setText("@ "+puertoName);
			    	
			    	//POLI GRAPH GENERATE
			    	int val=0;
			    	double[] xtemp = new double[13];
			    	for(int k=1;k<=3;k++){
			    		for(int i=1;i<=4;i++){
			    			if(val==0){
				    			xtemp[val]=0;
				    			val++;
			    			} else {
				    			if(mareas[k][i][1]!=null && mareas[k][i][1]!="" && mareas[k][i][1]!="0"){
				    				if(k>2){
				    					xtemp[val] = ((hhmmToDecimal(mareas[k][i][1]))+48);
					    			} else if(k>1){
				    					xtemp[val] = ((hhmmToDecimal(mareas[k][i][1]))+24);
					    			} else {
					    				xtemp[val] = hhmmToDecimal(mareas[k][i][1]);
					    			}
									val++;
				    			}
	    					}
			    		}
			    	}
			    	
			    	// Copies only the filled entries, since the interpolator takes whole arrays.
			    	double[] x = new double[val];
			    	for(int j=0;j<val;j++){
			    		x[j]=xtemp[j];
			    	}
			    	
					val=0;
					
					// Heights are collected in the same order and with the same anchor at 0, each
					// parsed with Double.parseDouble.
					double[] ytemp = new double[13];
					for(int k=1; k<=3;k++){	
						for(int i=1;i<=4;i++){
							if(val==0){
				    			ytemp[val]=0;
				    			val++;
			    			} else {
					    		if(mareas[k][i][3]!=null && mareas[k][i][3]!="" && mareas[k][i][3]!="0"){
			    					ytemp[val]= (Double.parseDouble(mareas[k][i][3]));
									val++;
								}
					    	}
			    		}
			    	}
					
					double[] y = new double[val];
					for(int j=0;j<val;j++){
			    		y[j]=ytemp[j];
			    	}
					
					//CREATE GRAPHIC
				    try {
				    	// The spline needs strictly increasing x values and at least three points;
				    	// the interpolator throws otherwise, the catch below drops the graph, and
				    	// the tide table is still revealed.
				    	SplineInterpolator splineInterp = new SplineInterpolator();
						PolynomialSplineFunction poli = splineInterp.interpolate(x, y);
						
				    	//CREA PUNTOS ENTRE 0 Y FIN PROGRAMA
						Double du = x[val-1];
						
						// Samples every half hour from 0 up to the last tide time; a last point at
						// 62.3 gives 62, doubled to 124 samples at 0, 0.5 … 61.5.
						int num = (du.intValue());
						
				        num=num*2;
				        GraphView.GraphViewData[] data = new GraphView.GraphViewData[num];
				        double PVALUE=0;
				        for (int i=0; i<num; i++) {
				        	PVALUE = (double) i/2;
				        	data[i] = new GraphView.GraphViewData(PVALUE, poli.value(PVALUE));
				        }
				        
				        // Evaluating past the last knot throws, which the surrounding catch
				        // absorbs; at 13:30 GMT the marker sits at x = 37.5.
				        double currentX = currentGmtToDecimal()+24; // must be within the x interval
				        double currentY = poli.value(currentX);

				        GraphViewSeries seriesRnd3 = new GraphViewSeries("Random curve", null, data, x, y, currentX, currentY);
									   
				        GraphView graphView = new LineGraphView(
				        		  cxt // context
				        		, ""
				        );
				        
				        graphView.addSeries(seriesRnd3);
				        // The window is 24 hours wide and starts at 24 minus the local offset;
				        // with an offset of +2 it spans x 22 to 46, local midnight to midnight of
				        // today.
				        graphView.setViewPort(24-getGmtOffset(), 24);
				        
				        // Minimum over all y values, the 0 anchor included, so the lower bound is
				        // never above 0.
				        double ymin=0;
				        for(int i=0;i<=y.length-1;i++)
				        {
				        	if(i==0)
				        	{
				        		ymin=y[0];
				        	}
				        	else
				        	{
				        		if(y[i]<ymin)
					             {
				        			ymin=y[i];
					             }
				        	}	        	
				        }
				        
				        // Maximum over the same values; both feed setManualYAxisBounds, maximum
				        // first.
				        double ymax=0;
				        for(int i=0;i<=y.length-1;i++)
				        {
				        	if(i==0)
				        	{
				        		ymax=y[0];
				        	}
				        	else
				        	{
				        		if(y[i] > ymax)
					             {
				        			ymax=y[i];
					             }
				        	}	        	
				        }

				        graphView.setManualYAxisBounds(ymax, ymin);
				        graphView.setScrollable(true);
				        graphView.setScalable(true);
				     
				        GraphViewStyle gvs = graphView.getGraphViewStyle();
						// Three labels on the vertical axis.
						gvs.setNumVerticalLabels(3);
						
					    LinearLayout layout = (LinearLayout) getView().findViewById(R.id.graph1);
					    layout.addView(graphView);
				    } catch(Exception e) {}
				    
				    // Revealed even when the graph failed, so the table of times still appears.
				    LinearLayout ly_mareas = (LinearLayout)getView().findViewById(R.id.ly_mareas);
					ly_mareas.setVisibility(View.VISIBLE);
					ProgressBar prg_mareas = (ProgressBar)getView().findViewById(R.id.prg_c3_mareas);
					prg_mareas.setVisibility(View.GONE);
				}
	    	}
	    }
	    }
    }
	
    //Get PlAemetForecast - parse and set.
    private class PlAemetForecastTask extends AsyncTask <String, String, String[]> {
    	
    	String url="http://www.aemet.es/es/-s:xml/eltiempo/prediccion/playas/el-puertito-los-molinos-3501701";
    	/**
    	 * Starts as 24 nulls, so when the download or parse fails the returned array has datos[8]
    	 * null and onPostExecute skips filling.
    	 */
    	String[] datos = new String[24];
    	
    	/**
    	 * Takes the last '-' separated piece of the row's forecast key as the numeric beach id, so
    	 * "name-12345" yields "12345", then downloads and parses that beach's XML with
    	 * GetCurrentWeatherPlAem.
    	 */
    	protected String[] doInBackground(String... params) {
    		String[] numberSplit = params[0].split("-");
    		String number = numberSplit[numberSplit.length -1];
    		
    		String url1 = "http://www.aemet.es/xml/playas/play_v2_"+number+".xml";
    		
    		try{
    			URL url2 = new URL(url1);
    			URLConnection conexion = url2.openConnection();
    			conexion.connect();
    			
    			InputStream xml = new BufferedInputStream(url2.openStream());
				
    			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    			dbf.setExpandEntityReferences(false);
    			try {
    				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    			} catch (ParserConfigurationException e2) {
    			}
    			DocumentBuilder db = dbf.newDocumentBuilder(); 
    			Document doc = null;
    			doc=db.parse(xml);
    			xml.close();
    			
    			GetCurrentWeatherPlAem pw = new GetCurrentWeatherPlAem();
    			datos = pw.getData(doc);
    		} catch (Exception e){
    			e.printStackTrace();
    		}
			// Waits for the pages so onPostExecute can reach the wave and wind views on the third
			// page.
			while(columnas.getChildCount()<2){
    			
    		}
    		return datos;
    	}
    	
    	/**
    	 * Fills today's and tomorrow's morning and afternoon wave and wind texts and the water
    	 * temperature from fixed indexes: 4, 5, 8, 9 and 18 for today, 6, 7, 10, 11 and 19 for
    	 * tomorrow. The content is shown only when datos[8] exists, but the spinner is hidden
    	 * whenever running is true.
    	 */
    	protected void onPostExecute(String[] datos) {
    		//construct data
	    	if(datos[8]!=null){
	    		if(estavista.findViewById(R.id.columnas)!=null){
			    	if(running)
					{
				    	View v = columnas.findViewById(R.id.columnas);
						
				    	Calendar now = Calendar.getInstance();
				        int hour = now.get(Calendar.HOUR_OF_DAY);
				        String olashor = "";
				        String vientohor = "";
				        if(hour>=12){
				    	 	olashor=datos[5];
				    	 	vientohor=datos[9];
				        }else {
				        	olashor=datos[4];
				        	vientohor=datos[8];
				        }
				    	
				        TextView txt_marea = (TextView)v.findViewById(R.id.txt_c3_olashoym);
				    	if(txt_marea!=null)
				    	{
				    		txt_marea.setText(datos[4]);
				    	}
				    	
				    	txt_marea = (TextView)v.findViewById(R.id.txt_c3_olashoyt);
				    	txt_marea.setText(datos[5]);
				    	txt_marea = (TextView)v.findViewById(R.id.txt_c3_vientohoym);
				    	txt_marea.setText(datos[8]);
				    	txt_marea = (TextView)v.findViewById(R.id.txt_c3_vientohoyt);
				    	txt_marea.setText(datos[9]);
				    	txt_marea = (TextView)v.findViewById(R.id.txt_c3_taguahoy);
				    	txt_marea.setText(datos[18]+"");
				    	txt_marea = (TextView)v.findViewById(R.id.txt_c3_olasmanm);
				    	txt_marea.setText(datos[6]);
				    	txt_marea = (TextView)v.findViewById(R.id.txt_c3_olasmant);
				    	txt_marea.setText(datos[7]);
				    	txt_marea = (TextView)v.findViewById(R.id.txt_c3_vientomanm);
				    	txt_marea.setText(datos[10]);
				    	txt_marea = (TextView)v.findViewById(R.id.txt_c3_vientomant);
				    	txt_marea.setText(datos[11]);
				    	txt_marea = (TextView)v.findViewById(R.id.txt_c3_taguaman);
				    	txt_marea.setText(datos[19]+"");
				    	
				    	LinearLayout ly_oleaje = (LinearLayout)getView().findViewById(R.id.ly_oleaje);
						ly_oleaje.setVisibility(View.VISIBLE);
					
				    }
	    		}
	    	}
	    	//end construct data
	    	if(running)
	    	{
		    	// Hidden even when no data came back, so a failed fetch doesn't leave the spinner
		    	// running.
		    	ProgressBar prg_oleaje = (ProgressBar)getView().findViewById(R.id.prg_c3_oleaje);
				prg_oleaje.setVisibility(View.GONE);
			}
    	}
    }
    
  //CTASK 
    private class CrojaEstadoTask extends AsyncTask <String[], String, String[]> {
    	
    	String url="http://www.cruzroja.es/appjv/consultaplayas/fichaPlaya.do?id=62";
    	/**
    	 * Starts as 24 nulls; doInBackground fills index 10 and, on a successful lookup, the rest.
    	 */
    	String[] datos = new String[24];
    	/**
    	 * Replaced by the list the parser returns when the beach's own id isn't listed.
    	 */
    	String[] crlistavailable = new String[500];
    	Boolean cravailable = false;
    	/**
    	 * Checks whether the beach's lifeguard id appears in the posted list page; if not, it
    	 * picks the nearest listed record within a distance of 10 as the helper measures it. Then
    	 * it fetches that record's detail page and adds distance, own-record flag, availability
    	 * and schedule at indexes 10 to 13. An id of "0" means no record, and datos[10] is left
    	 * "".
    	 */
    	@Override
    	protected String[] doInBackground(String[]... params) {
    		String crojaid= params[0][0];
    		String generalid = params[0][1];
    		org.jsoup.nodes.Document document = null;
    		
			// A separate helper on this worker thread, opened for the nearby-record queries and
			// closed before the spin-wait.
			DataBaseHelper myDbHelper = new DataBaseHelper(cxt);
	    	
			try {
				myDbHelper.createDataBase();
				} catch (IOException ioe) {
				throw new Error("Unable to create database");
				}
	
			String url;
			try {
				myDbHelper.openDataBase();
				
				url = "http://www.cruzroja.es/appjv/consPlayas/listaPlayas.do";
				
				} catch(SQLException sqle){
				
				throw sqle;
			}
			
	    	try {
				document = Jsoup
						.connect(url)
						.timeout(10000)
						.post();
				GetCrojaEstado pw = new GetCrojaEstado();
				// True when crojaid is listed on the page just fetched.
				cravailable = pw.getAvalability(document,crojaid);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	
	    	// No list page means no record can be chosen.
	    	if(document==null){
	    		crojaid="0";
	    	}
	    	if(!cravailable && document!=null){
	    		//GENERAR LOS PUNTOS CERCANOS COMPATIBLES SI NO EXISTEN BUSCAR CERRANOS NO COMPATIBLES
	    		GetCrojaEstado pw = new GetCrojaEstado();
				crlistavailable = pw.getListAvalability(document);
				System.out.print(crlistavailable);
	    		// Row 1 of the result holds the distance at [0] and the candidate id at [1], as
	    		// read below.
	    		Double[][] nearavai = myDbHelper.getCRojaNearAvailable(crlistavailable,generalid);
	    		if(nearavai[1][0]!=null){
		    		if(nearavai[1][0]<=10){
		    			// The "0" pattern turns the id into a whole-number string, so 62.0 becomes
		    			// "62".
		    			DecimalFormat df = new DecimalFormat("0");
		    			crojaid = df.format(nearavai[1][1]);
		    			crojaname = myDbHelper.getCRojaName(crojaid);
		    		} else {
			    		crojaid="0";
			    	}
	    		} else {
	    			crojaid="0";
	    		}
	    	}
	    	
	    	if(!crojaid.equals("0")){
	    		// The detail page of the chosen record, posted to with the id in the query.
	    		String s="http://www.cruzroja.es/appjv/consPlayas/fichaPlaya.do?id="+crojaid;
	    	
				try {
					document = Jsoup
							.connect(s)
							.timeout(10000)
							.post();
					GetCrojaEstado pw = new GetCrojaEstado();
					datos = pw.getData(document);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Double[][] data = myDbHelper.getCRojaDistance(crojaid,generalid);
				// Formatted with two decimals, so 3.456 becomes "3.46"; beyond 10 it is blanked,
				// which onPostExecute treats as no data.
				DecimalFormat df = new DecimalFormat("0.00");
				datos[10]=df.format(data[1][0]);
				if(data[1][0]>10){
					datos[10]="";
				}
				boolean dat = myDbHelper.getCRojaTrue(generalid);
				// Stored as "true" or "false" so onPostExecute can tell the beach's own record
				// from a neighbour's.
				datos[11]=Boolean.toString(dat);
				datos[12]=Boolean.toString(cravailable);
				datos[13]=myDbHelper.getCRojaHorario(crojaid);
			} else {
				datos[10]="";
			}
			myDbHelper.close();
    		
    		while(columnas.getChildCount()<2){
    			
    		}
    		
    		// Returned after the pager has attached its pages.
    		return datos;
    	}

    	/**
    	 * Shows flag, post, chairs, watch, actions, jellyfish, help and schedule only when
    	 * datos[0] is present and datos[10] is a non-empty distance; the flag icon is chosen by a
    	 * colour word in datos[0]. Otherwise a "not available" message is set.
    	 */
    	@Override
    	protected void onPostExecute(String[] datos) {
    		//construct data
	    	if(datos[0]!=null && datos[10]!=null && !datos[10].equals("")){
	    		if(estavista.findViewById(R.id.columnas)!=null){
			    	if(running)
					{
				    	View v = columnas.findViewById(R.id.columnas);
				    	ImageView img_bandera = (ImageView) v.findViewById(R.id.img_c3_bandera);
				    	if(datos[0].contains("Verde")){
				    		img_bandera.setImageResource(R.drawable.ico_bverde);
				    	}else if(datos[0].contains("Amarilla")){
				    		img_bandera.setImageResource(R.drawable.ico_bamarilla);
				    	}else if(datos[0].contains("Roja")){
				    		img_bandera.setImageResource(R.drawable.ico_broja);
				    	}else if(datos[0].contains("No hay información")){
				    		img_bandera.setImageResource(R.drawable.ico_bnull);
				    	}
				    	
				    	TextView txt_croja = (TextView) v.findViewById(R.id.txt_c3_crbandinfo);
				    	if(datos[0].contains("No hay información"))
				    	{
				    		txt_croja.setText("Sin información sobre bandera");
				    	}
				    	else
				    	{
				    		txt_croja.setText("Bandera "+datos[0].toLowerCase());
				    	}
				    	
				    	TextView txt_croja2 = (TextView) v.findViewById(R.id.txt_c3_crpuesto);
				    	txt_croja2.setText(datos[3]);
				    	TextView txt_croja3 = (TextView) v.findViewById(R.id.txt_c3_crsillas);
				    	txt_croja3.setText(datos[4]);
				    	TextView txt_croja4 = (TextView) v.findViewById(R.id.txt_c3_crvigilancia);
				    	txt_croja4.setText(datos[5]);
				    	TextView txt_croja5 = (TextView) v.findViewById(R.id.txt_c3_cractuacion);
				    	txt_croja5.setText(datos[6]);
				    	TextView txt_croja6 = (TextView) v.findViewById(R.id.txt_c3_crmedusa);
				    	txt_croja6.setText(datos[7]);
				    	TextView txt_croja7 = (TextView) v.findViewById(R.id.txt_c3_crayuda);
				    	txt_croja7.setText(datos[8]);
				    	
				    	txt_croja = (TextView) v.findViewById(R.id.txt_c3_croja_info);
						// A beach with its own record shows just the name; otherwise the text
						// warns that the nearest beach is shown and appends the distance.
						if(datos[11].equals("true"))
						{
							txt_croja.setText("@ "+crojaname);
						}
						else
						{
							txt_croja.setText("Mostrando información de la playa más cercana:\n@ "+crojaname+""+datos[10]+"");
						}
						
						TextView txt_croja8 = (TextView) v.findViewById(R.id.txt_c3_crhorario);
				    	txt_croja8.setText(datos[13]);
						
				    }
	    		}
	    	} else {
	    		// This message branch doesn't check running before touching the page.
	    		View v = columnas.findViewById(R.id.columnas);
	    		TextView txt_croja = (TextView) v.findViewById(R.id.txt_c3_croja_info);
	    		txt_croja.setText("Información sobre vigilancia no disponible para esta playa");
	    	}
	    	//end construct data
	    	if(running)
	    	{
		    	ProgressBar prg_crinfo = (ProgressBar)getView().findViewById(R.id.prg_c3_crinfo);
				prg_crinfo.setVisibility(View.GONE);
			}
    	}
    	
    }
	
    //Get BeachInfo - parse and set.
    private class BeachInfoSetDataTask extends AsyncTask <String, String, String[]> {
    	
		/**
		 * Reads the beach row with a helper of its own on the worker thread, using the same id as
		 * onViewCreated, and returns it once the pager has pages.
		 */
		protected String[] doInBackground(String... params) {
			//DatabaseAccess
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
			String[] data = myDbHelper.getDataById(id);
			myDbHelper.close();
			
			//end DatabaseAccess
			while(columnas.getChildCount()<2){
    			
    		}
			
			return data;
		}
    	
    	/**
    	 * Fills the information page: title, description, size, occupancy, urbanisation, sand,
    	 * bathing conditions, hospital and access texts, and a dimmed icon for each facility check
    	 * that matches. The spinner is hidden afterwards whenever running is true.
    	 */
    	protected void onPostExecute(String[] datos) {
    	    if(datos[0]!=null){
    	    	if(estavista.findViewById(R.id.columnas)!=null){
	    	    	if(running)
	    			{
		    	    	View v = columnas.findViewById(R.id.columnas);
		    	    	TextView txt_dat = (TextView) getView().findViewById(R.id.txt_titnombre);
			    	    if(datos[0].toString().equals(datos[1].toString())){
					    	txt_dat.setText(datos[3].toString()+" ("+datos[1].toString()+")");
				    	} else {
				    		txt_dat.setText(datos[3].toString()+" ("+datos[1].toString()+" - "+datos[0].toString()+") ");
				    	}
					    
					    TextView txt_dat1 = (TextView) v.findViewById(R.id.txt_descripcion);
					    txt_dat1.setText(datos[7].toString());
					    
					    TextView txt_dat2 = (TextView) v.findViewById(R.id.txt_c1_tamano);
				    	Integer num=getNumber(datos[8].toString());
				    	Integer num2=getNumber(datos[9].toString());
				    	
				    	// Both size numbers come from getNumber, so "1.200 m" shows as 1200.
				    	txt_dat2.setText(Integer.toString(num)+""+ Integer.toString(num2)+" metros");
				    	
				    	TextView txt_dat3 = (TextView) v.findViewById(R.id.txt_c1_ocupa);
				    	txt_dat3.setText(datos[11].toString());
				    	
				    	TextView txt_dat4 = (TextView) v.findViewById(R.id.txt_c1_urba);
				    	txt_dat4.setText(datos[12].toString());
				    	
				    	TextView txt_dat5 = (TextView) v.findViewById(R.id.txt_c1_tarena);
				    	txt_dat5.setText(datos[15].toString());
				    	
				    	TextView txt_dat6 = (TextView) v.findViewById(R.id.txt_c1_cbano);
				    	txt_dat6.setText(datos[16].toString());
				    	
				    	ImageView view = (ImageView) v.findViewById(R.id.ico_fondeo);
				    	
				    	//FONDEO
				    	if(datos[17].toString().contains("") && !datos[17].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_fondeo);
				    		// Resources come through cxt because this runs inside the task class.
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_fondeo);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//NUDISTA
				    	if(datos[18].toString().contains("") && !datos[18].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_nudista);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_nudist);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//VEGETACION
				    	if(datos[19].toString().contains("") && !datos[19].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_vegeta);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_vegeta);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//ZONA DE BAÑO A. PROTEGIDAS
				    	if(datos[72].toString().contains("") && !datos[72].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_zonap);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_zonap);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//PASEO MARITIMO
				    	if(datos[13].toString().contains("") && !datos[13].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_paseom);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_paseom);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//BANDERA AZUL
				    	if(datos[25].toString().contains("") && !datos[25].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_bazul);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_bazul);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//EQUIPO DE VOLYUNTARIOS
				    	if(datos[27].toString().contains("") && !datos[27].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_equipov);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_equipov);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//SENALIZACION PROHIBICION BAÑO
				    	if(datos[29].toString().contains("") && !datos[29].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_senap);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_senap);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//PATRULLA LOCAL
				    	if(datos[29].toString().contains("") && !datos[29].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_plocal);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_poli);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//CRUZ ROJA
				    	if(datos[29].toString().contains("") && !datos[29].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_cruzr);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_cruzr);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//EQPS. SALVAMENTO
				    	if(datos[29].toString().contains("") && !datos[29].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_equiposal);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_equiposal);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	TextView txt_dat7 = (TextView) v.findViewById(R.id.txt_c1_nhosp);
				    	txt_dat7.setText(datos[65].toString());
				    	
				    	TextView txt_dat8 = (TextView) v.findViewById(R.id.txt_c1_dhosp);
				    	txt_dat8.setText(datos[66].toString());
				    	
				    	TextView txt_dat9 = (TextView) v.findViewById(R.id.txt_c1_thosp);
				    	txt_dat9.setText(datos[67].toString());
				    	
				    	TextView txt_dat10 = (TextView) v.findViewById(R.id.txt_c1_dishosp);
				    	txt_dat10.setText(datos[68].toString());
				    	
				    	TextView txt_dat11 = (TextView) v.findViewById(R.id.txt_c1_acce);
				    	txt_dat11.setText(datos[31].toString());
				    	
				    	//SILLAS ANFIBIAS
				    	if(datos[32].toString().contains("") && !datos[32].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_sacce);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_sacce);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//APARCAMIENTO MINUSVALIDOS
				    	if(datos[33].toString().contains("") && !datos[33].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_minus);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_minus);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//APARCAMIENTO
				    	if(datos[37].toString().contains("") && !datos[37].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_aparca);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_aparca);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	TextView txt_dat12 = (TextView) v.findViewById(R.id.txt_c1_carprox);
				    	txt_dat12.setText(datos[34].toString());
				    	
				    	TextView txt_dat13 = (TextView) v.findViewById(R.id.txt_c1_bus);
				    	txt_dat13.setText(datos[35].toString());
				    	
				    	//OFICINA DE INFORMACION
				    	if(datos[49].toString().contains("") && !datos[49].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_info);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_info);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//ASEOS
				    	if(datos[40].toString().contains("") && !datos[40].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_banos);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_banos);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//DUCHAS
				    	if(datos[42].toString().contains("") && !datos[42].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_ducha);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_ducha);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//TELEFONO
				    	if(datos[43].toString().contains("") && !datos[43].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_tlf);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_tlf);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//PAPELERAS
				    	if(datos[44].toString().contains("") && !datos[44].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_papel);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_pape);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//PASARELA ACCESO
				    	if(datos[38].toString().contains("") && !datos[38].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_pacce);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_pacce);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//RECOGIDA LIMPIEZA SELECTIVA
				    	if(datos[45].toString().contains("") && !datos[45].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_slimp);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_slimp);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//ALQUILER DE SOMBRILLAS
				    	if(datos[46].toString().contains("") && !datos[46].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_alqsom);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_alqsomb);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//ALQUILER DE HAMACAS - TUMBONAS
				    	if(datos[47].toString().contains("") && !datos[47].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_alqham);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_alqham);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//ALQUILER NAUTICOS
				    	if(datos[48].toString().contains("") && !datos[48].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_alqnau);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_alqnau);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//CLUB NAUTICOS
				    	if(datos[54].toString().contains("") && !datos[54].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_clubnau);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_clubnau);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	//ESCUELA ESPECIALIDADES SUB
				    	if(datos[55].toString().contains("") && !datos[55].toString().contains("")){
				    		ImageView myImage = (ImageView) v.findViewById(R.id.img_c1_sub);
				    		Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ico_sub);
				    		Bitmap bitmap2 = adjustOpacity(bitmap, 50);
				    		myImage.setImageBitmap(bitmap2);
				    	}
				    	
				    	TextView txt_dat14 = (TextView) v.findViewById(R.id.txt_c1_observ);
				    	txt_dat14.setText(datos[57].toString().replace("", "\n"));
	    			}
    	    	}
    	    }
    	    
    	    if(running)
    	    {
    	    	// Hidden even when datos[0] was null, so the page doesn't keep spinning over an
    	    	// empty row.
    	    	ProgressBar prg_btotal = (ProgressBar)getView().findViewById(R.id.prg_c1_total);
    			prg_btotal.setVisibility(View.GONE);
    		}
    	}
    }
    
    //Get PlayeState - parse and set.
    private class GetEstadoPlayaTask extends AsyncTask <String, Integer, Document> {
    	/**
    	 * Fetches a fixed lifeguard results page and passes it to GetEstadoPlaya.getData, whose
    	 * result is not kept; it returns null, so onPostExecute has nothing to show.
    	 */
    	@Override
    	protected Document doInBackground(String... cps) {
    		String url="http://www.cruzroja.es/pls/portal30/portal.resultado_playas_completo.ejecutar?p_autonomia=&p_provincia=&p_municipio=&p_playa=878";
			org.jsoup.nodes.Document document = null;
	    	
	    	try {
				document = Jsoup
						.connect(url)
						.timeout(10000)
						.get();
				
				GetEstadoPlaya ep = new GetEstadoPlaya();
	    		ep.getData(document);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	    	while(columnas.getChildCount()<2){
    			
    		}
    		
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Document result) {
    	    super.onPostExecute(result);
    	}
    }
	
    //DrawLunarPhase - MoonState
    private class GetMoonStateTask extends AsyncTask<String, Void, String[]>{

	    /**
	     * The only background work is waiting for the pages; none is the varargs array, which
	     * holds three nulls because the task is started with three null arguments, so it is not
	     * null itself.
	     */
	    @Override
	    protected String[] doInBackground(String... none) {
	    	while(columnas.getChildCount()<2){
    			
    		}
	        return none;
	    }

	    /**
	     * Works out the moon phase from a JulianDay of the moment and writes a name and the lit
	     * percentage, then draws the shadow overlay sized to the background image.
	     */
	    @Override
	    protected void onPostExecute(String[] result) {
	        // UPDATE VIEW
	    	View v = columnas.findViewById(R.id.columnas);
	        if (result!=null && estavista.findViewById(R.id.columnas)!=null){
		    	if(running)
				{
	        		JulianDay j = null;
					try {
						j = new JulianDay();
					} catch (Exception e) {
						e.printStackTrace();
					}
		    		Moon m = new Moon(j);
		    		
					TextView txt_luna = (TextView) v.findViewById(R.id.txt_estadoluna);
					
			    	if(txt_luna != null){
					    // Thresholds: 96 percent or more is full, 4 or less new, and otherwise
					    // isWaning chooses between the waning and the waxing text; at 50 percent
					    // and waning, "Menguante" is shown.
					    if(m.illuminatedPercentage()>=96){
					    	txt_luna.setText("Luna llena");
				    	} else if (m.illuminatedPercentage()<=4){
					    	txt_luna.setText("Luna nueva");
				    	} else if(m.isWaning()){
				    		txt_luna.setText("Menguante");
				    	} else {
				    		txt_luna.setText("Creciente");
				    	}
					   
					    TextView txt_luna1 = (TextView) v.findViewById(R.id.txt_prc_luna);
					    txt_luna1.setText(m.illuminatedPercentage()+"%");
				    }
	                
				    
				    DrawLunarPhase drawLuna= new DrawLunarPhase();
				    // The second argument is true while the moon is waxing.
				    drawLuna.setData(m.illuminatedPercentage(), !m.isWaning());
				    
				    ImageView imageViewFondo = (ImageView)v.findViewById(R.id.luna_fondo);
				    ImageView imageView = (ImageView)v.findViewById(R.id.luna_shadow);
				    // A background image with width 0 hasn't been laid out yet; then no shadow is
				    // drawn and "Width0" is printed.
				    if(imageView != null && imageViewFondo.getWidth()!=0){
				        imageView.setImageBitmap(drawLuna.getLunarCanvas(imageViewFondo.getWidth(),imageViewFondo.getHeight()));
				        // Alpha 150 of 255 lets the background show through the shadow.
				        imageView.setAlpha(150);
				    }else
				    	System.out.println("Width0");
				}
	        }
			
	    }     
	}
    
    /* OTHER DOWNLOADER INFO */
    private Bitmap loadImageFromNetwork(String url){
    	// Any failure, network or decode, is printed and yields null.
    	Bitmap icon = null;
    	try {
    	     InputStream is = (InputStream) new URL(url).getContent();
    	     icon = BitmapFactory.decodeStream(is);
    	     is.close();
    	} catch (Exception e) {
    	   e.printStackTrace();
    	}
    	return icon;
    }
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        /**
         * Waits for the pages before downloading, because onPostExecute also wires the month
         * button on the tide page.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
        	// onPostExecute sizes the photo and finds the month button: wait for the pager's pages
        	while(columnas.getChildCount()<2){
        		
        	}
            return downloadImage(urls[0]);
        }

        /**
         * Scales the photo to the image view's width while keeping its aspect ratio, hides the
         * container when it is too tall, and always wires the tide page's month button.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            if(result!=null){
			        ImageView imageView = (ImageView) getView().findViewById(R.id.imageView1);
			        
			        imageView.setAdjustViewBounds(false);
			        imageView.setScaleType(ImageView.ScaleType.CENTER);
			        
			        int totw = imageView.getWidth();
			        int bmph = result.getHeight();
			        int bmpw = result.getWidth();
			        // Integer maths keeps the ratio: an 800×600 photo in a 400 px wide view gets
			        // height 600×400/800 = 300.
			        int toth = ((bmph*totw)/bmpw);
			        // A view not yet measured has width 0, which makes createScaledBitmap throw;
			        // the catch then leaves the view without an image.
			        try{
				        Bitmap bMapScaled = Bitmap.createScaledBitmap(result, totw, toth, false);
				        imageView.setImageBitmap(bMapScaled);
			        } catch (Exception e) {
					}
			        // Same quarter-of-screen rule as onConfigurationChanged, but this only ever
			        // hides.
			        Display display = getActivity().getWindowManager().getDefaultDisplay();
			        Point size = new Point();
			        display.getSize(size);
			        int height = size.y;
			        View rl = getView().findViewById(R.id.rl_image);
			        if(rl.getHeight()>(height/4)){
			        	rl.setVisibility(View.GONE);
			        }
            }
			        
			        // Outside the null check, so the button works even when the photo download
			        // failed.
			        Button btn_tides_mes = (Button) columnas.findViewById(R.id.columnas).findViewById(R.id.btn_tides_mes);
			    	btn_tides_mes.setOnClickListener(new View.OnClickListener() {
			    		public void onClick(View v) {
			    			Intent i = new Intent(getActivity(),TidesActivity.class);
			    			Bundle b = new Bundle();
			    			b.putString("puertoID", codPuerto);
			    			i.putExtras(b);
			    			startActivity(i);
			    		}
			    	});
        }

        /**
         * Decodes at full size (inSampleSize 1); an IOException is printed and yields null.
         */
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            InputStream stream = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
            
            try {
            	stream = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return bitmap;
        }

        // Makes HttpURLConnection and returns InputStream
        private InputStream getHttpConnection(String urlString)
                throws IOException {
            // The stream stays null unless the server answers 200; other failures after opening,
            // including a failed cast to HttpURLConnection, are printed and also give null.
            InputStream stream = null;
         	URL url = new URL(urlString);

            URLConnection connection = url.openConnection();
            try {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return stream;
        }

    }
    
    
    /**
     * With a 200×100 source and a 100×100 target, xScale is 0.5 and yScale 1.0, so the scale is
     * 1.0 and the image is drawn 200×100 starting at left -50, cropping 50 px from each side.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger 
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }
    
    /**
     * Whole hours only: integer division turns a +5:30 zone into 5, and during daylight time
     * exactly one hour is added, so +1 becomes 2.
     */
    private Integer getGmtOffset()
	{
		int mTimeZoneOffset = (TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000)); // offset in hours
		if (TimeZone.getDefault().inDaylightTime(new Date())) // It's summer, we're in daylight saving time
			mTimeZoneOffset++; // adding one hour for the daylight saving time
		return mTimeZoneOffset;
	}
    
    /**
     * Current GMT time as decimal hours; 13:45 gives 13 + 45/60 = 13.75.
     */
    private double currentGmtToDecimal() {
    	Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int h = now.get(Calendar.HOUR_OF_DAY); 
        int m = now.get(Calendar.MINUTE);
        double tot = ((double)m/(double)60);
        tot=tot+((double)h);
		return tot;
    }
    
    /**
     * Converts a time string to decimal hours; null gives 0, and a parse failure leaves date at
     * the current moment, so the local time now is returned.
     */
    private double hhmmToDecimal(String hhmm) {
    	double tot=0;
    	if(hhmm==null){
    		return tot;
    	}
    	SimpleDateFormat inputFormat = new SimpleDateFormat("");
    	
    	Date date = new Date();
    	
		try {
			date = inputFormat.parse(hhmm);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
        // getHours and getMinutes read the Date in the default time zone.
        int h = date.getHours(); 
        int m = date.getMinutes();
        tot = ((double)m/(double)60);
        tot=tot+((double)h);
		return tot;
    }
 
    /**
     * Returns the bitmap with every pixel's alpha scaled by opacity/255; the resource bitmaps
     * passed in are immutable and get copied as ARGB_8888 first.
     */
    private Bitmap adjustOpacity(Bitmap bitmap, int opacity)
    {
        Bitmap mutableBitmap = bitmap.isMutable()
                               ? bitmap
                               : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        // Only the low byte of opacity counts: 50 gives alpha 50, and 300 would wrap to 44.
        int colour = (opacity & 0xFF) << 24;
        // DST_IN keeps the existing pixels and multiplies them by the solid colour's alpha.
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return mutableBitmap;
    }
    
    /**
     * Collects the digits of text into one integer. Characters with no numeric value, such as '.',
     * ',' and spaces, are skipped, and a letter ends the scan once a digit has been seen. "1.200
     * m" gives "01200", which is 1200. Empty text gives 0, and a digit run beyond int range makes
     * Integer.valueOf throw.
     */
    private Integer getNumber(String text)
    {
    	int index = 0;
    	boolean cont = true;
    	String fin = "0";
    	while(cont && text.length()!=0){
    		char ch = text.charAt(index);
    		// Character.getNumericValue('.') is -1, so this side matches every character with no
    		// numeric value; letters have values 10 to 35 and fall to the else branch.
    		if(Character.isDigit(ch) || Character.getNumericValue(ch)==Character.getNumericValue('.')){
    			if(Character.isDigit(ch)){
    				fin=fin+ch;
    			}
    		} else {
    			// fin is still the starting literal until a digit is appended, so leading letters
    			// are passed over and only letters after a digit stop the loop.
    			if(fin!="0")
    			{
    				cont=false;
    			}
    		}   		
    		index++;
    		if(index>=text.length()){
    			cont=false;
    		}
    	}
    	
    	return Integer.valueOf(fin);
    }
    
    // "6:45 am" -> "06:45"
    static String ampmTo24h(String time)
    {
    	// Parses with an am/pm pattern in Locale.US and reformats as 24-hour; text without an
    	// am/pm marker throws and is returned unchanged.
    	try {
    		return new SimpleDateFormat("HH:mm").format(new SimpleDateFormat("h:mm a", Locale.US).parse(time));
    	} catch (Exception e) {
    		return time;
    	}
    }
    
    /**
     * Date.getDay gives 0 for Sunday through 6 for Saturday, which matches the order of the names.
     */
    private static String obtenerDiaSemana(Date d)
    {
    	return new String[]{"Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"}[d.getDay()];
    }
    
    /**
     * Whitespace-only strings count as empty too.
     */
    private static boolean isNull(String s)
    {
    	return s == null || s.trim().length() == 0;
    }
    
    /**
     * Shows the beach photo in a full-screen dialog: the dialog and its spinner appear in
     * onPreExecute, the image is downloaded on the worker thread, and onPostExecute puts it into
     * the zoomable TouchImageView and hides the spinner.
     */
    private class DownloadImageDialogTask extends AsyncTask<String, Void, Bitmap> {

    	/**
    	 * Built when the task object is created, which happens in the photo's click handler on the
    	 * main thread.
    	 */
    	private Dialog dialog = new Dialog(cxt, R.style.CustomActionBarTheme);

    	/**
    	 * The action bar window feature must be requested before setContentView; the bar is
    	 * fetched after show().
    	 */
    	protected void onPreExecute() {
            dialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);
            dialog.setContentView(R.layout.dialog_image);
            dialog.show();
            ActionBar actionBar = dialog.getActionBar();
            actionBar.setTitle("Imágen de "+nombrePlaya);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            //get the view_a_home_id
            View homeBtn = dialog.findViewById(android.R.id.home);
             
            // Navigate up when home button is clicked
            
            	ViewParent  homeBtnContainer = homeBtn.getParent();
                // The click listener goes on the home button's grandparent, so tapping the up area
                // dismisses the dialog.
                ViewGroup containerParent = (ViewGroup)homeBtnContainer.getParent();                
                containerParent.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                         dialog.dismiss();
                     }
                 });
           
    	}
        
        /**
         * A failed download passes null, which leaves the image view empty while the spinner is
         * still hidden.
         */
        protected void onPostExecute(Bitmap result) {
            TouchImageView imageView = (TouchImageView) dialog.findViewById(R.id.imageView2);
            imageView.setImageBitmap(result);
            ProgressBar circle = (ProgressBar) dialog.findViewById(R.id.prg_dimage_total);
            if(circle!=null)
            circle.setVisibility(View.GONE);
        }
       
		@Override
		protected Bitmap doInBackground(String... urls) {
			// The varargs are ignored; the address comes from the image_url field set in
			// onViewCreated.
			return loadImageFromNetwork(image_url);
		}

    }
    
    /**
     * Opens a dialog window with webview loaded with an URL received 
     * and sets title according to the content
     * @param mode
     */
    @SuppressLint("SetJavaScriptEnabled") 
    private void openUrlDialog(String mode) {
    	// Opens a full-screen dialog with a JavaScript-enabled, zoomable WebView: mode "windg"
    	// loads the page for windguruId, mode "macswd" the page for magicseaweedUrl, and any other
    	// mode loads an empty address with a bare " - " title.
    	final Dialog dialog = new Dialog(cxt, R.style.CustomActionBarTheme);
        dialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        dialog.setContentView(R.layout.dialog_url);

        final WebView web = (WebView) dialog.findViewById(R.id.webView1);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        // Rewrites the stored path in place, so the change also lasts for later calls.
        magicseaweedUrl = magicseaweedUrl.replace("Guide", "Report");
        String title = "";
        String url = ""; 
        String modes = ""; 
        if(mode == "windg"){
        	title = windguruName;
            url = "https://www.windguru.cz/"+windguruId;
            modes = "Windguru";
        } else if (mode == "macswd"){ 
        	title = magicseaweedName;
        	url = "http://es.magicseaweed.com/"+magicseaweedUrl;
            modes = "Magicseaweed";
        }
        web.loadUrl(url);
 
        WebViewClient yourWebClient = new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link inside this WebView instead of handing it to
				// another app.
				return false;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {   
				// Runs after each finished page, so the spinner disappears after the first load.
				ProgressBar circle = (ProgressBar) dialog.findViewById(R.id.prg_web_total);
	            circle.setVisibility(View.GONE);
			}};
			
	    web.setWebViewClient(yourWebClient);
	    // The action bar is set up after show(), the same order the image dialog uses.
	    dialog.show();
	    ActionBar actionBar = dialog.getActionBar();     
        actionBar.setTitle(modes+" - "+title);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        //get the view_a_home_id
        View homeBtn = dialog.findViewById(android.R.id.home);
         
        // Navigate up when home button is clicked
        
        	ViewParent  homeBtnContainer = homeBtn.getParent();
            // As in the image dialog, taps on the up area's container dismiss the dialog.
            ViewGroup containerParent = (ViewGroup)homeBtnContainer.getParent();                
            containerParent.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     dialog.dismiss();
                 }
             });
    }
     
     /**
      * Attached to the first button of the third page in instantiateItem.
      */
     private View.OnClickListener img_windg = new View.OnClickListener() {
		public void onClick(View v) {
			openUrlDialog("windg");
		}
	};

	/**
	 * Attached to the second button of the third page.
	 */
	private View.OnClickListener img_macswd = new View.OnClickListener() {
		public void onClick(View v) {
			openUrlDialog("macswd");
		}
	};
    
	/**
	 * XORs each 16-bit char with xorChar, so applying it twice with the same value restores the
	 * input; 'A' (65) with 1 gives '@' (64).
	 */
	static String stringTransform(String original, int xorChar) {
    	char[] arr = original.toCharArray(); 
    	for (int j = 0; j < arr.length; ++j) 
    	{ 	
    		arr[j]= (char)(arr[j] ^ xorChar); 
    	} 
    	return String.valueOf(arr);
    }
    
    /**
     * Builds the billing helper with a key passed through stringTransform and starts asynchronous
     * setup; on success the inventory is queried and mGotInventoryListener decides about ads,
     * while a failed setup returns early and leaves the ad frame untouched.
     */
    private void getPurchases(){
    	String base64EncodedPublicKey = stringTransform("",432);
		mHelper = new IabHelper(cxt, base64EncodedPublicKey);
		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d("TAG", "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("TAG", "Setup finished.");

				if (!result.isSuccess()) {
					// there was a problem
					Log.d("TAG", "Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d("TAG", "Setup successful. Querying inventory.");
				// The listener checks mHelper for null before acting on the result.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
    }
    
    /**
     * Creates a banner-size AdView and, only when the ad frame exists, shows the frame, adds the
     * banner to ly_ad and requests an ad.
     */
    private void setAdView(){
    	View v = getView().findViewById(R.id.ly_ad);
		AdView adView = new AdView(cxt);
        adView.setAdUnitId("");
        adView.setAdSize(AdSize.BANNER);
        FrameLayout fl_ad = (FrameLayout) getView().findViewById(R.id.fl_ad);
        if(fl_ad!=null)
        {
	        fl_ad.setVisibility(View.VISIBLE);
	        // v is already the ly_ad view, and findViewById matches its own id first, so this
	        // returns v itself.
	        LinearLayout adLinLay= (LinearLayout) v.findViewById(R.id.ly_ad);
	        adLinLay.addView(adView);                
	        AdRequest adRequest = new AdRequest.Builder()
	        .build(); 
	        adView.loadAd(adRequest);
        }
    }
}
