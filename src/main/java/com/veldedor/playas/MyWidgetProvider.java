/*
 * Drives a home-screen widget that shows weather, sea state and tide times for the beach saved for
 * each widget instance. onUpdate marks every instance busy and wires its click targets. For
 * instances with a saved beach id, it starts four AsyncTasks on the thread pool that share one
 * RemoteViews object. Each task looks up the beach row through DataBaseHelper, fetches and parses
 * a remote feed in the background, writes its own fields into the shared views and pushes them to
 * AppWidgetManager. The shared runningTasks counter is raised in every doInBackground and lowered
 * in every onPostExecute, and it decides when the busy indicator is swapped back for the refresh
 * button on all instances.
 */
package com.veldedor.playas;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.w3c.dom.Document;

public class MyWidgetProvider extends AppWidgetProvider {
    
    
	private static final String ACTION_CLICK = "ACTION_CLICK";
	int[] appWidgetIds = null;
	/**
	 * Context stored in onUpdate and read by every task and by the preference helpers they call;
	 * the tasks rely on onUpdate having set it before they start.
	 */
	Context cxt;
	/**
	 * Count of forecast tasks started but not yet finished, shared by all four task types across
	 * all widget instances; the task that brings it back to zero restores the refresh button on
	 * every widget.
	 */
	int runningTasks=0;
	
	/**
	 * Only defers to AppWidgetProvider, which routes the update and delete broadcasts to onUpdate
	 * and onDeleted below.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		super.onReceive(context, intent);
	}
	

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		
	    // Records the deletion under the key <id>_deleted; only the first id of the array is
	    // written, even when several instances are removed at once.
	    saveStringInSP("" + appWidgetIds[0] + "_deleted", "true", context);
	    
	    String d = getStringFromSP("" + appWidgetIds[0] + "_deleted", context);
	    
	    if (d.equals("9999999"))
	    {
	    	
	    } else
	    {
	    	
	    }
	    
	    super.onDeleted(context, appWidgetIds);
	}
	

	
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Must be stored before the tasks below are created, because they read cxt instead of
        // receiving a context.
        cxt=context;
        ComponentName thisWidget = new ComponentName(context, MyWidgetProvider.class);
    	DataBaseHelper myDbHelper = new DataBaseHelper(cxt);
     
        try {
     
        	// Opening and closing the database once here lets an SQLException escape onUpdate
        	// before any widget is touched; each task later opens its own helper.
        	myDbHelper.openDataBase();
     
        }catch(SQLException sqle){
     
        	throw sqle;
     
        }
        myDbHelper.close();
        
        // Iterates every instance of this provider, not only the ids passed in, so one refresh
        // redraws all widgets.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        
        for (int widgetId : allWidgetIds) {
        
	        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
 
            // Register an onClickListener
            Intent intent = new Intent(context, MyWidgetProvider.class);
            // Tapping the refresh image re-broadcasts an update for the ids this call received,
            // which comes back into onUpdate through onReceive.
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.img_wid_update, pendingIntent);
            // The refresh image stays hidden and the progress view shown until runningTasks falls
            // back to zero in some task's onPostExecute.
            remoteViews.setViewVisibility(R.id.img_wid_update,View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.prg_wid_update,View.VISIBLE );
            
            // Pushed now so the busy state shows at once; the click targets added below only reach
            // the widget when a task pushes these same views again.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
            
        
	        
	        // getStringFromSP returns 9999999 for a missing key, so a widget with no beach saved
	        // keeps the busy state and starts no tasks.
	        if (!getStringFromSP("" + widgetId + "_id", context).equals("9999999"))
	        {
        
		        int idbeach = Integer.parseInt(getStringFromSP("" + widgetId + "_id", context));
		        
		        Intent intent21=	FlipperActivity.createLaunchFragmentIntent(cxt, idbeach);
		        intent21.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		        // A unique action and a data URI make this intent differ under Intent.filterEquals
		        // from the one built for any other widget; with request code 0 and equal intents,
		        // PendingIntent.getActivity would return the earlier PendingIntent and every
		        // widget would open the same beach.
		        intent21.setAction(Long.toString(System.currentTimeMillis()));
		        intent21.setData(Uri.parse(intent21.toUri(Intent.URI_INTENT_SCHEME)));
				
		        PendingIntent pendIntent=PendingIntent.getActivity(cxt, 0,intent21 , 0);
		        
		        
		        
		        remoteViews.setOnClickPendingIntent(R.id.rl_tiempo, pendIntent);
		        
		        remoteViews.setOnClickPendingIntent(R.id.ly_wid_tiempo, pendIntent);
	        
	        //ASYNC TASKS ENABLE
	        

		        new YahooForecastTask(remoteViews,widgetId,appWidgetManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, widgetId, null, null);
		        
		        
		   
		        
		        new PlAemetForecastTask(remoteViews,widgetId,appWidgetManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null,null,null);
	        
	        
		        new GetCurrentTideTask(remoteViews,widgetId,appWidgetManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null,null,null);
	        
	        
	        	new AemetForecastTask(remoteViews,widgetId,appWidgetManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null,null,null);
	        	
	        	
	        }
	        	        
        }
        
    }
    
  
        
    
    /**
     * Fetches the current weather for the widget's beach from an XML forecast query and shows the
     * title, temperature, sky text, icon and a last-updated line.
     */
    private class YahooForecastTask extends AsyncTask<Integer, Integer, Document> {

