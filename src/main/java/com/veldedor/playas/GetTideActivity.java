/*
 * Starting the activity sets the beach layout and launches GetInfo, an AsyncTask that downloads a
 * tide page with jsoup off the main thread. On that thread, parseTides cuts the last preformatted
 * block out of the page and splits five of its lines into date, time, height and tide type. It
 * then works out how many days into the current lunar cycle today falls. setData fills the beach
 * views from a 48-entry string array: text entries go straight into TextViews. Entries that read
 * "No" have their feature icon redrawn faded through adjustOpacity, and the number fields pass
 * through getNumber first.
 */
package com.veldedor.playas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class GetTideActivity extends Activity {
	

    //Atributos
	public static final double SYNMONTH = 29.53058868;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beach_ginfo);
        // The three empty strings are only there to satisfy execute; doInBackground never reads
        // its params.
        new GetInfo().execute("","","");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }
    
    /*
     * Tarea para descargar y parsear la información de mareas
     * 
     * */

    private class GetInfo extends AsyncTask<String, String, String[]> { 

    	/**
    	 * Page fetched by doInBackground; parseTides reads its last preformatted block.
    	 */
    	String url = "http://tides.mobilegeographics.com/locations/571.html"; //URL de información 
    	
    	
    	
		/**
		 * 48 entries, matching indices 0 to 47 that setData reads; entries stay null until
		 * something assigns them.
		 */
		String[] PlInfo = new String[48]; //Variable para datos
		
		//** Consigo las mareas de la web**//
		@Override
	    protected String[] doInBackground(String... params) {			
			Document doc;
	
	        // Ten-second timeout. On an IOException, or a page parseTides cannot read, the trace is
	        // printed and PlInfo is returned as it stands.
	        try {
	        	//Conecta jsoup
	            doc = Jsoup.connect(url).timeout(10*1000).get();
	            // Any exception from parseTides, such as a substring index past the end of a short
	            // line, lands in the catch below instead of ending the task.
	            parseTides(doc);
	            
	           
	        } 
	        catch (Exception e) {
				e.printStackTrace();
			}
						
			// Runs on the worker thread; the array returned here is what the framework passes to
			// onPostExecute on the main thread.
			return PlInfo;
		}
		
	    /**
	     * Receives the array from doInBackground on the main thread, where views may be touched;
	     * its body does nothing with it.
	     */
	    @Override
	    protected void onPostExecute(String[] datos) {         	
	    	
	    }	
	}
    
    /**
     * Expects an array of at least 48 entries. Only datos[0] is checked for null, so a null at any
     * other index read here throws NullPointerException at its toString call.
     */
    public void setData(String[] datos) {

    	// A null first entry means no data yet; the else branch starts another download task
    	// instead of touching the views.
    	if(datos[0] != null) {
    		
    		/*** Cabecera ***/
    		
    		//Título
			TextView txt_dat = (TextView) findViewById(R.id.txt_nombre);
			txt_dat.setText(datos[0].toString()); 
    		
    		//Localidad
			TextView txt_dat1 = (TextView) findViewById(R.id.txt_localidad);
			txt_dat1.setText(datos[1].toString()); 
    		
    		//Provincia
			TextView txt_dat2 = (TextView) findViewById(R.id.txt_provincia);
			// The third entry is shown in brackets after the second, for example " (Cádiz)".
			txt_dat2.setText(" ("+datos[2].toString() + ")");
    		
    		//Comunidad
			TextView txt_dat3 = (TextView) findViewById(R.id.txt_comunidad);
			txt_dat3.setText(datos[3].toString());
			
			//Descripción
			TextView txt_dat4 = (TextView) findViewById(R.id.txt_descripcion);
			txt_dat4.setText(datos[4].toString());
			
			/*** END Cabecera ***/
			
			
			/** Características de la playa **/

			//Tamaño
			TextView txt_dat5 = (TextView) findViewById(R.id.txt_c1_tamano);
			Integer width,lenght;  
			// Example: width "1.200 m" and length "35 m" go through getNumber as 1200 and 35, and
			// the text becomes "1200 x 35 metros".
			width = getNumber(datos[5].toString());
			lenght = getNumber(datos[6].toString());
			txt_dat5.setText(Integer.toString(width) + " x " + 
						Integer.toString(lenght)+ " metros");
			
			//Ocupación en verano
			TextView txt_dat6 = (TextView) findViewById(R.id.txt_c1_ocupa);
			txt_dat6.setText(datos[7].toString());
			
			//Urbanización
			TextView txt_dat7 = (TextView) findViewById(R.id.txt_c1_urba);
			txt_dat7.setText(datos[8].toString());
			
			//Tipo de arena
			TextView txt_dat8 = (TextView) findViewById(R.id.txt_c1_tarena);
			// Joins entry 10 with entry 11, which is lower-cased in the device locale.
			txt_dat8.setText(datos[10].toString()+" "+datos[11].toString().toLowerCase(Locale.getDefault()));
			
			//Calidad del baño
			TextView txt_dat9 = (TextView) findViewById(R.id.txt_c1_cbano);
			txt_dat9.setText(datos[12].toString());
			
			//Zonas de fondeo
			
			ImageView fondeo = (ImageView) findViewById(R.id.ico_fondeo);
			// Unlike the checks below, this one fades the icon whenever the text contains "No",
			// even if it also contains "Si".
			if(datos[13].toString().contains("No")){
				ImageView myImage = (ImageView) findViewById(R.id.ico_fondeo);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_fondeo);
	            // The fresh bitmap is decoded again from resources rather than taken from the
	            // view, and opacity 50 leaves about 50/255 ≈ 20% of its alpha.
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			
			//Nudista
			if(datos[14].toString().contains("No")  && !datos[14].toString().contains("Si")){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_nudista);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_nudist);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Vegetación
			
			if(datos[15].toString().contains("No")  && !datos[15].toString().contains("Si")){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_vegeta);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_vegeta);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Zona protegida
			if(datos[16].toString().contains("No") && !datos[16].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_zonap);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_zonap);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Paseo marítimo
			if(datos[9].toString().contains("No") && !datos[9].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_paseom);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_paseom);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Bandera azul 
			if(datos[17].toString().contains("No") && !datos[17].toString().contains("Si")){
				ImageView myImage = (ImageView) findViewById(R.id.img_bazul);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_bazul);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Zona equipos voley playa
			if(datos[18].toString().contains("No") && !datos[18].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_equipov);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_equipov);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Zonas de señalizacion acuatica
			if(datos[19].toString().contains("No") && !datos[19].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_senap);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_senap);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Presencia policía local
			if(datos[20].toString().contains("No") && !datos[20].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_plocal);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_poli);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Cruz roja
			if(datos[21].toString().contains("No") && !datos[21].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_cruzr);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_cruzr);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Equipo de salvamento
			if(datos[22].toString().contains("No")  && !datos[22].toString().contains("Si")){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_equiposal);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_equiposal);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Nombre hospital
			TextView txt_dat10 = (TextView) findViewById(R.id.txt_c1_nhosp);
			txt_dat10.setText(datos[23].toString());
			
			//Distancia hospital
			TextView txt_dat11 = (TextView) findViewById(R.id.txt_c1_dhosp);
			txt_dat11.setText(datos[24].toString());

			//Tiempo hospital
			TextView txt_dat12 = (TextView) findViewById(R.id.txt_c1_thosp);
			txt_dat12.setText(datos[25].toString());
			
			//Distancia hospital
			TextView txt_dat13 = (TextView) findViewById(R.id.txt_c1_dishosp);
			txt_dat13.setText(datos[26].toString());
			
			//Accesibilidad
			TextView txt_dat14 = (TextView) findViewById(R.id.txt_c1_acce);
			txt_dat14.setText(datos[27].toString());
			
			//Silla de acceso al mar
			if(datos[28].toString().contains("No") && !datos[28].toString().contains("Si")){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_sacce);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_sacce);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Minusválidos
			if(datos[29].toString().contains("No") && !datos[29].toString().contains("Si")){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_minus);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_minus);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Aparcamiento
			if(datos[32].toString().contains("No") && !datos[32].toString().contains("Si")){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_aparca);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_aparca);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Carretera próxima
			TextView txt_dat15 = (TextView) findViewById(R.id.txt_c1_carprox);
			// Entries 30 and 31 are text, while entry 32 above drives an icon, so the fields here
			// do not follow index order.
			txt_dat15.setText(datos[30].toString()); 
			
			//Autobús
			TextView txt_dat16 = (TextView) findViewById(R.id.txt_c1_bus);
			txt_dat16.setText(datos[31].toString());

			//Info
			if(datos[33].toString().contains("No") && !datos[33].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_info);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_info);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			
			//Baños
			if(datos[34].toString().contains("No") && !datos[34].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_banos);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_banos);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Duchas
			if(datos[35].toString().contains("No") && !datos[35].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_ducha);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_ducha);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Teléfono público
			if(datos[36].toString().contains("No") &&  !datos[36].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_tlf);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_tlf);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Papeleras
			if(datos[37].toString().contains("No") && !datos[37].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_papel);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_pape);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			
			//Pasarela acceso
			if(datos[38].toString().contains("No") && !datos[38].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_pacce);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_pacce);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
						
			//Servicio de limpieza
			if(datos[39].toString().contains("No") && !datos[39].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_slimp);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_slimp);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Alquiler de sombrillas
			if(datos[40].toString().contains("No") && !datos[40].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_alqsom);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_alqsomb);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			if(datos[41].toString().contains("No") && !datos[41].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_alqham);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_alqham);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			if(datos[42].toString().contains("No") && !datos[42].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_alqnau);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_alqnau);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			if(datos[43].toString().contains("No") && !datos[43].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_kios);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_kios);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			if(datos[44].toString().contains("No") && !datos[44].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_clubnau);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_clubnau);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Club de submarinsmo
			if(datos[45].toString().contains("No") && !datos[45].toString().contains("Si") ){
				ImageView myImage = (ImageView) findViewById(R.id.img_c1_sub);
	            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_sub);
	            myImage.setImageBitmap(adjustOpacity(bitmap, 50));
			}
			
			//Observaciones
			TextView txt_dat17 = (TextView) findViewById(R.id.txt_c1_observ);
			// Entry 47 is the last one read, which is why the array needs at least 48 slots.
			txt_dat17.setText(datos[47].toString()); 
			
	
			/** END Características de la playa **/			
			
		} else new GetInfo().execute("","","");
    	
    }
    
    private Bitmap adjustOpacity(Bitmap bitmap, int opacity)
    {
        // Canvas can only draw into a mutable bitmap, so an immutable one, as
        // BitmapFactory.decodeResource usually returns, is copied as ARGB_8888 with a mutable
        // flag.
        Bitmap mutableBitmap = bitmap.isMutable()
                               ? bitmap
                               : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        // Only the alpha byte is set, with red, green and blue left at zero; the mask keeps
        // opacity in 0 to 255, so 300 would become 44.
        int colour = (opacity & 0xFF) << 24;
        // DST_IN keeps the bitmap's own colours and multiplies each pixel's alpha by the colour's
        // alpha divided by 255; with opacity 50, a pixel with alpha 255 ends near 50.
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return mutableBitmap;
    }
    
	/**
	 * Keeps the digits of the first number in txt, skipping punctuation and spaces inside it, and
	 * stops at the first letter once a digit has been seen. Example: "1.500 m" becomes "01500" and
	 * then 1500. An empty string throws at charAt(0), and text without digits returns 0.
	 */
	private Integer getNumber(String txt) {
		boolean cont = true;
		int cont2 = 0;
		// Starting at "0" lets Integer.valueOf parse the result even when no digit is found; the
		// leading zero does not change the value.
		String fin = "0";
		while (cont) {
			char ch = txt.charAt(cont2);
			// Character.getNumericValue('.') is -1, the value of any character with no numeric
			// meaning, so dots, commas and spaces pass this test and are skipped. Letters have
			// values 10 to 35 and fall to the else branch.
			if (Character.isDigit(ch) || Character.getNumericValue(ch) == Character.getNumericValue('.')) {
				if (Character.isDigit(ch))
					fin = fin + ch;
			}	
			else {
				// Once a digit has been appended, fin is a new String object, so this identity
				// test against the literal succeeds and the loop ends at the next letter; before
				// any digit, letters are skipped.
				if (fin != "0")	cont = false;
			}
			cont2++;
			if (cont2 >= txt.length())
				cont = false;
		}
		// A digit run long enough to exceed the int range makes valueOf throw
		// NumberFormatException.
		return Integer.valueOf(fin);
	}
	
	//Parseo de las mareas
	private void parseTides(Document doc){
		// Room for 20 rows of date, time, height and type, though the loop below fills only rows 0
		// to 4.
		String[][] tides = new String[20][4];
		String data;
		int ini,fin;
		
		//Limpio el html
		String scriptString = cleanString(doc.toString());
			
		//obtengo información marea
		ini = scriptString.lastIndexOf("<td><pre>");
		// If "<td><pre>" is missing, ini becomes 8 rather than -1. A missing closing marker makes
		// substring throw, and doInBackground catches it.
		ini = ini + "<td><pre>".length();
		fin = scriptString.lastIndexOf("</pre></td>");
		
		// The block between the last opening and closing pre-cell markers is the tide table.
		data = scriptString.substring(ini, fin);
	
		//Parseo de los datos recibidos
		String[] sep = data.split("\n");
		
		//Parseo
		for(int i=4; i<=8; i++) {
			String fecha = sep[i].substring(0, 10);
			tides[i-4][0] = fecha;
			String hora = sep[i].substring(10, 19);
			hora = hora.trim();
			tides[i-4][1] = hora;
			String resto = sep[i].substring(27, sep[i].length());
			// Rows without "meters" keep a null height and type.
			if(resto.contains("meters")) {
				// Example: resto " 3.45 meters  High Tide" gives "3,45", and the text after the last
				// "meters" becomes "Pleamar".
				tides[i-4][2] = resto.substring(0, 5);
				// The first five characters of the rest hold the height, trimmed of padding; the
				// decimal point becomes a comma.
				tides[i-4][2] = tides[i-4][2].trim();
				tides[i-4][2] = tides[i-4][2].replace(".", ",");
				// Only the text after the last "meters" is kept, then translated to Spanish tide
				// names.
				tides[i-4][3] = resto.substring(resto.lastIndexOf("meters"));
				tides[i-4][3] = tides[i-4][3].replace("meters", "");
				tides[i-4][3] = tides[i-4][3].trim();
				tides[i-4][3] = tides[i-4][3].replace("Low Tide", "Bajamar");
				tides[i-4][3] = tides[i-4][3].replace("High Tide", "Pleamar");
			}
		}
		
		// Today's date and a fixed reference date give the elapsed time that sets the current moon
		// phase.
		Date hoy = new Date();
		Date primeraLuna = new Date();
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Parsed as local midnight in the default time zone; on a ParseException, primeraLuna
			// keeps the current time from its initialisation, so the elapsed time is about zero.
			primeraLuna = simpleDateFormat.parse("2009-04-09");
		} catch (ParseException e) {
			e.printStackTrace();
		}
				
		Long primeraLunaMs = primeraLuna.getTime();
		Long hoyMs = hoy.getTime();
		// Example: 45 days after the reference is 3888000000 ms; the cycle length below is
		// 2551442861 ms after the cast, leaving 1336557139 ms, which gives 15 whole days.
		Long transcurridoMs = hoyMs-primeraLunaMs;
		// The remainder takes the sign of transcurridoMs: for dates after the reference it is the
		// time into the current lunar cycle, counted from the reference date.
		Long cicloMs = transcurridoMs % (long) (SYNMONTH * 86400000); //mes sinódico en ms
		// Whole days, from 0 to 29 for dates after the reference.
		Long fases = cicloMs / 86400000 ;
		
	}
	
    /**
     * Decodes HTML entities first and Java escape sequences second, so entity text and backslash
     * escapes both reach the markers and columns parseTides searches for.
     */
    private String cleanString(String str) {
    	String nstr;
		nstr = StringEscapeUtils.unescapeHtml(str);
		return StringEscapeUtils.unescapeJava(nstr);
	}
}
