/*
 * Downloads a beach forecast XML feed in the background and flattens the first two forecast days
 * into a 24-slot string array of sky, wave, wind, feels-like temperature, water temperature, UV
 * and maximum temperature values. DownloadFileTask fetches and parses the document off the main
 * thread, then hands it to parseData in onPostExecute. parseData and getData share the array
 * field: parseData fills it in place, then replaces it with the reordered copy. getStringCielo
 * turns a numeric sky code into a Spanish description, and printMatrix dumps any string array to
 * standard output.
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

public class GetCurrentWeatherPlAem {

	/**
	 * Shared output buffer; parseData first writes 11 raw values per day (22 slots for two days),
	 * then swaps in a new reordered array of the same length.
	 */
	String[] array = new String[24];

	/**
	 * doInBackground never reads its arguments, so the three values built here do not change what
	 * is downloaded.
	 */
	public static void main(String argv[]){
		// creating object of the GetCurrentWeather class
		GetCurrentWeatherPlAem myActivity = new GetCurrentWeatherPlAem();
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
		 * Always requests the same fixed feed; any network, parser or I/O exception is swallowed
		 * and null is returned, which parseData then handles.
		 */
		@Override
		protected Document doInBackground(String... cps) {


			String url1 ="http://www.aemet.es/xml/playas/play_v2_3501701.xml";
			Document doc=null;
			try{
				URL url = new URL(url1);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				InputStream xml = new BufferedInputStream(url.openStream()); 

				//CREAMOS FACTORIA
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Turns off entity expansion, external entities and external DTD loading; if the
				// parser rejects one of these features the exception is ignored and parsing
				// continues with whatever settings were applied.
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
		 * Runs after the download finishes; a null result is passed straight to parseData, whose
		 * catch block absorbs the failure.
		 */
		@Override
		protected void onPostExecute(Document result) {
			parseData(result);
			super.onPostExecute(result);
		}

	}

	

	/**
	 * Any exception, including a null document or a missing element or attribute, is caught and
	 * printed; the array keeps whatever was written before the failure, and the reordering at the
	 * end is skipped.
	 */
	private void parseData(Document document) {

		try {

			Document doc = document;

			doc.getDocumentElement().normalize();

			// lista de nodos 
			NodeList nodo_prediccion = doc.getElementsByTagName("prediccion");

			//for para recorrer todos los nodos 'prediccion'
			for (int s = 0; s < nodo_prediccion.getLength(); s++) {
				//cojo cada nodo llamado prediccion y lo pongo en un objeto Node
				Node nodoItem = nodo_prediccion.item(s);

				if (nodoItem.getNodeType() == Node.ELEMENT_NODE) {

					Element elementos_prediccion = (Element) nodoItem;  

					NodeList nodo_dias = elementos_prediccion.getElementsByTagName("dia");

					//numero max 2 dias, los que caben en array
					int dias=nodo_dias.getLength();
					// Capped at two days because two days of 11 values (22 slots) is all the
					// 24-slot array can hold.
					if(dias>2)
						dias=2;
					// The write index starts again at 0 for every prediccion element, so a later
					// element overwrites an earlier one.
					int a=0;
					for (int i=0; i < dias; i++){

						/// Dia X info

						Element nodo_dia= (Element) nodo_dias.item(i);

						// fecha dia X
						array[a]=nodo_dias.item(i).getAttributes().getNamedItem("fecha").getNodeValue();  
						a++;

						/// CIELO


						// --- CIELO dia X
						NodeList nodo_cielo= nodo_dia.getElementsByTagName("estado_cielo");

						// Only the first estado_cielo under the day is read; a missing element or
						// attribute throws and ends the whole parse.
						array[a]=nodo_cielo.item(0).getAttributes().getNamedItem("descripcion1").getNodeValue(); //descripcion1
						a++; 
						array[a]=nodo_cielo.item(0).getAttributes().getNamedItem("descripcion2").getNodeValue(); //descripcion2
						a++; 


						/// VIENTO

						// --- VIENTO dia X
						NodeList nodo_viento= nodo_dia.getElementsByTagName("viento");

						array[a]=nodo_viento.item(0).getAttributes().getNamedItem("descripcion1").getNodeValue(); //descripcion1 viento
						a++;
						array[a]=nodo_viento.item(0).getAttributes().getNamedItem("descripcion2").getNodeValue(); //descripcion2 viento
						a++;

						/// OLEAJE

						// --- OLEAJE dia X
						NodeList nodo_oleaje= nodo_dia.getElementsByTagName("oleaje");

						array[a]=nodo_oleaje.item(0).getAttributes().getNamedItem("descripcion1").getNodeValue(); //descripcion1 oleaje
						a++;
						array[a]=nodo_oleaje.item(0).getAttributes().getNamedItem("descripcion2").getNodeValue(); //descripcion2 oleaje
						a++;
						
						
						/// Temperatura maxima
						// --- Temperatura dia X
						NodeList nodo_tmax= nodo_dia.getElementsByTagName("t_maxima");

						array[a]=nodo_tmax.item(0).getAttributes().getNamedItem("valor1").getNodeValue();
						a++;
						
						/// Sensacion termica
						NodeList nodo_stermi= nodo_dia.getElementsByTagName("s_termica");

						array[a]=nodo_stermi.item(0).getAttributes().getNamedItem("valor1").getNodeValue();
						a++;
						
						/// Temperatura agua
						NodeList nodo_tagua= nodo_dia.getElementsByTagName("t_agua");

						array[a]=nodo_tagua.item(0).getAttributes().getNamedItem("valor1").getNodeValue();
						a++;
						
						
						/// UV Maxima
						NodeList nodo_uvmax= nodo_dia.getElementsByTagName("uv_max");

						array[a]=nodo_uvmax.item(0).getAttributes().getNamedItem("valor1").getNodeValue();
						a++;

					}
					// reordenamos los datos de los dos primeros dias
					String[] tmparray = new String[24];
					tmparray[0]=array[1];
					tmparray[1]=array[2];
					tmparray[2]=array[12];
					tmparray[3]=array[13];
					tmparray[4]=array[5];
					tmparray[5]=array[6];
					tmparray[6]=array[16];
					tmparray[7]=array[17];
					tmparray[8]=array[3];
					tmparray[9]=array[4];
					tmparray[10]=array[14];
					tmparray[11]=array[15];
					tmparray[12]="-";
					tmparray[13]="-";
					tmparray[14]="-";
					tmparray[15]="-";
					tmparray[16]=array[8];
					tmparray[17]=array[19];
					tmparray[18]=array[9];
					tmparray[19]=array[20];
					tmparray[20]=array[10];
					tmparray[21]=array[21];
					tmparray[22]=array[7];
					tmparray[23]=array[18];
					// From here on the field holds the reordered layout, and a later parse writes
					// raw values into this same array before reordering it again.
					array=tmparray;
				} 
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * parseInt throws NumberFormatException for null or non-numeric input; numbers with no case
	 * fall through to "-". For example, "32" gives "Soleado", while 31 and 33 both give "Despejado
	 * (noche)".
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
	 * Prints each element, then a tab and its index, one per line, so null elements print as
	 * "null". A null array throws inside the try and prints "Matrix is empty!!" instead.
	 */
	public static void printMatrix(String[] m){
		try{
			int rows = m.length;
			String str = "";
			for (int i=0; i<rows; i++) {

				str += m[i] + "\t";
				System.out.println(str+" "+Integer.toString(i));

				str = "";
			}
		}catch (Exception e){System.out.println("Matrix is empty!!");}
	}
	
	/**
	 * Parses into the field, then returns the shared field itself rather than a copy, but only if
	 * slot 0 is non-null. After a full parse, slot 0 holds day one's first sky description;
	 * otherwise null is returned.
	 */
	public String[] getData(Document doc) {
		String[] array  =null;
		parseData(doc);
		if(this.array[0]!=null){
		 array = this.array;}
		return array;
	}


}