        private RemoteViews views;
        private AppWidgetManager WidgetManager;
        private int WidgetID;
        public YahooForecastTask(RemoteViews views, int appWidgetID, AppWidgetManager appWidgetManager) {
            super();
            this.views = views;
            this.WidgetID = appWidgetID;
            this.WidgetManager=appWidgetManager;
        }
 
      
        
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs those two calls in that
         * order, so the fields are filled before the UI step.
         */
        String yahooName=null;
        String beachName=null;
        
        @Override
        protected Document doInBackground(Integer... params) {

        	runningTasks++;
        	
			// Only the first task to start marks the views busy again; the change becomes visible
			// at the next push of these views.
			if (runningTasks==1)
			{
				views.setViewVisibility(R.id.img_wid_update,View.INVISIBLE);
				views.setViewVisibility(R.id.prg_wid_update,View.VISIBLE );
			}

        	

	        String beachId = getStringFromSP("" + WidgetID + "_id", cxt);
	        DataBaseHelper myDbHelper = new DataBaseHelper(cxt);
	     
	        try {
	     
	        	myDbHelper.openDataBase();
	     
	        }catch(SQLException sqle){
	     
	        	throw sqle;
	     
	        }
	        
	        // The beach row is a String array indexed by column; column 82 keys both the name
	        // lookup and the forecast query, and column 6 is the title shown.
	        String[] data = myDbHelper.getDataById(Integer.parseInt(beachId));
	        yahooName=myDbHelper.getYahooName(data[82]);
	        // Strips the suffix ", ES" from the looked-up name before it goes into the info line.
	        yahooName=yahooName.replace(", ES", "");
	        myDbHelper.close();
	        beachName=data[6];
	        String url1="";
	        
	        // Requests Celsius units (u='C') and XML output; the column value is concatenated as
	        // it is, without URL encoding.
	        url1="https://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%3D"+data[82]+"%20and%20u%20=%20%27C%27&format=xml";
			InputStream xml;
			
		    Document doc = null;
		    URLConnection conexion=null;
			// Any failure while connecting, reading or parsing leaves doc null, and that null is
			// passed on to onPostExecute.
			try {
				URL url_=new URL(url1);
				conexion = url_.openConnection();
				conexion.connect();
				xml = new BufferedInputStream(url_.openStream());
		   	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		   	    // Entity expansion, external entities and external DTD loading are switched off
		   	    // before parsing; a ParserConfigurationException from an unsupported feature is
		   	    // swallowed so that the builder is still created.
		   	    dbf.setExpandEntityReferences(false);
		   	    try {
		   	    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		   	    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		   	    	dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		   	    } catch (ParserConfigurationException e2) {
		   	    }
		   	    DocumentBuilder db = dbf.newDocumentBuilder();
		   	    doc = db.parse(xml);
		   	    xml.close();
			}
			catch(Exception e)
			{
			}
	
            return doc;
        }
 
       
		@Override
        protected void onPostExecute(Document result) {
            

            
            GetCurrentWeatherYah yw = new GetCurrentWeatherYah();
			// GetCurrentWeatherYah turns the document into a table whose row 0 holds the current
			// conditions; a null table leaves the text fields as they were, but the views are
			// still pushed and the counter is still lowered.
			String[][] array = yw.getData(result);


			 if (array!= null)
			{
				 
			 
		views.setTextViewText(R.id.txt_wid_tit, beachName);
		// Columns 4 and 15 of row 0 feed the temperature, with a degree sign added, and the sky
		// text, with the day and night suffixes removed.
		views.setTextViewText(R.id.txt_wid_temp,array[0][4]+"º");
		views.setTextViewText(R.id.txt_wid_cielo,array[0][15].replace(" (día)", "").replace(" (noche)", ""));
		
		 
		 
	

				
		String actua="";
	            
	            // Zone abbreviations are cut from the timestamp because the pattern below has no
	            // zone field; the rest is parsed in US locale with a 12-hour clock and an AM/PM
	            // marker.
	            array[0][2]=array[0][2].replace("CEST", "");
	            array[0][2]=array[0][2].replace("CET", "");
	            DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a", Locale.US);
	            
	            Date d = null;
				try {
					d = df.parse(array[0][2]);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// The info line defaults to day-month-year plus time. It is shortened to just the
				// time when isToday matches, or to Ayer plus the time when isYesterday matches,
				// and an unparsable timestamp shows ... instead.
				if (d != null)
				{
					actua="@ "+yahooName +" / Actualizado :"+ new SimpleDateFormat("dd-MM-yy HH:mm").format(d);
					if (isToday(d))
					{
						actua="@ "+yahooName +" / Actualizado a las "+ new SimpleDateFormat("HH:mm").format(d);
					} else if (isYesterday(d))
					{
						actua="@ "+yahooName +" / Actualizado Ayer a las "+ new SimpleDateFormat("HH:mm").format(d);
					}
					
				} else
				{
					actua="...";
				}

				views.setTextViewText(R.id.txt_wid_info,actua);
				// Column 3 of row 0 is parsed as an integer condition code and mapped to a
				// drawable by getIcoCielo; non-numeric text throws NumberFormatException here.
				views.setImageViewResource(R.id.img_wid_sol, yw.getIcoCielo(Integer.parseInt(array[0][3])));

			}
			
			WidgetManager.updateAppWidget(WidgetID, views);
			
			// Lowered after this task's push; when it reaches zero no other task is pending, so
			// the busy indicator is cleared on every instance.
			runningTasks--;
			
			ComponentName thisWidget = new ComponentName(cxt, MyWidgetProvider.class);

	        int[] allWidgetIds2 = WidgetManager.getAppWidgetIds(thisWidget);
	        
			if (runningTasks==0)
			{
				
				for (int widgetId : allWidgetIds2) {
					
		        RemoteViews remoteViews = new RemoteViews(cxt.getPackageName(), R.layout.widget_layout);
		 
		            
		             
		        remoteViews.setViewVisibility(R.id.img_wid_update,View.VISIBLE );
	            remoteViews.setViewVisibility(R.id.prg_wid_update,View.GONE );
		            
		            // partiallyUpdateAppWidget merges only these visibility changes into the
		            // existing widget, so text and images pushed earlier stay in place.
		            WidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
				}
			}

            super.onPostExecute(result);
        }
    }
    
    
    /**
     * Splits the favorites preference on # and copies the entries that are neither xxx nor empty
     * to the front of an array of the same length, leaving the tail null; a#xxx#b gives a, b,
     * null. A missing preference yields the sentinel 9999999 as a single favorite.
     */
    private String[] getFavorites(Context context)
    {
    	String stringFavs= getStringFromSP("favorites", context);
    	
    	
    	String[] arrayFavorites = stringFavs.split("#");
    	String[] resultado = new String[arrayFavorites.length];
    	int count = 0;
    	for (int x=0; x<arrayFavorites.length; x++)
    	{
        	
    		if (!arrayFavorites[x].equals("xxx") && !arrayFavorites[x].equals(null) && arrayFavorites != null && !arrayFavorites[x].isEmpty()) {
        		resultado [count] = arrayFavorites[x];
        		count++;
        	}
    		
    	}
    	
    	return resultado;
    	
    }
    
  
	/**
	 * Fetches the tide page for the beach's station for the current month and shows up to four of
	 * today's tide times, each colored by its tide type.
	 */
	private class GetCurrentTideTask extends AsyncTask<String, String, String[][][]> {
		
		
		private RemoteViews views;
        private AppWidgetManager WidgetManager;
        private int WidgetID;
        public GetCurrentTideTask(RemoteViews views, int appWidgetID, AppWidgetManager appWidgetManager) {
            super();
            this.views = views;
            this.WidgetID = appWidgetID;
            this.WidgetManager=appWidgetManager;
        }
 
      
		
