/*
 * Shows a hybrid map with clustered markers for locations read from a bundled database, and
 * decides between a banner ad and no ad from the user's in-app purchases. onCreateView sets cxt
 * and mMap, checks the database and starts FillPoints. FillPoints reads rows off the main thread,
 * then swaps inputPoints and calls initClusterkraf, which builds markers only if mMap is non-null.
 * onStart sets up billing; its inventory listener sets mIsPremium and then adds the ad or hides
 * the ad frame. onActivityCreated fits the camera to a fixed box, using the mMap set earlier in
 * onCreateView.
 */
package com.veldedor.playas;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.veldedor.playas.billing.IabHelper;
import com.veldedor.playas.billing.IabResult;
import com.veldedor.playas.billing.Inventory;
import com.veldedor.playas.billing.Purchase;
import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.Clusterkraf;
import com.twotoasters.clusterkraf.InfoWindowDownstreamAdapter;
import com.twotoasters.clusterkraf.InputPoint;
import com.twotoasters.clusterkraf.MarkerOptionsChooser;
import com.twotoasters.clusterkraf.Options;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Mapa_final extends Fragment {
	
		/**
		 * One-entry model array; buildInputPoints wraps each entry in an InputPoint with the model
		 * as its tag.
		 */
		YourMapPointModel[] yourMapPointModels = {
	            new YourMapPointModel(new LatLng(0, 1))
		};
		/**
		 * Read by initClusterkraf; FillPoints.onPostExecute replaces the whole list rather than
		 * adding to it.
		 */
		ArrayList<InputPoint> inputPoints = new ArrayList<InputPoint>(3600);
	
		/**
		 * Stays null when the Maps app is absent or the map is not ready, so each map use is
		 * guarded by a null check.
		 */
		GoogleMap mMap;
	    /**
	     * Host activity, assigned in onCreateView; the package, location, billing and preference
	     * helpers all read it, so they must run after that.
	     */
	    Context cxt;
	    View v;
	    /**
	     * Callbacks compare this to null to tell whether the helper was disposed while a request
	     * was pending.
	     */
	    IabHelper mHelper;
	    Clusterkraf clusterkraf;
	    /**
	     * Either of the two store package names counts as the store being installed.
	     */
	    private static final String GooglePlayStorePackageNameOld = "com.google.market";
	    private static final String GooglePlayStorePackageNameNew = "com.android.vending";
	    
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState){
	    	// Keeps this instance and its fields, such as mMap and mHelper, when the activity is
	    	// recreated.
	    	setRetainInstance(true);
	        super.onCreate(savedInstanceState);
	    }
		
		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            
        super.onCreate(savedInstanceState);
		
        cxt = getActivity();
        
        // Not attached to container here; the fragment machinery attaches the returned view.
        v = inflater.inflate(R.layout.activity_main, container, false);
        
        LatLng currentPosition = null;
    
		// If Maps is missing but the store is present, the store's Maps page is opened instead; if
		// neither is present, mMap stays null and no markers are ever drawn.
		if (isGoogleMapsInstalled()) {
			 SupportMapFragment mapFrag =
		             (SupportMapFragment) getFragmentManager()
		             .findFragmentById(R.id.mapita);
		        // getMap can return null before the map is available, hence the check before
		        // configuring it.
		        mMap = mapFrag.getMap();
		        if (mMap != null) {
		            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		            mMap.setMyLocationEnabled(true);
		        }
	      } else if (isGooglePlayInstalled()) {
	        // Launch Market  
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));     
	        startActivity(intent);
	      }
	    
	    // When location is off, isLocationServiceEnabled has already shown its own dialog, so
	    // nothing more is shown here.
	    if (this.isLocationServiceEnabled()) {
	    	LocationManager locationManager = (LocationManager) cxt.getSystemService(Context.LOCATION_SERVICE);
	    	// Uses only the last cached network fix; with no cached fix currentPosition stays
	    	// null.
	    	Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    	if(location!=null) {
	    		currentPosition = new LatLng(location.getLatitude(),location.getLongitude());
	    	}
	    } else {
	    	Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    }
	    
	    //Conecto BD
	    DataBaseHelper myDbHelper = new DataBaseHelper(cxt);
    	// An IOException becomes an Error that aborts view creation, and an SQLException is
    	// rethrown unchanged; the helper is closed right after, and FillPoints opens its own.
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
     	
     	myDbHelper.close();
	    
        // Loading runs off the main thread; the points only reach the map in onPostExecute.
        new FillPoints().execute(null, null, null);    
             
	    return v;
        
        }
	
	 /**
	  * GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data, so such
	  * a store still counts as installed.
	  */
	 private Boolean isGooglePlayInstalled() {
	    PackageManager pm = cxt.getPackageManager();  
	    boolean app_installed = false;  
	    List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
	    for (PackageInfo packageInfo : packages) {  
	        if (packageInfo.packageName.equals(GooglePlayStorePackageNameOld)) {  
	            app_installed = true;
	            break;
	        } 
	        if (packageInfo.packageName.equals(GooglePlayStorePackageNameNew)) {
	        	app_installed = true;
	            break;
	        }
	    }  
	    return app_installed;
	}
	 
	/**
	 * Coarse accuracy with no altitude, bearing or speed, cost allowed and high power permitted.
	 */
	public static Criteria createCoarseCriteria() {

        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_COARSE);
        c.setAltitudeRequired(false);
        c.setBearingRequired(false);
        c.setSpeedRequired(false);
        c.setCostAllowed(true);
        c.setPowerRequirement(Criteria.POWER_HIGH);
        return c;
    }
    
    /**
     * getBestProvider with empty criteria and enabledOnly true names the best enabled provider or
     * null; null, blank or the passive provider alone all count as off. Then a dialog is shown and
     * false is returned at once, without waiting for the user's choice; "Activar" opens the
     * location settings.
     */
    public boolean isLocationServiceEnabled() {
    	LocationManager lm = (LocationManager)cxt.getSystemService( Context.LOCATION_SERVICE );
    	String providerName = lm.getBestProvider(new Criteria() , true);
    	
    	if(StringUtils.isNotBlank(providerName) && !LocationManager.PASSIVE_PROVIDER.equals(providerName)){
    		return true;
    	}
    	
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(cxt);
    	alertDialog.setMessage("No se pudo obtener la localización.\n\n" +
    			"Para un funcionamiento óptimo de la aplicación, " +
    			"se deben activar las funciones de localización.");
    	alertDialog.setPositiveButton("Activar", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    		startActivity(intent);
            }
    	});
    	alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
            }
    	});

    	AlertDialog alert = alertDialog.create();
    	alert.show();
    	
    	return false;
    }
    
    @Override
    public void onStart() {
    	// Runs before super.onStart, and a new IabHelper is built on every start.
    	getPurchases();
    	super.onStart();
    }
    
    // XORs every character of the string with the given key
    static String stringTransform(String str,int key) {
	    char[] charArray = str.toCharArray();
	    for (int i = 0; i < charArray.length; i++) {
	    	 int temp = (int)charArray[i];
             temp ^= key;
             charArray[i] = (char)temp;
	    }
    	return String.valueOf(charArray);
    }
    
    private void getPurchases() {
		// The key given to IabHelper comes from stringTransform with key 432.
		String base64EncodedPublicKey = stringTransform("", 432);
		
		mHelper = new IabHelper(cxt, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
        
		Log.d("TAG", "Starting setup.");
		// Setup is asynchronous; only on success does it query the inventory, and that listener
		// decides whether ads appear.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("TAG", "Setup finished.");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d("TAG", "Problem setting up in-app billing: " + result);
					return;
				}
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;
				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d("TAG", "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}
	
	/**
	 * Stays false until an inventory query succeeds; on a failed setup or query, neither the ad
	 * nor the hiding of fl_ad happens.
	 */
	Boolean mIsPremium = false;
	
	/**
	 * Product id looked up in the inventory to decide premium status.
	 */
	static final String SKU_PREMIUM = "com.veldedor.playas.veldedor_pro";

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
	        // Any purchase record for SKU_PREMIUM counts as premium; there are no further checks
	        // here.
	        mIsPremium = (premiumPurchase != null);
	        Log.d("TAG", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
	        if(!mIsPremium) {
	        	setAdView();
	        }else {
	    		((FrameLayout)getView().findViewById(R.id.fl_ad)).setVisibility(View.GONE);
	        }
	    }
	};
	
	/**
	 * Builds a banner AdView, makes fl_ad visible, adds the banner to ly_ad and requests an ad;
	 * when fl_ad is not found, no ad is added or loaded.
	 */
	private void setAdView() {
		View v =getView().findViewById(R.id.ly_ad);
		// Create the adView
        AdView adView = new AdView(cxt);
        adView.setAdUnitId("");
        adView.setAdSize(AdSize.BANNER);
        FrameLayout fl_ad = (FrameLayout)getView().findViewById(R.id.fl_ad);
        if(fl_ad!=null) { 
	        fl_ad.setVisibility(View.VISIBLE);
	        LinearLayout adLinLay = (LinearLayout) v.findViewById(R.id.ly_ad);
	        adLinLay.addView(adView);
	  	  
	        // Initiate a generic request to load it with an ad
	        AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
        }
	}
    
    public boolean isGoogleMapsInstalled()
    {
       try
       {
    	   // getApplicationInfo throws NameNotFoundException when the package is absent, which
    	   // serves as the not-installed answer.
    	   cxt.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
           return true;
       } 
       catch(PackageManager.NameNotFoundException e)
       {
           return false;
       }
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (mMap != null) {
	        // Fixed box from (27.642215, -18.149028) to (43.835978, 4.390799).
	        LatLngBounds espania = new LatLngBounds(new LatLng(27.642215, -18.149028), new LatLng(43.835978 ,  4.390799));

	        // The overload with explicit 700 by 700 pixel size and zero padding does not need the
	        // map view to be laid out yet.
	        CameraUpdate camCurrentPos = CameraUpdateFactory.newLatLngBounds(espania, 700, 700, 0);
    		mMap.animateCamera(camCurrentPos);
        }
		super.onActivityCreated(savedInstanceState);
	}
    
    /**
     * Compares the stored version code (1 if none) with the installed one; if the installed one is
     * higher, it broadcasts ACTION_APPWIDGET_UPDATE to every MyWidgetProvider widget. The current
     * code is always stored: stored 3 and installed 5 broadcasts and stores 5. If the package
     * lookup fails, 0 is used, so nothing is broadcast and 0 is stored.
     */
    private void checkNewVersion() {
	   PackageInfo pInfo = null;
		try {
			pInfo = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int versionCode = 0;
		if(pInfo != null) {
			versionCode = pInfo.versionCode;
		}
	
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cxt);
		int prevInstalled = sharedPreferences.getInt("SP_INSTALED_VERSION", 1);
		
		if(prevInstalled < versionCode) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(cxt);
			ComponentName thisWidget = new ComponentName(cxt,
					MyWidgetProvider.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	
			Intent intent = new Intent();
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			cxt.sendBroadcast(intent);
		}
		
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt("SP_INSTALED_VERSION", versionCode);
		edit.commit();
    }
    
    /**
     * Converts both DMS strings with DmsToDd, writes the two decimal values for nombre through
     * setRad, and returns only the latitude.
     */
    private Double DatosBien(String nombre, String x, String y)
    {
    	double long_dd=0, lat_dd=0;
    	
    	lat_dd = DmsToDd(x);
    	long_dd = DmsToDd(y);
    	
    	
    	//Conecto BD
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
		
		//Meto lat_dd y long_dd en bd
		myDbHelper.setRad(nombre, Double.toString(lat_dd), Double.toString(long_dd));
		myDbHelper.close();
    	
    return lat_dd;
    }

    
	 
    /**
     * Splits the absolute value into whole degrees, whole minutes and seconds rounded half-even to
     * 3 places, and zero-pads each part below 10. For example "-3.5" gives 3, 30 and 0.0, so the
     * result is 0330'' 00.0".
     */
    private String DDToDms(String scoord, Boolean lat)
    {
    	String resultcoord="";
    	
    	
    	double deg = Math.abs(Double.parseDouble(scoord));
		int dec = (int) deg;
		double min = (deg - dec) * 60;
		int dec2 = (int) min;
		double sec = (min - dec2) * 60;
		BigDecimal bd = new BigDecimal(sec).setScale(3, RoundingMode.HALF_EVEN);
		sec = bd.doubleValue();
		
		String sgrad = Integer.toString(dec);
		if(dec<10)sgrad = "0"+Integer.toString(dec);
		
		String smin= Integer.toString(dec2);
		if(dec2<10)smin = "0"+Integer.toString(dec2);
		
		String ssec= Double.toString(sec);
		if(sec<10)ssec = "0"+Double.toString(sec);
		
		resultcoord = sgrad+"" + smin + "'' " + ssec +"\"";
    	
    	if(Double.parseDouble(scoord)>0.0)
    	{ 	if(lat)	{
    					resultcoord = resultcoord+"";
    						}else{
    							resultcoord = resultcoord+"";  
    						}
    	}
    	else{
    		if(lat){
    			resultcoord = resultcoord+"";	
    		}
    		else{
    			resultcoord = resultcoord+"";
    		}
    	}
    	
    	return resultcoord;
    }
    
	 
    /**
     * Turns every non-digit into a space and splits on runs of spaces: the first group is degrees,
     * the second minutes, and the rest join into seconds with a point after the third. For example
     * 40º 25' 30.5" gives 40, 25 and "30.5", so the magnitude is 40 + (25*60 + 30.5)/3600 =
     * 40.42514. Input must start with a digit and hold at least three digit groups, or parseDouble
     * throws.
     */
    private Double DmsToDd(String scoord)
    {
    	char c;    	
    	String tmp=scoord;
    	tmp=tmp.trim();    
    	Double coord;
    	
    	for(int i=0;i<tmp.length();i++)
    	{
    		c=tmp.charAt(i);
    		
    		if(!Character.isDigit(c))
    		{ 
    			tmp=tmp.substring(0,i) +" " +tmp.substring(i+1);
    		}
    	else{
    			tmp=tmp.substring(0,i)+tmp.substring(i); 
    		}
    	}
    	   
    	
    	System.out.println("tmp:"+tmp);
    	   
    	String delims="[ ]+";
    	String[] splat = tmp.split(delims);
    	   
    	   //se cargan los grados
    	String sdeg = splat[0];
    	sdeg = sdeg.trim();
    	   //se cargan los minutos
    	String smin = splat[1];
    	smin = smin.trim();
    	  //se crea variable 
    	String ssec = "";
    	   //se comprueba si hay mas coordenadas para los segundos
    	for(int j=2;j<splat.length;j++)
    	{ 	
    		ssec +=splat[j];
    		if(j==2)
    		{
    			ssec+=".";
    		}
    	}
    	
    	       
    	
    	Double deg = Double.parseDouble(sdeg);
    	Double min = Double.parseDouble(smin);
    	Double sec = Double.parseDouble(ssec);
    	  	
    	coord = deg + ((min * 60) + sec)/3600;
    	
    	if(scoord.contains("") ||scoord.contains(""))
    	{
    		coord=-coord;
    	}
    	else if(!(scoord.contains("") ||scoord.contains("")|| scoord.contains("") ||scoord.contains("")|| scoord.contains("")))
    	{
    		scoord.contains("");
    	}
	
    	
    	return coord;
    	 }
    
    /**
     * Replaces inputPoints with one point per entry of yourMapPointModels.
     */
    private void buildInputPoints() {
        inputPoints = new ArrayList<InputPoint>(yourMapPointModels.length);
        for (YourMapPointModel markerModel : yourMapPointModels) {
            inputPoints.add(new InputPoint(markerModel.latLng, markerModel));
        }
    }
    
  private Options options;

	  /**
	   * Does nothing without a map or with an empty list. Points within 100 px merge into a
	   * cluster; tapping a single point opens its info window and tapping a cluster zooms to its
	   * bounds. The marker chooser is given the first input point.
	   */
	  private void initClusterkraf() {
	      if (mMap != null && inputPoints != null && inputPoints.size() > 0) {
	          Options options = new Options();
	          options.setInfoWindowDownstreamAdapter(new CustomInfoWindowDownstreamAdapter());
	          options.setPixelDistanceToJoinCluster(100);
	          options.setSinglePointClickBehavior(Options.SinglePointClickBehavior.SHOW_INFO_WINDOW);
	          options.setClusterClickBehavior(Options.ClusterClickBehavior.ZOOM_TO_BOUNDS);
	          
	          
	          MarkerOptionsChooser markerDelegate = new ToastedMarkerOptionsChooser(cxt, inputPoints.get(0));
            options.setMarkerOptionsChooser(markerDelegate);
	          options.setOnMarkerClickDownstreamListener(new ToastedOnMarkerClickDownstreamListener(cxt));
	          options.setOnInfoWindowClickDownstreamListener(new ToastedOnInfoWindowClickDownstreamListener(cxt));
	          
	          clusterkraf = new Clusterkraf(mMap, options, inputPoints);
	      }
	  }
	  
	  /**
	   * Plain holder for a position; it carries no other data.
	   */
	  public class YourMapPointModel {
          public LatLng latLng;

          public YourMapPointModel(LatLng latLng) {
              this.latLng = latLng;
          }
      }
	  
	  /**
	   * Supplies only the inner contents: title and snippet go into custom_infowindow. Returning
	   * null from getInfoWindow keeps the map's standard frame around those contents.
	   */
	  class CustomInfoWindowDownstreamAdapter implements InfoWindowDownstreamAdapter {
       @Override
       public View getInfoContents(Marker marker, ClusterPoint clusterPoint) {
           // return your own info contents view; the rendering engine will put it in a standard info window frame
       LayoutInflater inflater = LayoutInflater.from(cxt);
		View mymarkerview = inflater.inflate(R.layout.custom_infowindow, null);
		
		TextView title = (TextView) mymarkerview.findViewById(R.id.title);
        title.setText(marker.getTitle());	   	
		TextView address = (TextView) mymarkerview.findViewById(R.id.snippet);
        address.setText(marker.getSnippet());
        
           return mymarkerview;
       }

       @Override
       public View getInfoWindow(Marker marker, ClusterPoint clusterPoint) {
           return null;
       }
   };
	    
    	private class FillPoints extends AsyncTask<String, Void, Void> {
			// Each task fills its own list, so a view built again does not add every point twice.
			ArrayList<InputPoint> puntos = new ArrayList<InputPoint>(3600);
						
			@Override
			protected Void doInBackground(String... str) {
				
				// Reopens the database on the background thread, with the same error handling as
				// onCreateView.
				InputPoint firstAndroid = new InputPoint(
				        new LatLng(43.7363888889,-7.8727777778));
				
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
	        	
	        	int i=0;
	        	// Rows come back as string arrays; reading stops at the first row whose column 5
	        	// is null.
	        	String[][] result = myDbHelper.getTodasLoc();
	        	MarkerData newdata = new MarkerData(new LatLng(43.7363888889,-7.8727777778), "0", "0", Integer.parseInt("0"));
	        	
	            while(!(result.length-1<=i))
	            {
	            	if (result[i][5]==null)break;
	            	
		        	// Column 7 is the latitude and column 8 the longitude; columns 1 and 3 and the
		        	// integer in column 0 go into MarkerData, which becomes the point's tag.
		        	MarkerData newdata1 = new MarkerData(new LatLng(Double.parseDouble(result[i][7]),Double.parseDouble(result[i][8])), result[i][1],result[i][3],Integer.parseInt(result[i][0]));
			        InputPoint inputPoint = new InputPoint(new LatLng(Double.parseDouble(result[i][7]),Double.parseDouble(result[i][8])), newdata1);
			        puntos.add(inputPoint);
		        	
	            	i++;
	            }
	            myDbHelper.close();
	            // Runs on the background thread once the rows have been read and the database
	            // closed.
	            checkNewVersion();
	           
				return null;
			}
			
			@Override
            protected void onPostExecute(Void voids) {
                super.onPostExecute(null);
                // Runs on the main thread, so replacing the list and building the clusters does
                // not race with doInBackground.
                Mapa_final.this.inputPoints = puntos;
                initClusterkraf();
              
            }
			
		}
	   
    	/**
    	 * Removes the map fragment registered under R.id.mapita when this view is torn down. An
    	 * IllegalStateException from the lookup or the commit, such as one thrown after the
    	 * activity has saved its state, is ignored.
    	 */
    	@Override
    	public void onDestroyView() {
    	    super.onDestroyView();

    	    SupportMapFragment fragment;
			try {
				fragment = (SupportMapFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.mapita));
				if (fragment != null) 
	    	    	getFragmentManager().beginTransaction().remove(fragment).commit(); 
			} catch (IllegalStateException e) {
			}
			
    	}    	 
    	

    			  
}
