/*
 * Downloads a weather RSS feed in the background and stores the current conditions plus up to six
 * forecast days in a 7x16 string grid. DownloadFileTask fetches and parses the XML, and
 * onPostExecute passes it to parseData, which fills the shared array field in place. getData runs
 * the same parse on a given document and adds a text description of the current sky code in column
 * 15. getIcoCielo and getStringCielo convert the numeric sky code into a drawable id and a Spanish
 * text respectively.
 */
package com.veldedor.playas;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetCurrentWeatherYah {

	// fila 0: datos actuales, filas 1-6: prevision por dias
	String[][] array = new String[7][16];

	/**
	 * The arguments passed to execute are never read by doInBackground, so they have no effect on
	 * the request.
	 */
	public static void main(String argv[]){
		// creating object of the GetCurrentWeather class
		GetCurrentWeatherYah myActivity = new GetCurrentWeatherYah();
		// creating object of the inner class
		DownloadFileTask asyncTask = myActivity.new DownloadFileTask();
		// creating data
		String[] args = new String[3];
		args[0] ="48015";
		args[1] = null;
		args[2] = null;
		asyncTask.execute(args);
	}


	private class DownloadFileTask extends AsyncTask<String, Integer, Document>{

		/**
		 * Always fetches the same fixed feed URL; on any exception the error is silently dropped
		 * and null is returned, so the caller must cope with a null document.
		 */
		@Override
		protected Document doInBackground(String... cps) {


			String url1 ="http://weather.yahooapis.com/forecastrss?w=20220057&u=c";
			Document doc=null;
			try{
				URL url = new URL(url1);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				InputStream xml = new BufferedInputStream(url.openStream()); 

				//CREAMOS FACTORIA
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Disables entity expansion, external entities and external DTD loading; a
				// ParserConfigurationException from an unsupported feature is ignored and the
				// builder is still created.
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

			}catch (Exception e){ }
			return doc;
		}
		
		
		/**
		 * The result may be null; parseData catches the resulting NullPointerException, so the
		 * grid is simply left unchanged.
		 */
		@Override
		protected void onPostExecute(Document result) {
			parseData(result);
			super.onPostExecute(result);
		}

	}

	

	/**
	 * Grid columns are filled by position. Forecast rows use columns 0-3 (date, low, high, code),
	 * and row 0 uses columns 0-14. Any missing element or attribute throws, is caught and printed,
	 * and leaves the values written so far in place.
	 */
	private void parseData(Document document) {

		try {

			Document doc = document;

			doc.getDocumentElement().normalize();

			// lista de nodos 
			NodeList nodo_prediccion = doc.getElementsByTagName("channel");


			for (int s = 0; s < nodo_prediccion.getLength(); s++) {
				Node nodoItem = nodo_prediccion.item(s);

				if (nodoItem.getNodeType() == Node.ELEMENT_NODE) {

					//casting de nodoItem como elemento -> el nodoItem no tiene métodos como getElementsByTagName
					Element elementos_prediccion = (Element) nodoItem;  
					// The factory is not namespace-aware by default, so prefixed names such as
					// "yweather:forecast" are matched literally, prefix included.
					NodeList nodo_dias = elementos_prediccion.getElementsByTagName("yweather:forecast");

					//numero max 6 dias
					int dias=nodo_dias.getLength();
					// Limited to six because rows 1-6 are the only forecast rows; any extra
					// forecast elements are ignored, and with fewer days the remaining rows stay
					// null.
					if(dias>6)
						dias=6;
					
					// Writes go to row i+1 because row 0 is kept for current conditions, so the
					// first forecast day lands in row 1.
					for (int i=0; i < dias; i++){

						/// Dia X info
						array[i+1][0]=nodo_dias.item(i).getAttributes().getNamedItem("date").getNodeValue();  
						array[i+1][1]=nodo_dias.item(i).getAttributes().getNamedItem("low").getNodeValue(); //temperatura minima
						array[i+1][2]=nodo_dias.item(i).getAttributes().getNamedItem("high").getNodeValue(); //temperatura maxima
						array[i+1][3]=nodo_dias.item(i).getAttributes().getNamedItem("code").getNodeValue(); //código had cielo
						
					}
					
					// Only the first match of each tag is read; if the tag is absent, item(0)
					// returns null and the parse stops here.
					NodeList nodo_lat = elementos_prediccion.getElementsByTagName("geo:lat");						// --- LATITUD
					array[0][0]=nodo_lat.item(0).getTextContent();
					
					NodeList nodo_lon = elementos_prediccion.getElementsByTagName("geo:long"); 						// --- LONGITUD
					array[0][1]=nodo_lon.item(0).getTextContent();
					
					NodeList nodo_actualizacion = elementos_prediccion.getElementsByTagName("lastBuildDate"); 						// --- FECHA Y HORA
					array[0][2]=nodo_actualizacion.item(0).getTextContent();
					
					NodeList nodo_ahora = elementos_prediccion.getElementsByTagName("yweather:condition"); 						// --- Ahora mismo
					// Column 3 of row 0 is the condition code that getData checks and later
					// converts into text in column 15.
					array[0][3]=nodo_ahora.item(0).getAttributes().getNamedItem("code").getNodeValue(); 	//Código HAD Cielo
					array[0][4]=nodo_ahora.item(0).getAttributes().getNamedItem("temp").getNodeValue(); 	//Temperatura actual
					array[0][5]=nodo_ahora.item(0).getAttributes().getNamedItem("date").getNodeValue(); 	//Fecha
					//ahora mismo en dias es el 0!!
					
					NodeList nodo_viento = elementos_prediccion.getElementsByTagName("yweather:wind"); 						// --- VIENTO ahora mismo
					array[0][6]=nodo_viento.item(0).getAttributes().getNamedItem("chill").getNodeValue(); 	//Sensación térmica
					array[0][7]=nodo_viento.item(0).getAttributes().getNamedItem("direction").getNodeValue(); 	//Dirección del viento
					array[0][8]=nodo_viento.item(0).getAttributes().getNamedItem("speed").getNodeValue(); 	//Velocidad de viento
					
					NodeList nodo_atmos = elementos_prediccion.getElementsByTagName("yweather:atmosphere"); 			// --- Más cosas ahora mismo
					array[0][9]=nodo_atmos.item(0).getAttributes().getNamedItem("humidity").getNodeValue(); 		//Humedad
					array[0][10]=nodo_atmos.item(0).getAttributes().getNamedItem("visibility").getNodeValue(); 	//Visibilidad
					array[0][11]=nodo_atmos.item(0).getAttributes().getNamedItem("pressure").getNodeValue(); 	//Presión atmosférica
					array[0][12]=nodo_atmos.item(0).getAttributes().getNamedItem("rising").getNodeValue(); 	//Tendencia de la presión
					
					NodeList nodo_astro = elementos_prediccion.getElementsByTagName("yweather:astronomy"); 			// --- Más cosas ahora mismo
					array[0][13]=nodo_astro.item(0).getAttributes().getNamedItem("sunrise").getNodeValue(); 		//Amanecer
					array[0][14]=nodo_astro.item(0).getAttributes().getNamedItem("sunset").getNodeValue(); 	//Anochecer
					
					// Called once per channel element, after that channel's values have been
					// stored.
					printMatrix(array);
				} 
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Returns the shared field itself, not a copy, and only when a current condition code was
	 * stored; if the parse failed before then, null is returned. For example, code "26" puts
	 * "Nublado" into [0][15].
	 */
	public String[][] getData(Document doc) {
		String[][] array  =null;
		parseData(doc);
		if(this.array[0][3]!=null){
			this.array[0][15]=getStringCielo(this.array[0][3]);
			array = this.array;}
		return array;
	}
	
	/**
	 * Maps a numeric sky code to an R.drawable field, grouping several codes onto one icon: 32, 34
	 * and 36 all give ico_wd_sol. Codes 23 and 24, and any code without a case, give
	 * ico_w_desconocido.
	 */
	public int getIcoCielo(int cod){
		int cielo;
		switch (cod) {
		case 31:
			cielo=R.drawable.ico_wn_sol;break;					//--------- CLEAR (night)
		case 33:
			cielo=R.drawable.ico_wn_sol;break;					//--------- CLEAR (night)
		case 32: 
			cielo=R.drawable.ico_wd_sol;break;					//--------- CLEAR (day)
		case 34:
			cielo=R.drawable.ico_wd_sol;break;					//--------- CLEAR (day)
		case 30:
			cielo=R.drawable.ico_wd_intnub;break;				//--------- INC. NUBES (day)
		case 28:
			cielo=R.drawable.ico_wd_intsol;break;					//--------- INT. SOL (day)
		case 29:
			cielo=R.drawable.ico_wn_intnub;break;				//--------- INC. NUBES (night)
		case 27:
			cielo=R.drawable.ico_wn_intsol;break;				//--------- INT. SOL (night)
		case 26:
			cielo=R.drawable.ico_w_nuboso;break;				//--------- NUBLOSO
		case 16:
			cielo=R.drawable.ico_w_nieve;break;					//--------- NIEVE
		case 46:
			cielo=R.drawable.ico_w_nieve;break;
		case 41:
			cielo=R.drawable.ico_w_nieve;break;
		case 43:
			cielo=R.drawable.ico_w_nieve;break;		
		case 17:
			cielo=R.drawable.ico_w_nieve;break;					//--------- HAIL
		case 15:
			cielo=R.drawable.ico_w_nieve;break;					//--------- NIEVE
		case 35:
			cielo=R.drawable.ico_w_aguanieve;break;				//--------- LLUVIA+HAIL
		case 18:
			cielo=R.drawable.ico_w_aguanieve;break;				//--------- SLEET
		case 8:
			cielo=R.drawable.ico_w_aguanieve;break;				//--------- FREZZING DRIZZLE
		case 10:
			cielo=R.drawable.ico_w_aguanieve;break;				//--------- FREEZING RAIN
		case 6:
			cielo=R.drawable.ico_w_aguanieve;break;				//--------- LLUVIA+SLEET
		case 7:
			cielo=R.drawable.ico_w_aguanieve;break;				//--------- SNOW && SLEET
		case 5:
			cielo=R.drawable.ico_w_aguanieve;break;				//--------- RAIN && SNOW
		case 42:
			cielo=R.drawable.ico_w_aguanieve;break;				//--------- RAIN && SNOW
		case 4:
			cielo=R.drawable.ico_wd_soltormentas;break;	
		case 47:
			cielo=R.drawable.ico_wd_soltormentas;break;				//--------- TORMENTAS
		case 9:
			cielo=R.drawable.ico_w_lluviali;break;					//--------- LLUVIA LIGERA
		case 12:
			cielo=R.drawable.ico_w_lluvia;break;					//--------- LLUVIA NORMAL
		case 11:
			cielo=R.drawable.ico_w_lluvia;break;
		case 40:
			cielo=R.drawable.ico_wd_intnublluv;break;
		case 37:
			cielo=R.drawable.ico_wd_soltormentas;break;
		case 38:
			cielo=R.drawable.ico_wd_soltormentas;break;
		case 39:
			cielo=R.drawable.ico_wd_soltormentas;break;
		case 3:
			cielo=R.drawable.ico_w_tormenta;break;
		case 2:
			cielo=R.drawable.ico_w_tormenta;break;
		case 1:
			cielo=R.drawable.ico_w_tormenta;break;
		case 0:
			cielo=R.drawable.ico_w_tormenta;break;
		case 13:
			cielo=R.drawable.ico_w_nieve;break;
		case 14:
			cielo=R.drawable.ico_wd_solnieve;break;
		case 25:
			cielo=R.drawable.ico_w_niebla;break;
		case 20:
			cielo=R.drawable.ico_w_niebla;break;
		case 19:
			cielo=R.drawable.ico_w_niebla;break;
		case 21:
			cielo=R.drawable.ico_wd_solniebla;break;
		case 22:
			cielo=R.drawable.ico_w_niebla;break;
		case 44:
			cielo=R.drawable.ico_wd_intnub;break;
		case 45:
			cielo=R.drawable.ico_w_tormenta;break;
		case 24:
			cielo=R.drawable.ico_w_desconocido;break;
		case 23:
			cielo=R.drawable.ico_w_desconocido;break;
		case 36:
			cielo=R.drawable.ico_wd_sol;break;
		default:
			cielo=R.drawable.ico_w_desconocido;break;
		}
		return cielo;
	}

	
	/**
	 * Throws NumberFormatException when cod is null or not numeric; unknown numbers return "-".
	 * For example, "45" gives "Tormentas eléctricas", the same text as 4.
	 */
	public String getStringCielo(String cod){

		String descr;
		Integer codi=Integer.parseInt(cod);
		switch (codi) {
		case 34:
			descr="Despejado (día)";break;
		case 32: 
			descr="Soleado";break;
		case 33:
			descr="Despejado (noche)";break;
		case 31:
			descr="Despejado (noche)";break;
		case 30:
			descr="Parcialmente nublado (día)";break;
		case 28:
			descr="Muy nublado (día)";break;
		case 29:
			descr="Parcialmente nublado (noche)";break;
		case 27:
			descr="Muy nublado (noche)";break;
		case 26:
			descr="Nublado";break;
		case 16:
			descr="Nieve";break;
		case 46:
			descr="Nieve";break;
		case 35:
			descr="Lluvia y granizo";break;
		case 17:
			descr="Granizo";break;
		case 8:
			descr="Llovizna congelada";break;
		case 10:
			descr="Lluvia congelada";break;
		case 18:
			descr="Aguanieve";break;
		case 25:
			descr="Helada";break;
		case 9:
			descr="Llovizna";break;
		case 40:
			descr="Lluvia dispersa";break;
		case 11:
			descr="Chaparrones";break;
		case 39:
			descr="Tormentas eléctricas dispersas";break;
		case 4:
			descr="Tormentas eléctricas";break;
		case 45:
			descr="Tormentas eléctricas";break;
		case 47:
			descr="Tormentas eléctricas aisladas";break;
		case 37:
			descr="Tormentas eléctricas aisladas";break;
		case 15:
			descr="Nieve con viento";break;
		case 5:
			descr="Lluvia y nieve";break;
		case 6:
			descr="Lluvia y aguanieve";break;
		case 13:
			descr="Ráfagas de nieve";break;
		case 41:
			descr="Nieve densa";break;
		case 42:
			descr="Nieve y lluvia dispersas";break;
		case 43:
			descr="Nieve densa";break;
		case 7:
			descr="Nieve y aguanieve";break;
		case 20:
			descr="Neblina";break;
		case 21:
			descr="Niebla ligera";break;
		case 22:
			descr="Neblina";break;
		case 38:
			descr="Tormentas eléctricas dispersas";break;
		case 2:
			descr="Huracán";break;
		case 1:
			descr="Tormenta tropical";break;
		case 0:
			descr="Tornado";break;
		case 3:
			descr="Grandes tormentas eléctricas";break;
		case 14:
			descr="Nevada ligera";break;
		case 19:
			descr="Polvo";break;
		case 23:
			descr="Vendaval";break;
		case 24:
			descr="Ventoso";break;
		case 44:
			descr="Parcalemnte nublado";break;
		case 12:
			descr="Chaparrones";break;
		case 36:
			descr="Caluroso";break;

		default:
			descr="-";break;
		}

		return descr;
	}



	/**
	 * Concatenates each row's cells with tabs and resets the buffer at the end of every row; only
	 * the catch path writes to standard output, when m or m[0] is null.
	 */
	public static void printMatrix(String[][] m){
		try{
			int rows = m.length;
			int columns = m[0].length;
			String str = "";
			for (int i=0; i<rows; i++) {
				int col = 0;

				for (int j=0; j<columns; j++) {

					str += m[i][j] + "\t";
					col = col+1;
					// With 16 columns per row, col reaches at most 16, so this branch is never
					// entered for this grid.
					if (col> 16){
						str +="\n";
						col=0;
					}
				}
				str = "";
			}
		}catch (Exception e){System.out.println("Matrix is empty!!");}
	}



}