		/**
		 * This initial value is replaced in doInBackground before any request is made.
		 */
		String url="http://calipso.puertos.es/Mareas/Principal1.php?Tipo=2&Month=10&Annus=2013&Modo=1&ZeroPuerto=1&Estacion=3114&Lenguaje=es&Dia=1&Dibujar=Actualizar+Predicci%F3n";
		
		
		protected String[][][] doInBackground(String... params) {
        
			runningTasks++;
			
			if (runningTasks==1)
			{
				views.setViewVisibility(R.id.img_wid_update,View.INVISIBLE);
				views.setViewVisibility(R.id.prg_wid_update,View.VISIBLE );
			}


	        String beachId = getStringFromSP("" + WidgetID + "_id", cxt);
	        DataBaseHelper myDbHelper = new DataBaseHelper(cxt);
	     
	        try {
	     
	        	myDbHelper.openDataBase();
	     
	        }catch(SQLException sqle){
	     
	        	throw sqle;
	     
	        }
	        
	        String[] data = myDbHelper.getDataById(Integer.parseInt(beachId));
	        myDbHelper.close();
	        
	        
	        // Calendar.MONTH is zero-based, hence the +1 before the month goes into the query.
	        Calendar myCal = Calendar.getInstance();
	        int anoHoy = myCal.get(Calendar.YEAR);
	        int mesHoy=myCal.get(Calendar.MONTH);
	        int diaHoy=myCal.get(Calendar.DATE);
	        mesHoy += 1;

			
			org.jsoup.nodes.Document doc = null;
			
			
			// Column 78 of the beach row supplies the station code; the query always asks for day
			// 1 of the current month, and today's tides are picked out afterwards by day of month.
			url = "http://calipso.puertos.es/Mareas/Principal1.php?Tipo=2&Month="+mesHoy+"&Annus="+anoHoy+"&Modo=1&ZeroPuerto=1&Estacion="+data[78]+"&Lenguaje=es&Dia=1&Dibujar=Actualizar+Predicci%F3n";
			
			
	    	try {
				
				 // Jsoup waits at most 10000 ms; on an IOException the trace is printed, doc stays
				 // null, and getData still receives it.
				 doc = Jsoup.connect(url).timeout(10000).get();
				
				
			} catch (IOException e) {
				e.printStackTrace();
			}
	 		
	    	GetCurrentTide bi = new GetCurrentTide();

	    	bi.getData(doc);
	    	
			Calendar cal = Calendar.getInstance();
	       
	        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
	        
	        String[][] ss=new String[5][4];
	        // getDayTidesByOrder returns the rows for today's day of month; onPostExecute reads
	        // rows 1 to 4, using column 1 as a GMT time and column 2 as the tide type.
	        String[][] hoy = bi.getDayTidesByOrder(dayOfMonth);
	      
	        // Only slot 2 of the outer array is filled; the other slots stay null and are never
	        // read.
	        String[][][] mareas = new String[4][][];
	        mareas[2] = hoy;
	        
		    return mareas;
		}
		
		
		 
