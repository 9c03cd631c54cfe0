/*
 * Copies a prebuilt SQLite database from the app's assets into its databases folder, then answers
 * lookups and distance queries against the copied tables. The constructor sets the static DB_PATH.
 * createDataBase checks the file and a version number saved in the default SharedPreferences
 * against CurrentDBVersion, and recopies the asset when the file is missing or the saved version
 * is older. Callers need to run it before the query methods, because onCreate is empty and the
 * helper would otherwise open a database with no tables. The distance methods multiply coordinates
 * by π/180, apply the spherical law of cosines with a 6371 km radius, and return Double rows of
 * {distance, id} sorted from index 1.
 */
package com.veldedor.playas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DataBaseHelper extends SQLiteOpenHelper{


	/**
	 * Version of the bundled asset. checkDataBase compares it with the SP_KEY_DB_VER preference,
	 * which defaults to 1, so raising this number makes the next createDataBase call recopy the
	 * asset over the existing file.
	 */
	final private int CurrentDBVersion = 2;

	//The Android's default system path of your application database.
    @SuppressLint("SdCardPath")
	private static String DB_PATH = "/data/data/com.veldedor.playas/databases/";
 
    /**
     * One name serves three roles: the helper's database name, the asset path under "databases/",
     * and the file name appended to DB_PATH.
     */
    private static String DB_NAME = "DBplayas1.db";
 
    /**
     * Set only by openDataBase and released in close(). The query methods use getReadableDatabase
     * instead of this handle.
     */
    private SQLiteDatabase myDataBase; 
 
    private final Context myContext;
	
	/**
	 * Version 1 is passed to the helper, and onCreate and onUpgrade are empty, so updates of the
	 * asset are tracked through CurrentDBVersion and SharedPreferences rather than through the
	 * helper's own versioning.
	 */
	public DataBaseHelper(Context context) {
       super(context, DB_NAME, null, 1);

       this.myContext = context;
       // SDK_INT is an int widened to double for this comparison, so level 4 fails (4 < 4.2) and
       // levels 5 and above take the dataDir branch. DB_PATH is static, so each construction
       // overwrites it for all instances.
       if (Build.VERSION.SDK_INT >= 4.2)
    	{
    		DB_PATH = context.getApplicationInfo().dataDir + "/databases/";

    	}
    	else
    		DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
	}	
	
    /**
     * Returns the first 75 columns of the beach row whose _id equals pos. If no row matches, every
     * slot is null. The table needs at least 75 columns, or getString fails on an index past the
     * last column.
     */
    public String[] getNearestPoint(int pos){
    	
    	
    	SQLiteDatabase db=this.getReadableDatabase();
    	Cursor c= db.rawQuery("SELECT * FROM playas_oct2013_etrs89_web WHERE _id="+pos,null);
    	String[] nome=new String[75];
    	if (c.moveToFirst()) {
            for(int i=0;i<=74;i++)
            {
            	nome[i] = c.getString(i);
            }
            }
    	return nome;
    }	
	
    /**
     * Does nothing when checkDataBase reports a current copy. Otherwise it replaces the file with
     * the asset, and an IOException is rethrown as an Error.
     */
    public void createDataBase() throws IOException{
    	 
    	boolean dbExist = checkDataBase();
 
    	if(!dbExist){
    		// Opening for writing makes the helper create the databases directory and an empty
    		// file, so FileOutputStream in copyDataBase has a parent folder to write into. close()
    		// then releases the helper's handle before the file is replaced.
    		this.getWritableDatabase();
    		this.close();
    		try {
    			
    			copyDataBase();
    			SharedPreferences prefs =
    					PreferenceManager.getDefaultSharedPreferences(myContext);
    					SharedPreferences.Editor editor = prefs.edit();
    					// The version is stored only after copyDataBase returns, so a failed copy
    					// leaves the old value and the next call tries again.
    					editor.putInt("SP_KEY_DB_VER", CurrentDBVersion);
    					editor.commit();
    	 
    	        } catch (IOException e) {
    	 
    	        	throw new Error("Error copying database");
    	 
    	        }
    	}
 
    }
    
    /**
     * Returns true only when the file opens read-only and the saved version is at least
     * CurrentDBVersion. For example, on first run the preference is absent and reads as 1; 1 < 2
     * gives false, so the asset is copied.
     */
    private boolean checkDataBase(){
    	 
    	SQLiteDatabase checkDB = null;
 
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	 
    	}catch(SQLiteException e){
    	 
    		//database does't exist yet.
    	 
    	}
 
    	if(checkDB != null){
    		checkDB.close();
    	}
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		int savedDBVersion = prefs.getInt("SP_KEY_DB_VER", 1);
				try {
					PackageManager manager = this.myContext.getPackageManager();
					manager.getPackageInfo(this.myContext.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
		boolean upDB = (checkDB != null && savedDBVersion >= CurrentDBVersion);
		return upDB;
    }
 
    /**
     * Deletes the file at getDatabasePath and logs a warning if the delete fails. It then streams
     * the asset into DB_PATH + DB_NAME in 1 KB chunks.
     */
    private void copyDataBase() throws IOException{

    	File file = this.myContext.getDatabasePath(DB_NAME);
    	if (!file.delete()) {
    	    Log.w("aa", "Unable to update database");
    	}

    	InputStream myInput = this.myContext.getAssets().open("databases/" + DB_NAME);
    	String outFileName = DB_PATH + DB_NAME;
    	OutputStream myOutput = new FileOutputStream(outFileName);

    	byte[] buffer = new byte[1024];
    	int length; 
    	// read returns -1 at the end of the asset, which ends the loop. Each chunk writes only the
    	// length bytes actually read.
    	while ((length = myInput.read(buffer))>0){ 
    	myOutput.write(buffer, 0, length);
    	}

    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
 
    /**
     * Opens the copied file read-only into myDataBase and throws SQLException if it cannot be
     * opened.
     */
    public void openDataBase() throws SQLException{
    	 
		//Open the database
        String myPath = DB_PATH + DB_NAME;
        
	    myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	
    	
    }
    
    /**
     * Closes the handle from openDataBase when there is one, then lets the helper close its own
     * handle from getReadableDatabase or getWritableDatabase.
     */
    @Override
	public synchronized void close() 
	{
    	    if(myDataBase != null)
    		    myDataBase.close();

    	    super.close();
    }

	/**
	 * The schema and data come from the copied asset, so there is nothing to create here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	   /**
	    * Like getNearestPoint, but reads 84 columns and passes the id as a quoted literal. Every
	    * slot stays null when no row matches.
	    */
	   public String[] getDataById(int idd){

		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT * FROM playas_oct2013_etrs89_web WHERE _id='"+idd +"'" ,null);
		String[] nome=new String[84];
		if (c.moveToFirst()) {
			for(int i=0;i<=83;i++)
			{
				nome[i] = c.getString(i);
			}
		}
		return nome;
	}

	/**
	 * Returns Nombre from the croja row with _id idd. It returns "" when no row matches, and null
	 * when the column value is NULL.
	 */
	public String getCRojaName(String idd){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT Nombre FROM croja WHERE _id=?;",new String[]{String.valueOf(idd)});
		String nombre="";
		if (c.moveToFirst()) {
			nombre= c.getString(0);
		}
		return nombre;
	}
	public String getCRojaHorario(String idd){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT h_vigilancia FROM croja WHERE _id=?;",new String[]{String.valueOf(idd)});
		String nombre="";
		if (c.moveToFirst()) {
			nombre= c.getString(0);
		}
		return nombre;
	}
	/**
	 * Matches on _generalid rather than _id. It is true only when a row exists and its Nombre is
	 * neither null nor empty.
	 */
	public boolean getCRojaTrue(String idd){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT Nombre FROM croja WHERE _generalid=?;",new String[]{String.valueOf(idd)});
		boolean nombre=false;
		if (c.moveToFirst()) {
			if (c.getString(0)!=null && !c.getString(0).equals(""))
				nombre=true;
		}
		return nombre;
	}

	/**
	 * Distances from beach idd to each croja station listed in idPBandera, from index 1 onward.
	 * Before sorting, row i holds {km, station id} for idPBandera[i]. Rows for null entries or
	 * stations without coordinates keep a null distance and end up after all measured rows.
	 * idPBandera may have at most 500 entries, and beach idd must exist, or parsing its
	 * coordinates throws.
	 */
	public Double[][] getCRojaNearAvailable(String[] idPBandera,String idd){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT _id,Lat_rad,Long_rad FROM playas_oct2013_etrs89_web WHERE _id=?;",new String[]{String.valueOf(idd)});
		Double[][] Nombres=new Double[500][500];
		String[][] todasPlayas=new String[2][3];
		int i=0;
		if (c.moveToFirst()) {

			// Runs exactly once with i = 1, so todasPlayas[1] holds the beach's _id, Lat_rad and
			// Long_rad.
			for(i=1;i<=1;i++)
			{
				todasPlayas[i][0]=c.getString(0);
				todasPlayas[i][1]=c.getString(1);
				todasPlayas[i][2]=c.getString(2);
				if(c.moveToNext()==false) break;
			}
		}
		for (i=1;i<idPBandera.length;i++)
		{ if(idPBandera[i]!=null){
			int id;
			int R;
			Double lat1;
			Double lon1;
			Double lat2;
			Double lon2;
			Float d;
			id=Integer.parseInt(idPBandera[i]);
			// Recomputed on every pass from the same beach row, so lat1 and lon1 are the same for
			// all stations.
			lat1=Double.parseDouble(todasPlayas[1][1]);
			lon1=Double.parseDouble(todasPlayas[1][2]);

			lat1=((lat1)*Math.PI/180);
			lon1=((lon1)*Math.PI/180);
		    // Reuses c for the station lookup. An unknown station id leaves l1 as "" and is
		    // skipped below.
		    c= db.rawQuery("SELECT Lat_,Long FROM croja WHERE _id=?;",new String[]{idPBandera[i]});
			String l1="",l2="";

			if (c.moveToFirst()) {

				l1= c.getString(0);
				l2= c.getString(1);
				
			}
			// Stations without coordinates are skipped
			if((l1!=null) && !(l1.equals(""))){


			lat2=Double.parseDouble(l1);
			lon2=Double.parseDouble(l2);

			lat2=((lat2)*Math.PI/180);
			lon2=((lon2)*Math.PI/180);

			// Earth Radius in KM.
			R = 6371;

			// Calculate distance in KM
			d=(float) (Math.acos(Math.sin(lat1) * Math.sin(lat2) +
					Math.cos(lat1) * Math.cos(lat2) *
					Math.cos(lon2 - lon1)) * R);
			// Going through Float.toString keeps the float's short decimal form. For example,
			// 111.19493f becomes 111.19493 rather than the longer double that a direct widening of
			// the float gives.
			Nombres[i][0]=Double.parseDouble(Float.toString(d));
			// The station id is stored as a double in the same row so it travels with its distance
			// through the sort. Callers recover it with intValue.
			Nombres[i][1]=Double.parseDouble(Integer.toString(id));

			}
		   }
			// Rows from index 1 are sorted stably, and rows with a null distance go last.
			Arrays.sort(Nombres, 1, Nombres.length, new Comparator<Double[]>(){
				@Override
				public int compare(Double[] s1, Double[] s2) {
					if (s1[0] != null && s2[0] != null)
						return Double.compare(s1[0], s2[0]);
					else
					   return s1[0] == null ? (s2[0] == null ? 0 : 1) : -1;
				}
			});
		}
		return Nombres;
	}



	//getCrojaDistance

	public Double[][] getCRojaDistance(String id1,String id2){
		// Distance in km between croja station id1 and beach id2. The result is in row 1 as {km,
		// beach id}, and row 0 is {null, null}. Both rows must exist: a missing station leaves ""
		// and a missing beach leaves null, and parsing either throws.
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT Lat_,Long FROM croja WHERE _id=?;",new String[]{String.valueOf(id1)});
		String l1="",l2="";

		if (c.moveToFirst()) {

				l1= c.getString(0);
				l2= c.getString(1);
		}
		c= db.rawQuery("SELECT _id,Lat_rad,Long_rad FROM playas_oct2013_etrs89_web WHERE _id=?;",new String[]{String.valueOf(id2)});
		Double[][] Nombres=new Double[2][2];
		String[][] todasPlayas=new String[2][3];
		int i=0;
		if (c.moveToFirst()) {

			for(i=1;i<=1;i++)
			{
				todasPlayas[i][0]=c.getString(0);
				todasPlayas[i][1]=c.getString(1);
				todasPlayas[i][2]=c.getString(2);
				if(c.moveToNext()==false) break;
			}
		}
		// A single pass (i = 1) over the one loaded beach row, against the one station's
		// coordinates.
		for (i=1;i<=1;i++)
		{
			int id;
			int R;
			double lat1;
			double lon1;
			double lat2;
			double lon2;
			Float d;
			id=Integer.parseInt(todasPlayas[i][0]);
			lat1=Double.parseDouble(todasPlayas[i][1]);
			lon1=Double.parseDouble(todasPlayas[i][2]);

			lat1=((lat1)*Math.PI/180);
			lon1=((lon1)*Math.PI/180);
			lat2=Double.parseDouble(l1);
			lon2=Double.parseDouble(l2);

			lat2=((lat2)*Math.PI/180);
			lon2=((lon2)*Math.PI/180);

			// Earth Radius in KM.
			R = 6371;

			// Calculate distance in KM
			d=(float) (Math.acos(Math.sin(lat1) * Math.sin(lat2) +
					Math.cos(lat1) * Math.cos(lat2) *
					Math.cos(lon2 - lon1)) * R);
			Nombres[i][0]=Double.parseDouble(Float.toString(d));
			Nombres[i][1]=Double.parseDouble(Integer.toString(id));
			// With only row 1 filled, the comparator returns 0 for the null row 0, and the stable
			// sort keeps the result at index 1.
			Arrays.sort(Nombres, new Comparator<Double[]>(){
				@Override
				public int compare(Double[] s1, Double[] s2) {
					if (s1[0] != null && s2[0] != null)
						return Double.compare(s1[0], s2[0]);
					else
						return 0;
				}
			});
		}
		return Nombres;
	}

	
	/**
	 * Returns Nombre from windguru_sp for _id idd, or "" when no row matches.
	 */
	public String getWindguruName(String idd){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT Nombre FROM windguru_sp WHERE _id=?",new String[]{String.valueOf(idd)});
		String nombre="";
		if (c.moveToFirst()) {
              nombre= c.getString(0); 
            }
    	return nombre;
	}
	/**
	 * Same lookup as getWindguruName, against the magicsweed table.
	 */
	public String getMagicseaweedName(String idd){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT Nombre FROM magicsweed WHERE _id=?",new String[]{String.valueOf(idd)});
		String nombre="";
		if (c.moveToFirst()) {
				nombre= c.getString(0);
		}
		return nombre;
	}
	/**
	 * Returns the Url column of the magicsweed row with _id idd, or "" when there is none.
	 */
	public String getMagicseaweedUrl(String idd){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT Url FROM magicsweed WHERE _id=?",new String[]{String.valueOf(idd)});
		String nombre="";
		if (c.moveToFirst()) {
				nombre= c.getString(0);
		}
		return nombre;
	}
	
	/**
	 * Returns Nombre from yahoo_woeid for _id idd, or "" when no row matches.
	 */
	public String getYahooName(String idd){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT Nombre FROM yahoo_woeid WHERE _id=?",new String[]{String.valueOf(idd)});
		String nombre="";
		if (c.moveToFirst()) {
              nombre= c.getString(0); 
            }
    	return nombre;
	}
	
	/**
	 * Returns Nombre from puertos for _id idd, or "" when no row matches.
	 */
	public String getPuertoName(String idd){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT Nombre FROM puertos WHERE _id=?",new String[]{String.valueOf(idd)});
		String nombre="";
		if (c.moveToFirst()) {
              nombre= c.getString(0); 
            }
    	return nombre;
	}
	
	/**
	 * Reverse of getPuertoName: an exact match on Nombre, reading only the first returned row. It
	 * returns "" when nothing matches.
	 */
	public String getPuertoId(String nombre){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT _id FROM puertos WHERE Nombre=?",new String[]{String.valueOf(nombre)});
		String id="";
		if (c.moveToFirst()) {
              id= c.getString(0); 
            }
    	return id;
	}
	
	/**
	 * Fills names from slot 0 in cursor order and leaves unused slots null. The table must have at
	 * most 41 rows for them to fit in the array.
	 */
	public String[] getAllPuertosName(){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT Nombre FROM puertos",null);
		String[] nombres=new String[41];
		if (c.moveToFirst()) {
            int i=0;
            for(i=0;i<=41;i++){
              nombres[i]= c.getString(0); 
               if(c.moveToNext()==false) break;
             
              }
            }
    	return nombres;
	}
	
	/**
	 * Unlike getAllPuertosName, ids start at slot 1 and slot 0 stays null, so ids[k] lines up with
	 * nombres[k-1] when both read rows in the same order. At most 40 ids are read.
	 */
	public String[] getAllPuertosId(){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c= db.rawQuery("SELECT _id FROM puertos",null);
		String[] ids=new String[41];
		if (c.moveToFirst()) {
            
            int i=0;
            for(i=1;i<=40;i++){
              ids[i]= c.getString(0);
              if(c.moveToNext()==false) break;
               
             
              } 
            }
    	return ids;
	}
	/**
	 * Writes the given values into Lat_rad and Long_rad of beach idd. getReadableDatabase normally
	 * returns the writable handle the UPDATE needs. It always returns null.
	 */
	public String[] setRad(String idd,String lata,String longi){
		SQLiteDatabase db=this.getReadableDatabase();

		db.execSQL("UPDATE playas_oct2013_etrs89_web SET Lat_rad=?,Long_rad=? WHERE _id=?",
				new Object[]{String.valueOf(lata),String.valueOf(longi),String.valueOf(idd)});
    	return null;
	}
	/**
	 * Same pattern as setRad, but writes the Lat and Long_ columns.
	 */
	public String[] setStringLatLong(String idd,String lata,String longi){
		SQLiteDatabase db=this.getReadableDatabase();
		db.execSQL("UPDATE playas_oct2013_etrs89_web SET Lat=?,Long_=? WHERE _id=?",
				new Object[]{String.valueOf(lata),String.valueOf(longi),String.valueOf(idd)});
    	return null;
	}

	//busqueda de localización por distancias
	public Double[][] getSortedNearBeaches(String lata,String longi)
	{
	    // Loads beaches into slots 1 to 3400, then computes each one's distance from (lata, longi)
	    // in degrees. The second loop visits all 3400 slots, so the table must supply at least
	    // 3400 rows, and rows past 3400 are not read. Row 0 stays null, and after sorting
	    // Nombres[1] is the nearest {km, beach id}.
	    SQLiteDatabase db=this.getReadableDatabase();

    	Cursor c= db.rawQuery("SELECT _id,Lat_rad,Long_rad FROM playas_oct2013_etrs89_web;", null);
		Double[][] Nombres=new Double[3401][2];
		 String[][] todasPlayas=new String[3401][3];
		 int i=0;
		
			if (c.moveToFirst()) {
	            for(i=1;i<=3400;i++)
	            {
	              todasPlayas[i][0]=c.getString(0); 
	              todasPlayas[i][1]= c.getString(1); 
	              todasPlayas[i][2]=c.getString(2); 
	               if(c.moveToNext()==false) break;
	            }
			}
	         	for (i=1;i<=3400;i++)
	         	{
	         		int id;
	         		int R;
	         		Double lat1;
	         		Double lon1;
	         		Double lat2;
	         		Double lon2;
	         		Float d; 
	         		id=Integer.parseInt(todasPlayas[i][0]);
	         		lat1=Double.parseDouble(todasPlayas[i][1]);
	         		lon1=Double.parseDouble(todasPlayas[i][2]);

	    	        lat1=((lat1)*Math.PI/180);
	    	        lon1=((lon1)*Math.PI/180);
	    	        lat2=Double.parseDouble(lata);
	    	        lon2=Double.parseDouble(longi);
	    	        
	    	        lat2=((lat2)*Math.PI/180);
	    	        lon2=((lon2)*Math.PI/180);
	    	 
	    	        // Earth Radius in KM.
	    	        R = 6371;

	    	        // Calculate distance in KM
	    	        d=(float) (Math.acos(Math.sin(lat1) * Math.sin(lat2) +
	    	                        Math.cos(lat1) * Math.cos(lat2) *
	    	                        Math.cos(lon2 - lon1)) * R);
	    	        Nombres[i][0]=Double.parseDouble(Float.toString(d));
	    	        Nombres[i][1]=Double.parseDouble(Integer.toString(id));
	    	        
	         	}
	         	// The loop leaves i at 3401, so rows 1 through 3400 are sorted by distance. Null
	         	// distances compare as equal and do not move.
	         	Arrays.sort(Nombres, 1, i, new Comparator<Double[]>(){
					@Override
					public int compare(Double[] s1, Double[] s2) {
						if (s1[0] != null && s2[0] != null)
							return Double.compare(s1[0], s2[0]);
						else
							return 0;
					}
				});
	         	
	         	return Nombres;
	}
	
	
	/**
	 * Same as getSortedNearBeaches for up to 50 ports, read from the Lat_ and Long columns of
	 * puertos. The second loop stops at the first empty slot, so a shorter table works.
	 */
	public Double[][] getSortedNearPorts(String lata,String longi)
	{
	    SQLiteDatabase db=this.getReadableDatabase();

    	Cursor c= db.rawQuery("SELECT _id,Lat_,Long FROM puertos;", null);
		Double[][] Nombres=new Double[51][2];
		 String[][] todasPlayas=new String[51][3];
		 int i=0;
		
			if (c.moveToFirst()) {
	            for(i=1;i<=50;i++)
	            {
	              todasPlayas[i][0]=c.getString(0); 
	              todasPlayas[i][1]= c.getString(1); 
	              todasPlayas[i][2]=c.getString(2); 
	               if(c.moveToNext()==false) break;
	            }
			}
	         	for (i=1;i<=50 && todasPlayas[i][0]!=null;i++)
	         	{
	         		int id;
	         		int R;
	         		Double lat1;
	         		Double lon1;
	         		Double lat2;
	         		Double lon2;
	         		Float d; 
	         		id=Integer.parseInt(todasPlayas[i][0]);
	         		lat1=Double.parseDouble(todasPlayas[i][1]);
	         		lon1=Double.parseDouble(todasPlayas[i][2]);

	    	        lat1=((lat1)*Math.PI/180);
	    	        lon1=((lon1)*Math.PI/180);
	    	        lat2=Double.parseDouble(lata);
	    	        lon2=Double.parseDouble(longi);
	    	        
	    	        lat2=((lat2)*Math.PI/180);
	    	        lon2=((lon2)*Math.PI/180);
	    	 
	    	        // Earth Radius in KM.
	    	        R = 6371;

	    	        // Calculate distance in KM
	    	        d=(float) (Math.acos(Math.sin(lat1) * Math.sin(lat2) +
	    	                        Math.cos(lat1) * Math.cos(lat2) *
	    	                        Math.cos(lon2 - lon1)) * R);
	    	        Nombres[i][0]=Double.parseDouble(Float.toString(d));
	    	        Nombres[i][1]=Double.parseDouble(Integer.toString(id));
	    	        
	         	}
	         	// i ends one past the last filled slot. For example, 12 ports leave i = 13, so
	         	// rows 1 through 12 are sorted.
	         	Arrays.sort(Nombres, 1, i, new Comparator<Double[]>(){
					@Override
					public int compare(Double[] s1, Double[] s2) {
						if (s1[0] != null && s2[0] != null)
							return Double.compare(s1[0], s2[0]);
						else
							return 0;
					}
				});
	         	
	         	return Nombres;
	}
	/**
	 * Runs the getSortedNearPorts computation and returns only the nearest port's id as a string.
	 * With no ports, Nombres[1][1] is null and intValue throws.
	 */
	public String getNearestPort(String lata,String longi)
	{
	    SQLiteDatabase db=this.getReadableDatabase();

    	Cursor c= db.rawQuery("SELECT _id,Lat_,Long FROM puertos;", null);
		Double[][] Nombres=new Double[51][2];
		 String[][] todasPlayas=new String[51][3];
		 int i=0;
		
			if (c.moveToFirst()) {
	            for(i=1;i<=50;i++)
	            {
	              todasPlayas[i][0]=c.getString(0); 
	              todasPlayas[i][1]= c.getString(1); 
	              todasPlayas[i][2]=c.getString(2); 
	               if(c.moveToNext()==false) break;
	            }
			}
	         	for (i=1;i<=50 && todasPlayas[i][0]!=null;i++)
	         	{
	         		int id;
	         		int R;
	         		Double lat1;
	         		Double lon1;
	         		Double lat2;
	         		Double lon2;
	         		Float d; 
	         		id=Integer.parseInt(todasPlayas[i][0]);
	         		lat1=Double.parseDouble(todasPlayas[i][1]);
	         		lon1=Double.parseDouble(todasPlayas[i][2]);

	    	        lat1=((lat1)*Math.PI/180);
	    	        lon1=((lon1)*Math.PI/180);
	    	        lat2=Double.parseDouble(lata);
	    	        lon2=Double.parseDouble(longi);
	    	        
	    	        lat2=((lat2)*Math.PI/180);
	    	        lon2=((lon2)*Math.PI/180);
	    	 
	    	        // Earth Radius in KM.
	    	        R = 6371;

	    	        // Calculate distance in KM
	    	        d=(float) (Math.acos(Math.sin(lat1) * Math.sin(lat2) +
	    	                        Math.cos(lat1) * Math.cos(lat2) *
	    	                        Math.cos(lon2 - lon1)) * R);
	    	        Nombres[i][0]=Double.parseDouble(Float.toString(d));
	    	        Nombres[i][1]=Double.parseDouble(Integer.toString(id));
	    	        
	         	}
	         	Arrays.sort(Nombres, 1, i, new Comparator<Double[]>(){
					@Override
					public int compare(Double[] s1, Double[] s2) {
						if (s1[0] != null && s2[0] != null)
							return Double.compare(s1[0], s2[0]);
						else
							return 0;
					}
				});
	         	// The id was stored as a double. For example, 7.0 becomes the int 7 and the string
	         	// "7".
	         	int id=Nombres[1][1].intValue();
	         	return Integer.toString(id);
	         
	}
	
	
	
	
	
	/**
	 * For each beach, writes that beach's distance to every aemet_playas row into distancia. It
	 * then reads aemet_playas ordered by distancia and stores column 5 of the first row into the
	 * beach's aemet_pl_url. The inner work is one UPDATE per aemet row for each beach. It returns
	 * null.
	 */
	public String setdata()
	{
		int cont=0;
		Double lat1;
		Double lon1;
		Double lat2;
		Double lon2;
		Float d;
		String url;
    	SQLiteDatabase db=this.getReadableDatabase();
    	Cursor c= db.rawQuery("SELECT _id,Lat_rad,Long_rad FROM playas_oct2013_etrs89_web",null);
		if (c.moveToFirst()) {
           
            do {cont++;
            lat1=Double.parseDouble(c.getString(1));
            lon1=Double.parseDouble(c.getString(2));
            Cursor c2= db.rawQuery("SELECT Url,Lat_,Long FROM aemet_playas",null);
            if (c2.moveToFirst()) {
 	    	   do
 	    	   {
 	    		  	lat2=Double.parseDouble(c2.getString(1));
 	 	            lon2=Double.parseDouble(c2.getString(2));
 	 	            url=c2.getString(0);
 	 	            d=getDistance(lat1,lat2,lon1,lon2);
 	 	            // Each outer pass overwrites distancia for all aemet rows, so the column only
 	 	            // holds distances to the beach currently being processed.
 	 	            db.execSQL("UPDATE aemet_playas SET distancia='"+d.toString()+"' WHERE Url='"+url+"'");
 	    	   }while (c2.moveToNext());
 	    	}
            c2.close();
            c2 = db.rawQuery("SELECT * FROM aemet_playas ORDER BY distancia", null);
            c2.moveToFirst();
           
            double porc;
            porc= ((cont*100)/3461);
            db.execSQL("UPDATE playas_oct2013_etrs89_web SET aemet_pl_url='"+c2.getString(5)+"' WHERE _id='"+c.getString(0) +"'");
            c2.close();
            
           
              } while (c.moveToNext());
            }
        c.close();
    
		return null;
	}

	/**
	 * The parameters are ordered lat1, lat2, lon1, lon2, not as latitude/longitude pairs. Inputs
	 * are degrees. For example, (0, 1, 0, 0) gives acos(cos 1°) = 0.017453 rad, and × 6371 ≈
	 * 111.19 km.
	 */
	public float getDistance(double lat1,double lat2,double lon1,double lon2)
	{
		lat1=((lat1)*Math.PI/180);
        lon1=((lon1)*Math.PI/180);
        lat2=((lat2)*Math.PI/180);
        lon2=((lon2)*Math.PI/180);
        Float d;
 
        // Earth Radius in KM.
        int R = 6371;

        // Calculate distance in KM
        d=(float) (Math.acos(Math.sin(lat1) * Math.sin(lat2) +
                        Math.cos(lat1) * Math.cos(lat2) *
                        Math.cos(lon2 - lon1)) * R);
		return d;
	}
	/**
	 * Returns column 6 of the beach row whose _id is id, or "" when no row matches.
	 */
	public String getNombre(int id) {

		SQLiteDatabase db=this.getReadableDatabase();
		
		String[] columns=new String[]{"Id_Playa","Nombre"};
    	
		String[] args=new String[]{"822"};
		long inicio=System.currentTimeMillis();
		Cursor c= db.rawQuery("SELECT * FROM playas_oct2013_etrs89_web WHERE _id="+id,null);
		long duracion=System.currentTimeMillis()-inicio;
    	String codigo="";
    	if (c.moveToFirst()) {
            
            do {
          codigo= c.getString(6);
              
              } while (c.moveToNext());
            }
    	return codigo;
    }
	
	/**
	 * Matches are stored from index 1; index 0 and all unused slots are null. A null or empty name
	 * returns the all-null array. The array has one slot per match after index 0. % and _ inside
	 * nombre act as LIKE wildcards.
	 */
	public String[] getSearchByName(String nombre)
	{
		SQLiteDatabase db=this.getReadableDatabase();
		String query;
		// This 3400-slot array is returned only for a null or empty name. Otherwise it is replaced
		// by a sized array.
		String[] ids=new String[3400];
		if (nombre==null||nombre.equals("")){ return ids;}
		query="SELECT _id FROM playas_oct2013_etrs89_web WHERE UPPER(Nombre) LIKE UPPER(?)";
		 // The pattern wraps nombre in % on both sides, so it matches anywhere in the name.
		 // SQLite's built-in UPPER folds only ASCII letters, so case-insensitivity does not cover
		 // accented characters.
		 Cursor c= db.rawQuery(query,new String[]{"%"+nombre+"%"});
		 // For example, 3 matches give length 4, with ids in slots 1 to 3.
		 ids=new String[c.getCount()+1];
		 if (c.moveToFirst()) {
			 int i=0;
			 do {
				 i=i+1;
				 ids[i]=c.getString(0);
			 } while (c.moveToNext());
		 }
		 return ids;
	}
	/**
	 * Steps through the rows matching the fixed pattern '%barcos%' without reading them, and
	 * returns nombre unchanged.
	 */
	public String getBuscaPorNombre(String nombre)
	{
		SQLiteDatabase db=this.getReadableDatabase();
		 String query = "SELECT * FROM playas_oct2013_etrs89_web WHERE UPPER(Nombre) LIKE UPPER('%barcos%')";
		 Cursor c= db.rawQuery(query,null);
		 if (c.moveToFirst()) {
		     // Recorremos el cursor hasta que no haya más registros
		     do {
		     } while(c.moveToNext());
		 }
		 return nombre;
	}
	/**
	 * Returns one row per beach, starting at index 0 (unlike the distance arrays), with 9 strings
	 * taken from column indices 5, 6, 2, 3, 1, 62, 61, 75 and 76 in that order. The table must
	 * have at least 77 columns and no more than 3500 rows. Unused rows stay null.
	 */
	public String[][] getTodasLoc()
	{
		String[][] j=new String[3500][9];
		SQLiteDatabase db=this.getReadableDatabase();
		 Cursor c= db.rawQuery("SELECT * FROM playas_oct2013_etrs89_web",null);
		if (c.moveToFirst()) {
           int i=0;
            do {
            	j[i][0]=c.getString(5);
            	j[i][1]=c.getString(6);
            	j[i][2]=c.getString(2);
            	j[i][3]=c.getString(3);
            	j[i][4]=c.getString(1);
            	j[i][5]=c.getString(62);
            	j[i][6]=c.getString(61);
            	j[i][7]=c.getString(75);
            	j[i][8]=c.getString(76);
            	i++;
              } while (c.moveToNext());
            }
  
		return j;
	}
	/**
	 * A non-static inner class, so creating one needs an outer DataBaseHelper instance. It pairs
	 * an id string with a distance value in package-private fields.
	 */
	public class MyObject
    {
    	 String id;
         double distacia;
         public MyObject(String name, double distacia)
         {         
             id = name;
             this.distacia = distacia; 
         }
    }
	
}
