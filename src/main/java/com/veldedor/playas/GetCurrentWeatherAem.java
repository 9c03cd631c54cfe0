/*
 * Turns an XML municipal forecast into a fixed 8-by-69 grid of strings, and maps sky-state codes
 * to icons and Spanish labels. parseData walks each prediccion element, gives each dia child its
 * own row and writes each measurement group into a fixed band of columns. It then puts the issue
 * time, town and province into row 0. Both getData and the download task's onPostExecute fill the
 * shared dia field, and getData returns that same array. DownloadFileTask fetches and parses the
 * XML on a background thread, and main only starts one such task.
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

public class GetCurrentWeatherAem {
	/**
	 * Rows are forecast days in document order, at most 8. Columns are: 0 date attribute, 1
	 * child-node count, 2-7 rain probability, 8-13 snow level, 14-19 sky state, 20-25 wind
	 * direction, 26-31 wind speed, 32-37 gusts, 38-43 temperature (max, min, then data points),
	 * 44-49 feels-like, 50-55 humidity and 56 UV. Row 0 also holds 66 issue time, 67 town and 68
	 * province.
	 */
	String[][] dia = new String[8][69];
	
	  /**
	   * Creates an instance and starts a download through the inner task; doInBackground reads
	   * only the first argument, the locality code.
	   */
	  public static void main(String[] args){
	    final GetCurrentWeatherAem myActivity = new GetCurrentWeatherAem();
	    
	    DownloadFileTask asyncTask = myActivity.new DownloadFileTask();
		asyncTask.execute("48015",null,null);          
	  }
	
	

	//Option to get the parsed data as array (with document before)
	public String[][] getData(Document doc){
		// Fills dia in place without clearing it, so cells the new document does not reach keep
		// values from an earlier parse.
		parseData(doc);
		return dia;
	}
	
	/**
	 * Every failure is caught at the end and only printed, and whatever was written before it
	 * stays in dia. This covers a null document, a missing child element, or a row or column past
	 * the grid's bounds.
	 */
	private void parseData(Document doc){ 
	      try {
	         // normalize merges adjacent text nodes and drops empty ones, which affects the child
	         // count stored in column 1.
	         doc.getDocumentElement().normalize();
	 
	         //Nodos Prediccion
	         NodeList nodo_prediccion = doc.getElementsByTagName ("prediccion");
	 
	         // Each prediccion element restarts at row 0, so a later one overwrites the rows of an
	         // earlier one.
	         for (int p=0;p<nodo_prediccion.getLength();p++) {
	 
	        	 //Tomamos un nodo para empezar
	        	 Node nodo_prediccion2 = nodo_prediccion.item (p);
 
	        	 //Elemento dia
	        	 if (nodo_prediccion2.getNodeType() == Node.ELEMENT_NODE) {
	        		 Element elementos_prediccion = (Element)nodo_prediccion2;
	        
	        		 //Lista de elementos dia
	        		 NodeList nodo_dias = elementos_prediccion.getElementsByTagName("dia");        		 
	        		 int dias = nodo_dias.getLength();
	        		 
	        		 //Recorremos los dias
	        		 for(int i=0; i<dias; i++){
	        		   
	        			 //Fecha
	        			 dia[i][0] = nodo_dias.item(i).getAttributes().getNamedItem("fecha").getNodeValue();
	 
	        			 Element elementos_dias = (Element)nodo_dias.item(i);
	        			 
//	        			 Priemera fila "Info horas"
	        			 NodeList lista_elementos_dias = elementos_dias.getChildNodes();
	        			 // getChildNodes counts every child node, including text nodes between
	        			 // elements, so the figure is larger than the number of child elements.
	        			 int contador_hijos = lista_elementos_dias.getLength();
	        			 //Recogemos el numero
	        			 dia[i][1]=Integer.toString(contador_hijos);
	        			 
//	        			 Precipitaciones
	        			 NodeList lista_precipitaciones = elementos_dias.getElementsByTagName("prob_precipitacion");
	        			 int contador_precip = lista_precipitaciones.getLength();
	        			 //Recogemos las precipitaciones
	        			 for(int n=0; n<contador_precip; n++){
	        				 // Six slots, 2 to 7, are set aside; a seventh value would land in
	        				 // column 8, where the snow band writes next.
	        				 dia[i][n+2]=lista_precipitaciones.item(n).getTextContent();
	        			 }
	        			 
//	        			 Cota Nieve
	        			 NodeList lista_nieve = elementos_dias.getElementsByTagName("cota_nieve_prov");
	        			 int contador_nieve = lista_nieve.getLength();
	        			 //Recogemos las cotas
	        			 for(int n=0; n<contador_nieve; n++){
	        				 dia[i][n+8]=lista_nieve.item(n).getTextContent();
	        			 }
	        			 
//	        			 Estado Cielo
	        			 NodeList lista_cielo = elementos_dias.getElementsByTagName("estado_cielo");
	        			 int contador_cielo = lista_cielo.getLength();
	        			 //Recogemos los estados de cielo
	        			 for(int n=0; n<contador_cielo; n++){
	        				 // Stored as read; getStringCielo accepts such text and removes any n
	        				 // before parsing it.
	        				 dia[i][n+14]=lista_cielo.item(n).getTextContent();
	        			 }
	        			 
//	        			 Viento
	        			 NodeList lista_viento = elementos_dias.getElementsByTagName("viento");
	        			 int contador_viento = lista_viento.getLength();
	        			 //Recogemos las vientos
	        			 for(int n=0; n<contador_viento; n++){
	        				 //Direccion
	        				 Element elementos_viento = (Element)lista_viento.item(n);
	        				 NodeList lista_elementos_viento_direccion = elementos_viento.getElementsByTagName("direccion");
	        				 // Only the first direccion and the first velocidad inside each viento
	        				 // are kept; if either is missing, item(0) is null and the exception
	        				 // ends the parse.
	        				 dia[i][n+20]=lista_elementos_viento_direccion.item(0).getTextContent();
	        				 
	        				 //Velocidad
	        				 NodeList lista_elementos_viento_velocidad = elementos_viento.getElementsByTagName("velocidad");
	        				 dia[i][n+26]=lista_elementos_viento_velocidad.item(0).getTextContent();
	        			 }
	        			 
//	        			 Racha de viento
	        			 NodeList lista_racha = elementos_dias.getElementsByTagName("racha_max");
	        			 int contador_racha = lista_racha.getLength();
	        			 //Recogemos las rachas
	        			 for(int n=0; n<contador_racha; n++){
	        				 dia[i][n+32]=lista_racha.item(n).getTextContent();
	        			 }
	        			 
//	        			Temperatura
	        			 NodeList lista_temperatura = elementos_dias.getElementsByTagName("temperatura");
	        			 int contador_temperatura = lista_temperatura.getLength();
	        			 //Recogemos las temperaturas
	        			 for(int n=0; n<contador_temperatura; n++){
	        				 //Temperatura maxima
	        				 Element elementos_temperatura = (Element)lista_temperatura.item(n);
	        				 NodeList lista_elementos_temperatura_maxima = elementos_temperatura.getElementsByTagName("maxima");
	        				 // The offsets assume one temperatura element per day: with n at 0,
	        				 // max goes to 38, min to 39 and data points from 40 on.
	        				 dia[i][n+38]=lista_elementos_temperatura_maxima.item(0).getTextContent();
	        				 
	        				 //Temperatura minima
	        				 NodeList lista_elementos_temperatura_minima = elementos_temperatura.getElementsByTagName("minima");
	        				 dia[i][n+39]=lista_elementos_temperatura_minima.item(0).getTextContent();
	        				 
	        				//Datos Temperatura
	        				 if (elementos_temperatura.getElementsByTagName("dato")!=null){
	        					 // Four dato elements fill columns 40 to 43, the rest of the
	        					 // temperature band.
	        					 for(int c=0; c<elementos_temperatura.getElementsByTagName("dato").getLength(); c++){
	        						 NodeList lista_elementos_temperatura_dato = elementos_temperatura.getElementsByTagName("dato");
	        						 dia[i][c+40]=lista_elementos_temperatura_dato.item(c).getTextContent();
	        					 }
	        				 }
	        			 }
	        			 
//	        			 Sensacion termica
	        			 NodeList lista_sensacion = elementos_dias.getElementsByTagName("sens_termica");
	        			 int contador_sensacion = lista_sensacion.getLength();
	        			 //Recogemos las sensaciones
	        			 for(int n=0; n<contador_sensacion; n++){
	        				 //Sensacion maxima
	        				 Element elementos_sensacion = (Element)lista_sensacion.item(n);
	        				 NodeList lista_elementos_sensacion_maxima = elementos_sensacion.getElementsByTagName("maxima");
	        				 // Same scheme as temperature, shifted to 44: max in 44, min in 45 and
	        				 // data points from 46.
	        				 dia[i][n+44]=lista_elementos_sensacion_maxima.item(0).getTextContent();
	        				 
	        				 //Sensacion minima
	        				 NodeList lista_elementos_sensacion_minima = elementos_sensacion.getElementsByTagName("minima");
	        				 dia[i][n+45]=lista_elementos_sensacion_minima.item(0).getTextContent();
	        				 
	        				//Datos Sensacion
	        				 if (elementos_sensacion.getElementsByTagName("dato")!=null){
	        					 for(int c=0; c<elementos_sensacion.getElementsByTagName("dato").getLength(); c++){
	        						 NodeList lista_elementos_sensacion_dato = elementos_sensacion.getElementsByTagName("dato");
	        						 dia[i][c+46]=lista_elementos_sensacion_dato.item(c).getTextContent();
	        					 }
	        				 }
	        			 }	        			 
	        			 
//	        			Humedad
	        			 NodeList lista_humedad = elementos_dias.getElementsByTagName("humedad_relativa");
	        			 int contador_humedad = lista_humedad.getLength();
	        			 //Recogemos las humedades
	        			 for(int n=0; n<contador_humedad; n++){
	        				 //Humedad maxima
	        				 Element elementos_humedad = (Element)lista_humedad.item(n);
	        				 NodeList lista_elementos_humedad_maxima = elementos_humedad.getElementsByTagName("maxima");
	        				 // Same scheme again from 50: max in 50, min in 51 and data points
	        				 // from 52.
	        				 dia[i][n+50]=lista_elementos_humedad_maxima.item(0).getTextContent();
	        				 
	        				 //Humedad minima
	        				 NodeList lista_elementos_humedad_minima = elementos_humedad.getElementsByTagName("minima");
	        				 dia[i][n+51]=lista_elementos_humedad_minima.item(0).getTextContent();
	        				 
	        				//Datos Humedad
	        				 if (elementos_humedad.getElementsByTagName("dato")!=null){
	        					 for(int c=0; c<elementos_humedad.getElementsByTagName("dato").getLength(); c++){
	        						 NodeList lista_elementos_humedad_dato = elementos_humedad.getElementsByTagName("dato");
	        						 dia[i][c+52]=lista_elementos_humedad_dato.item(c).getTextContent();
	        					 }
	        				 }
	        			 }

	        			 //Indice UV
	        			 NodeList indiceUV = elementos_dias.getElementsByTagName("uv_max");
	        			 // uv_max is optional, and a missing one leaves column 56 as it was.
	        			 if (indiceUV.item(0) != null){
	        				 dia[i][56]=indiceUV.item(0).getTextContent();
	        			 }

	        		 }
	        		 // Runs once per prediccion element, after its day rows are filled and before
	        		 // the trailer fields are written.
	        		 printMatrix(dia);

	        		 //Rescatamos datos finales:
	        		 //Elaborado (Horas: minutos)
	        		 NodeList nodo_orig = doc.getElementsByTagName("elaborado");
	        		 // The lookup covers the whole document. If the element is absent, item(0) is
	        		 // null and the exception ends the parse before the town and province are
	        		 // stored.
	        		 if (nodo_orig.item(0).getTextContent() != null){
	        			 dia[0][66]= nodo_orig.item(0).getTextContent();	
	        		 }else{
	        			 dia[0][66]="";	        			 
	        		 }
	        		 
	        		 //Municipio
	        		 nodo_orig = doc.getElementsByTagName("nombre");
	        		 // Takes the first nombre element anywhere in the document and stores it in
	        		 // row 0 only.
	        		 if (nodo_orig.item(0).getTextContent() != null){
	        			 dia[0][67]= nodo_orig.item(0).getTextContent();	        			 
	        		 }else{
	        			 dia[0][67]="";	        			 
	        		 }
	        		 
	        		 //Provincia
	        		 nodo_orig = doc.getElementsByTagName("provincia");
	        		 // Takes the first provincia element in the document; this is the last value
	        		 // parseData writes for a prediccion.
	        		 if (nodo_orig.item(0).getTextContent() != null){
	        			 dia[0][68]= nodo_orig.item(0).getTextContent();	 
	        		 }else{
	        			 dia[0][68]="";	        			 
	        		 }
	        	 }
	         } 
	         
			
	      } catch (Exception e) {
	         e.printStackTrace();
	      }   
	}

	/**
	 * Maps a sky-state code to a drawable resource, with several codes sharing one icon. Any code
	 * not listed, including 45 and 46, gets the sun icon.
	 */
	public int getIcoCielo(int codi) {
		int icono;
		switch (codi){
			case 11: icono=R.drawable.ico_wd_sol;break;
			case 12: icono=R.drawable.ico_wd_sol;break;
			case 13: icono=R.drawable.ico_wd_intnub;break;
			case 14: icono=R.drawable.ico_wd_intsol;break;
			case 15: icono=R.drawable.ico_wd_intsol;break;
			case 16: icono=R.drawable.ico_w_nuboso;break;
			case 17: icono=R.drawable.ico_wd_solniebla;break;
			
			case 23: icono=R.drawable.ico_wd_intnublluv;break;
			case 24: icono=R.drawable.ico_w_lluviali;break;
			case 25: icono=R.drawable.ico_w_lluvia;break;
			case 26: icono=R.drawable.ico_w_lluviali;break;
			
			case 33: icono=R.drawable.ico_wd_solnieve;break;
			case 34: icono=R.drawable.ico_w_nieve;break;
			case 35: icono=R.drawable.ico_w_nieve;break;
			case 36: icono=R.drawable.ico_w_nieve;break;
			
			case 43: icono=R.drawable.ico_wd_intnublluv;break;
			case 44: icono=R.drawable.ico_wd_intnublluv;break;
			
			case 51: icono=R.drawable.ico_wd_soltormentas;break;
			case 52: icono=R.drawable.ico_w_tormenta;break;
			case 53: icono=R.drawable.ico_w_tormenta;break;
			case 54: icono=R.drawable.ico_w_tormenta;break;
			
			case 61: icono=R.drawable.ico_w_tormenta;break;
			case 62: icono=R.drawable.ico_w_tormenta;break;
			case 63: icono=R.drawable.ico_w_tormenta;break;
			case 64: icono=R.drawable.ico_w_tormenta;break;
			
			case 71: icono=R.drawable.ico_wd_solnieve;break;
			case 72: icono=R.drawable.ico_wd_solnieve;break;
			case 73: icono=R.drawable.ico_wd_solnieve;break;
			case 74: icono=R.drawable.ico_w_nieve;break;
			
			default: icono=R.drawable.ico_wd_sol; 
		}
		return icono;
	}
	
	/**
	 * Small-icon version of getIcoCielo with the same grouping, except that 45 and 46 are listed
	 * here and map to the rain-interval icon. Unlisted codes get the small sun icon.
	 */
	public int getIcoCieloPeq(int codi) {
		int icono;
		switch (codi){
			case 11: icono=R.drawable.ico_wd_sol_50;break;
			case 12: icono=R.drawable.ico_wd_sol_50;break;
			case 13: icono=R.drawable.ico_wd_intnub_50;break;
			case 14: icono=R.drawable.ico_wd_intsol_50;break;
			case 15: icono=R.drawable.ico_wd_intsol_50;break;
			case 16: icono=R.drawable.ico_w_nuboso_50;break;
			case 17: icono=R.drawable.ico_wd_solniebla_50;break;
			
			case 23: icono=R.drawable.ico_wd_intnublluv_50;break;
			case 24: icono=R.drawable.ico_w_lluviali_50;break;
			case 25: icono=R.drawable.ico_w_lluvia_50;break;
			case 26: icono=R.drawable.ico_w_lluviali_50;break;
			
			case 33: icono=R.drawable.ico_wd_solnieve_50;break;
			case 34: icono=R.drawable.ico_w_nieve_50;break;
			case 35: icono=R.drawable.ico_w_nieve_50;break;
			case 36: icono=R.drawable.ico_w_nieve_50;break;
			
			case 43: icono=R.drawable.ico_wd_intnublluv_50;break;
			case 44: icono=R.drawable.ico_wd_intnublluv_50;break;
			case 45: icono=R.drawable.ico_wd_intnublluv_50;break;
			case 46: icono=R.drawable.ico_wd_intnublluv_50;break;
			
			case 51: icono=R.drawable.ico_wd_soltormentas_50;break;
			case 52: icono=R.drawable.ico_w_tormenta_50;break;
			case 53: icono=R.drawable.ico_w_tormenta_50;break;
			case 54: icono=R.drawable.ico_w_tormenta_50;break;
			
			case 61: icono=R.drawable.ico_w_tormenta_50;break;
			case 62: icono=R.drawable.ico_w_tormenta_50;break;
			case 63: icono=R.drawable.ico_w_tormenta_50;break;
			case 64: icono=R.drawable.ico_w_tormenta_50;break;
			
			case 71: icono=R.drawable.ico_wd_solnieve_50;break;
			case 72: icono=R.drawable.ico_wd_solnieve_50;break;
			case 73: icono=R.drawable.ico_wd_solnieve_50;break;
			case 74: icono=R.drawable.ico_w_nieve_50;break;
			
			default: icono=R.drawable.ico_wd_sol_50; 
		}
		return icono;
	}
	
	
	
	/**
	 * Every n is removed before parsing, so 14n gives 14 and Nuboso. Text with other non-digits
	 * throws NumberFormatException and null throws NullPointerException; neither is caught here.
	 * Codes outside the table, such as 86, return Despejado.
	 */
	public String getStringCielo(String cod) {
		//Eliminamos posible 'n' de cadena (86n)
		Integer codi = Integer.parseInt(cod.replace("n", ""));
		
		String estadoCielo;
		switch (codi){
			case 11: estadoCielo="Despejado";break;
			case 12: estadoCielo="Poco nuboso";break;
			case 13: estadoCielo="Intervalos nubosos";break;
			case 14: estadoCielo="Nuboso";break;
			case 15: estadoCielo="Muy nuboso";break;
			case 16: estadoCielo="Cubierto";break;
			case 17: estadoCielo="Nubes altas";break;
			
			case 23: estadoCielo="Intervalos nubosos con lluvia";break;
			case 24: estadoCielo="Nuboso con lluvia";break;
			case 25: estadoCielo="Muy nuboso con lluvia";break;
			case 26: estadoCielo="Cubierto con lluvia";break;
			
			case 33: estadoCielo="Intervalos nubosos con nieve";break;
			case 34: estadoCielo="Nuboso con nieve";break;
			case 35: estadoCielo="Muy nuboso con nieve";break;
			case 36: estadoCielo="Cubierto con nieve";break;
			
			case 43: estadoCielo="Intervalos nubosos con lluvia escasa";break;
			case 44: estadoCielo="Nuboso con lluvia escasa";break;
			case 45: estadoCielo="Muy nuboso con lluvia escasa";break;
			case 46: estadoCielo="Cubierto con lluvia escasa";break;
			
			case 51: estadoCielo="Intervalos nubosos con tormenta";break;
			case 52: estadoCielo="Nuboso con tormenta";break;
			case 53: estadoCielo="Muy nuboso con tormenta";break;
			case 54: estadoCielo="Cubierto con tormenta";break;
			
			case 61: estadoCielo="Intervalos nubosos con tormenta y lluvia escas";break;
			case 62: estadoCielo="Nuboso con tormenta y lluvia escasa";break;
			case 63: estadoCielo="Muy nuboso con tormenta y lluvia escasa";break;
			case 64: estadoCielo="Cubierto con tormenta y lluvia escasa";break;
			
			case 71: estadoCielo="Intervalos nubosos con nieve escasa";break;
			case 72: estadoCielo="Nuboso con nieve escasa";break;
			case 73: estadoCielo="Muy nuboso con nieve escasa";break;
			case 74: estadoCielo="Cubierto con nieve escasa";break;
			
			default: estadoCielo="Despejado";
		}
		return estadoCielo;
	}	

	//Print matrix
	public static void printMatrix(String[][] matrix) {
	        // Builds a tab-separated string for each row, adding a newline after every 17 values,
	        // and clears it when the row ends. An empty outer array makes matrix[0] throw, and
	        // that exception or one from a null matrix is reported through the catch.
	        try{
	            int rowLength=matrix.length;
	            int colLength=matrix[0].length;
	            String matrixStr="";
	          
	            for(int i=0;i<rowLength;i++) {
	            	int columna =0; 
	                for(int j=0;j<colLength;j++) {
	                            matrixStr=matrixStr+matrix[i][j]+"\t";
	                            columna++;
	                            if (columna > 16){
	                            	matrixStr=matrixStr+"\n";
	                            	columna = 0;
	                            }
	                }
	                matrixStr="";
	            }
	        }
	        catch(Exception e){
	            System.out.println("Matrix is empty!!");
	        }
	}
	
	
	/**
	 * doInBackground runs on a worker thread and onPostExecute on the UI thread, so dia is written
	 * only after the whole document has been fetched and parsed.
	 */
	private class DownloadFileTask extends AsyncTask<String, Integer, Document> {
		
		@Override
		protected Document doInBackground(String... params) {
			Document doc = null;
			
			String cp = params[0];
			
			// cp is appended to the fixed path unchecked, so its text alone decides which file is
			// requested.
			String url1 = "http://www.aemet.es/xml/municipios/localidad_"+cp+".xml";
			
		    try {
		    	 URL url = new URL(url1);	
			    
		         // This connection is opened but never read; openStream below opens its own
		         // URLConnection to fetch the data.
		         URLConnection conexion = url.openConnection();
		         conexion.connect();
		 
		         InputStream xml = new BufferedInputStream(url.openStream());
		      
		        
		         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		         //Sin entidades externas en el XML descargado
		         dbf.setExpandEntityReferences(false);
		         // A parser that does not support one of these features throws
		         // ParserConfigurationException, which is ignored; any feature after the failing
		         // one is left at its default.
		         try {
		        	 dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        	 dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        	 dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		         } catch (ParserConfigurationException e2) {
		         }
			     DocumentBuilder db = dbf.newDocumentBuilder();
			     // Any failure from building the URL through parsing is swallowed, and the task
			     // then hands null to onPostExecute.
			     doc = db.parse(xml);
			     xml.close();
			       
			} catch (Exception e1) {
			}
			return doc;
		}
		
		@Override
		protected void onPostExecute(Document result) {
	        // A null result makes parseData fail on its first line; its catch prints the trace,
	        // and dia keeps its previous contents.
	        parseData(result);
			super.onPostExecute(result);
		}
	}	
	
}