	      protected void onPostExecute(String[][][] mareas) {

	    	  
	    	  
	    	  if (mareas != null)
				{
	    
	    		  GetCurrentTide bi = new GetCurrentTide();
				  String h;
				  int coloId;
					

					// A missing time shows as a dash; otherwise GmtToLocal converts it to local
					// time. The color is then set by the expression comparing column 2 with ALTA,
					// picking #33b5e5 or red.
					if (mareas[2][1][1] == null) {
						h="-";
						coloId=Color.parseColor("#33b5e5");
					} else {
						h=bi.GmtToLocal(mareas[2][1][1]);
					}
					coloId=(mareas[2][1][2]=="ALTA"?Color.parseColor("#33b5e5"):Color.RED);
					views.setTextViewText(R.id.txt_wid_marea1, h);
					views.setTextColor(R.id.txt_wid_marea1, coloId);
					
					
					
					// The same steps repeat for rows 2, 3 and 4 into the second, third and fourth
					// tide fields.
					if (mareas[2][2][1] == null) {
						h="-";
						coloId=Color.parseColor("#33b5e5");
					} else {
						h=bi.GmtToLocal(mareas[2][2][1]);
					}
					coloId=(mareas[2][2][2]=="ALTA"?Color.parseColor("#33b5e5"):Color.RED);
					views.setTextViewText(R.id.txt_wid_marea2, h);
					views.setTextColor(R.id.txt_wid_marea2, coloId);
					
					if (mareas[2][3][1] == null) {
						h="-";
						coloId=Color.parseColor("#33b5e5");
					} else {
						h=bi.GmtToLocal(mareas[2][3][1]);
					}
					coloId=(mareas[2][3][2]=="ALTA"?Color.parseColor("#33b5e5"):Color.RED);
					views.setTextViewText(R.id.txt_wid_marea3, h);
					views.setTextColor(R.id.txt_wid_marea3, coloId);
					
					if (mareas[2][4][1] == null) {
						h="-";
						coloId=Color.parseColor("#33b5e5");
					} else {
						h=bi.GmtToLocal(mareas[2][4][1]);
					}
					coloId=(mareas[2][4][2]=="ALTA"?Color.parseColor("#33b5e5"):Color.RED);
					views.setTextViewText(R.id.txt_wid_marea4, h);
					views.setTextColor(R.id.txt_wid_marea4, coloId);
					
					
					WidgetManager.updateAppWidget(WidgetID, views);
					 
					
					// This decrement sits inside the null check, together with the push and the
					// reset of the refresh button.
					runningTasks--;
					
					ComponentName thisWidget = new ComponentName(cxt, MyWidgetProvider.class);

			        int[] allWidgetIds2 = WidgetManager.getAppWidgetIds(thisWidget);
			        
					if (runningTasks==0)
					{
						
						for (int widgetId : allWidgetIds2) {
							
			        RemoteViews remoteViews = new RemoteViews(cxt.getPackageName(), R.layout.widget_layout);
			 
			            
			             
			        remoteViews.setViewVisibility(R.id.img_wid_update,View.VISIBLE );
		            remoteViews.setViewVisibility(R.id.prg_wid_update,View.GONE );
			            
			            WidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
						}
						
					}
					
				}

	      }

	}
	
    
    /**
     * Reads from the private file beaches_preferences; 9999999 is returned for any absent key, and
     * callers compare against that string to detect an unset value.
     */
    public String getStringFromSP(String key, Context context)
    {
    	
    	SharedPreferences prefs = context.getSharedPreferences("beaches_preferences",
                Context.MODE_PRIVATE);
    	
        String restoredText = prefs.getString(key, "9999999");

        return restoredText;
    	
    }
    
   
    
    /**
     * commit blocks until the edit is written to storage, so the value is persisted before the
     * method returns.
     */
    public void saveStringInSP(String key, String value, Context context)
    {
    	
        SharedPreferences prefs = context.getSharedPreferences("beaches_preferences",
                Context.MODE_PRIVATE);
  
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
 	
    	
   }
    
 
    
    /**
     * Parses a dash-separated year-month-day string; on a ParseException the trace is printed and
     * the current date and time is returned instead.
     */
    static Date stringToDate(String string)
    {
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    	Date date = new Date();

    	try {
    	  date = new SimpleDateFormat("yyyy-MM-dd").parse(string);

    	} catch (ParseException e) {
    	  e.printStackTrace();
    	}
    	
        return date;
    }
    
    /**
     * Compares only the day-of-month fields of d and of the current date, leaving month and year
     * out of the test.
     */
    static boolean isToday(Date d)
    {
    	Boolean today=false;
    	
		Date hoy = new Date();
    	if (d.getDate()==hoy.getDate())
    	{
    		today=true;
    	} else
    	{
    		today=false;
    	}
        
        return today;
    }
    
    
    /**
     * Steps back 1000*60*60*24 = 86,400,000 ms from now and compares only the day-of-month of d
     * with that of the resulting instant.
     */
    static boolean isYesterday(Date d)
    {
    	Boolean yesterday=false;
    	
		Date hoy = new Date();
		Date ayer = new Date(hoy.getTime() - 1000 * 60 * 60 * 24);
    	if (d.getDate()==ayer.getDate())
    	{
    		yesterday=true;
    	} else
    	{
    		yesterday=false;
    	}
        
        return yesterday;
    }
    
	public static RemoteViews buildRemoteViews(Context applicationContext,
			int mAppWidgetId) {
		return null;
	}
	
	int[] wid= new int[1];
	private void sumatarea(int appWidgetID)
	{
		wid[appWidgetID]=wid[appWidgetID]+1;
	}
	
	private void restatarea(int appWidgetID)
	{
		wid[appWidgetID]=wid[appWidgetID]-1;
	}

	private boolean haytareas (int appWidgetID)
	{
		if (wid[appWidgetID]==0)
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	
	/**
	 * Reads the municipality forecast XML for the beach and shows two temperature values for
	 * today.
	 */
	private class AemetForecastTask extends AsyncTask<String, Integer, Document> {

        private RemoteViews views;
        private AppWidgetManager WidgetManager;
        private int WidgetID;
        public AemetForecastTask(RemoteViews views, int appWidgetID, AppWidgetManager appWidgetManager) {
            super();
            this.views = views;
            this.WidgetID = appWidgetID;
            this.WidgetManager=appWidgetManager;
        }
 
      
        
        
        @Override
        
        protected Document doInBackground(String... cps) {

        	runningTasks++;
        	
			if (runningTasks==1)
			{
				views.setViewVisibility(R.id.img_wid_update,View.INVISIBLE);
				views.setViewVisibility(R.id.prg_wid_update,View.VISIBLE );
			}

        	

	        String beachId = getStringFromSP("" + WidgetID + "_id", cxt);
	        DataBaseHelper myDbHelper = new DataBaseHelper(cxt);
	     
	        try {
	     
	        	myDbHelper.openDataBase();
	     
	        }catch(SQLException sqle){
	     
	        	throw sqle;
	     
	        }
	        
	        String[] data = myDbHelper.getDataById(Integer.parseInt(beachId));
	        myDbHelper.close();
	        
	        // Column 80 of the beach row is inserted into the feed path without encoding.
	        String url="http://www.aemet.es/xml/municipios/localidad_"+data[80]+".xml";
	        
	        
			InputStream xml;
			
		    Document doc = null;
		    URLConnection conexion=null;
			// The parser is configured as in YahooForecastTask, and any failure yields a null
			// document.
			try {
				
				URL url_=new URL(url);
				conexion = url_.openConnection();
				conexion.connect();
				xml = new BufferedInputStream(url_.openStream());
		   	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		   	    dbf.setExpandEntityReferences(false);
		   	    try {
		   	    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		   	    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		   	    	dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		   	    } catch (ParserConfigurationException e2) {
		   	    }
		   	    DocumentBuilder db = dbf.newDocumentBuilder();
		   	    doc = db.parse(xml);
		   	    xml.close();
		   	    
			}
			catch(Exception e)
			{
			}
	
            return doc;
        }
 
       
		@Override
        protected void onPostExecute(Document result) {
			

            

			
		   GetCurrentWeatherAem aw = new GetCurrentWeatherAem();
			// GetCurrentWeatherAem returns rows of forecast days with a date in column 0; a
			// missing first date skips the display but still lowers the counter.
			String[][] array = aw.getData(result);

			if (array[0][0] != null)
			{

	         stringToDate(array[0][0]);
	         
	         int ihoy = 0;

	         // Checks the first six rows for one whose date passes isToday and falls back to row 0
	         // when none does; an unparsable date becomes now in stringToDate and therefore
	         // matches.
	         for (int i=0; i<6; i++)
	         {
	        	  Date d = stringToDate(array[i][0]);
	        	  if (isToday(d))
	        	  {
	        		  ihoy=i;
	        		  break;
	        	  }
	         } 

			// Column 38 goes to txt_wid_temp2 and column 39 to txt_wid_temp1, each with a degree
			// sign.
			String mahoy = array[ihoy][38];
			String mihoy = array[ihoy][39];
			views.setTextViewText(R.id.txt_wid_temp1, mihoy +"º");
			views.setTextViewText(R.id.txt_wid_temp2, mahoy+"º");
			
			// Pushed only when a first date was found, so a failed fetch leaves the temperatures
			// shown on the widget untouched.
			WidgetManager.updateAppWidget(WidgetID, views);
			}
			
			runningTasks--;
			
			ComponentName thisWidget = new ComponentName(cxt, MyWidgetProvider.class);

	        int[] allWidgetIds2 = WidgetManager.getAppWidgetIds(thisWidget);
	        
			if (runningTasks==0)
			{
				
				for (int widgetId : allWidgetIds2) {
					
		        RemoteViews remoteViews = new RemoteViews(cxt.getPackageName(), R.layout.widget_layout);
		 
		            
		             
		        remoteViews.setViewVisibility(R.id.img_wid_update,View.VISIBLE );
	            remoteViews.setViewVisibility(R.id.prg_wid_update,View.GONE );
		            
		            WidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
				}
			}

            super.onPostExecute(result);
        }
    }
	

    
    
/**
 * Reads the beach forecast XML and shows sea and wind text for the morning or the afternoon, plus
 * a flag icon derived from the two.
 */
private class PlAemetForecastTask extends AsyncTask<String, String, String[]> {
		
		
		String yahooName=null;
        String beachName=null;
        private RemoteViews views;
        private AppWidgetManager WidgetManager;
        private int WidgetID;
        public PlAemetForecastTask(RemoteViews views, int appWidgetID, AppWidgetManager appWidgetManager) {
            super();
            this.views = views;
            this.WidgetID = appWidgetID;
            this.WidgetManager=appWidgetManager;
        }
 
      
		
		String url="http://www.aemet.es/es/-s:xml/eltiempo/prediccion/playas/el-puertito-los-molinos-3501701";
		/**
		 * Starts as 24 null entries and is only replaced when getData succeeds, so a failed fetch
		 * reaches onPostExecute as an array with datos[5] null.
		 */
		String[] datos=new String[24];
		
		protected String[] doInBackground(String... params) {
	       


	        String beachId = getStringFromSP("" + WidgetID + "_id", cxt);
	        
	        runningTasks++;
	        
				
				if (runningTasks==1)
				{
					views.setViewVisibility(R.id.img_wid_update,View.INVISIBLE);
					views.setViewVisibility(R.id.prg_wid_update,View.VISIBLE );
				}
	        	

	        DataBaseHelper myDbHelper = new DataBaseHelper(cxt);
	     
	        try {
	     
	        	myDbHelper.openDataBase();
	     
	        }catch(SQLException sqle){
	     
	        	throw sqle;
	     
	        }
	        
	        String[] data = myDbHelper.getDataById(Integer.parseInt(beachId));
	        myDbHelper.close();
	        
	        
	        
	        
	        // Only the last dash-separated part of column 77 is kept; for example name-part-1234
	        // gives 1234, which names the XML file to fetch.
	        String[] numero=data[77].split("-");
	        String number = numero[numero.length-1];
	        
	        String url1="http://www.aemet.es/xml/playas/play_v2_"+number+".xml";
	        
			try {
				
				URL url_ = new URL(url1);
				URLConnection conexion = url_.openConnection();
				conexion.connect();
				InputStream xml = new BufferedInputStream(url_.openStream());
		   	         
		   	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		   	    dbf.setExpandEntityReferences(false);
		   	    try {
		   	    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		   	    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		   	    	dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		   	    } catch (ParserConfigurationException e2) {
		   	    }
		   	    DocumentBuilder db = dbf.newDocumentBuilder();
		   	    Document doc = db.parse(xml);
		   	    xml.close();
		   	    
		   	 GetCurrentWeatherPlAem pw = new GetCurrentWeatherPlAem();

		   	 datos = pw.getData(doc);
		   	    

				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			
	 		
		  

		    return datos;
		}
		
		
		 
	      protected void onPostExecute(String[] datos) {

	    	  
	    	  String oleaje;
	    	  String viento;
	    	  
	    	  Calendar now = Calendar.getInstance();
	    	  
	    	  int hora = now.get(Calendar.HOUR_OF_DAY);
	    	  
	    	  // A null datos[5] means no forecast was parsed; in that case only the push and the
	    	  // counter step run.
	    	  if (datos[5]!=null)
	    	  {
	    	  
	    	  // From 12:00 local time onward, entries 5 and 9 are shown; before that, entries 4
	    	  // and 8.
	    	  if (hora>=12)
	    	  {
	    		  oleaje=datos[5];
	    		  viento=datos[9];
	    	  } else
	    	  {
	    		  oleaje=datos[4];
	    		  viento=datos[8];
	    	  }
	    	  	    	  
	    	  views.setTextViewText(R.id.txt_wid_mar, oleaje);
	    	  views.setTextViewText(R.id.txt_wid_viento, viento);
	    	  
	    	  // The flag is green for flojo and yellow for moderado. It is red for fuerte only
	    	  // when the wind is moderado or fuerte, and any other combination keeps the icon
	    	  // already in the views.
	    	  if (oleaje.equals("flojo")) {
					
				
				
				
					views.setImageViewResource(R.id.img_wid_band,R.drawable.ico_bverde);
					
					
					
				
				} else if (oleaje.equals("moderado")) {
					views.setImageViewResource(R.id.img_wid_band,R.drawable.ico_bamarilla);
					
					
					
				} else if (oleaje.equals("fuerte")) {
					if (viento.equals("moderado") || viento.equals("fuerte")) {
						views.setImageViewResource(R.id.img_wid_band,R.drawable.ico_broja);
					}
					
					
					
				}
	    	  }
	    	  
	    	  // Pushed in every case; then the shared counter is lowered and, at zero, all
	    	  // instances get their refresh button back.
	    	  WidgetManager.updateAppWidget(WidgetID, views);
				
				runningTasks--;
				
				ComponentName thisWidget = new ComponentName(cxt, MyWidgetProvider.class);

		        int[] allWidgetIds2 = WidgetManager.getAppWidgetIds(thisWidget);
		        
				if (runningTasks==0)
				{
					
					for (int widgetId : allWidgetIds2) {
						
			        RemoteViews remoteViews = new RemoteViews(cxt.getPackageName(), R.layout.widget_layout);
			 
			            
			             
			        remoteViews.setViewVisibility(R.id.img_wid_update,View.VISIBLE );
		            remoteViews.setViewVisibility(R.id.prg_wid_update,View.GONE );
			            
			            WidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
					}
				}

	      }

	}
}
