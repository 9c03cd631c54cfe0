/*
 * Pulls tide times out of an HTML page and serves them per day of month. getData turns the jsoup
 * document into text, unescapes it, and cuts out the section between the port header marker and
 * the footer marker. It then walks that section one day table at a time, storing even-class cells
 * in pleamaress and odd-class cells in bajamaress, under the day number read from the table title.
 * getDayTidesByOrder reads one day row from both arrays and interleaves them in time order, so
 * getData must run first on the same instance. GmtToLocal separately converts one HH:mm time from
 * UTC to the device's zone.
 */
package com.veldedor.playas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.nodes.Document;

public class GetCurrentTide {
	 /**
	  * Returned by getData on every path, whether or not a document was given.
	  */
	 String[] PlInfo = new String[49];
	 /**
	  * Row index is the day of month read from each day table title, or row 0 when no title
	  * parses. Each row holds up to five trimmed cell texts; getDayTidesByOrder treats indexes 0
	  * and 2 as HH:mm times and 1 and 3 as the values paired with them.
	  */
	 String[][] pleamaress = new String[32][5];
	 /**
	  * Same layout as pleamaress, filled from the odd-class cells of each day table.
	  */
	 String[][] bajamaress = new String[32][5];
	 
	 public GetCurrentTide(){
		    
	 }

	 
	 /**
	  * True only when Integer.parseInt accepts the whole string; null, surrounding spaces, a lone
	  * sign or a value past int range all give false.
	  */
	 public static boolean isInteger(String s) {
			boolean isValidInteger = false;
			   try{
			      Integer.parseInt(s);
			      isValidInteger = true;
			   }catch (NumberFormatException ex){
			   }
			   return isValidInteger;
		}

	 
	 public String[][] getPleamares(){
		 	return pleamaress;		 		 	
	 }
	 
	 public String[][] getBajamares(){
		 return bajamaress;		 		 	
	 }
	 
	 /**
	  * Builds a 5x4 grid whose row 0 and column 0 stay null; rows 1 to 4 hold the time in column
	  * 1, ALTA or BAJA in column 2 and the paired value in column 3. If the first high comes
	  * before the first low, the order is high, low, high, low, otherwise low, high, low, high.
	  * Example: high 03:10 and low 09:25 put 03:10 ALTA in row 1. dia must lie in 0 to 31 or the
	  * array access throws.
	  */
	 public String[][] getDayTidesByOrder(int dia){
		 String[][] mareas = new String[5][4];
		 
		 if(pleamaress!= null && bajamaress!=null){
			 if(PrimeroPleamar(getPleamares()[dia][0],getBajamares()[dia][0])){
				 //Primero Pleamar
				 mareas[1][1]=getPleamares()[dia][0];
				 mareas[1][2]="ALTA";
				 mareas[1][3]=getPleamares()[dia][1];
				 mareas[2][1]=getBajamares()[dia][0];				 
				 mareas[2][2]="BAJA";
				 mareas[2][3]=getBajamares()[dia][1];									
				 mareas[3][1]=getPleamares()[dia][2];
				 mareas[3][2]="ALTA";
				 mareas[3][3]=getPleamares()[dia][3];
				 mareas[4][1]=getBajamares()[dia][2];				 
				 mareas[4][2]="BAJA";
				 mareas[4][3]=getBajamares()[dia][3];				 
			 }else{
				 //Primero BAJA
				 mareas[1][1]=getBajamares()[dia][0];				 
				 mareas[1][2]="BAJA";
				 mareas[1][3]=getBajamares()[dia][1];
				 mareas[2][1]=getPleamares()[dia][0];
				 mareas[2][2]="ALTA";
				 mareas[2][3]=getPleamares()[dia][1];									 								
				 mareas[3][1]=getBajamares()[dia][2];
				 mareas[3][2]="BAJA";
				 mareas[3][3]=getBajamares()[dia][3];				 
				 mareas[4][1]=getPleamares()[dia][2];				 
				 mareas[4][2]="ALTA";
				 mareas[4][3]=getPleamares()[dia][3];				 				 				 
			 }
		 }
		 return mareas;		 		 	
	 }
	 
	 /**
	  * Compares only the hour fields: 03:10 against 09:25 gives 3 < 9 and so true, while 09:05
	  * against 09:40 gives equal hours and so false. A null time on either side also gives false.
	  */
	 private boolean PrimeroPleamar(String hplea1, String hbaja1){
		 Boolean plea = false;
		 
		 if (hplea1!=null && hbaja1!=null){
		 //Aqui se trabaja con las horas para decidir que va primero
			 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			 // If parsing fails, the current date and time stay in place and their hour is
			 // compared instead.
			 Date dhplea1= new Date();
			try {
				dhplea1 = sdf.parse(hplea1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date dhbaja1= new Date();
			try {
				dhbaja1 = sdf.parse(hbaja1);

			} catch (ParseException e) {
				e.printStackTrace();
			}
	    
		 

			plea = false;
			 if (dhplea1.getHours() < dhbaja1.getHours()){
				 plea = true;
			 }
	     }
			return plea;
	 } 
	 
	 /**
	  * Appends a GMT tag, parses the text as UTC on the epoch base day, adds the default zone's
	  * offset at the present moment, and formats again in UTC so the offset counts only once. With
	  * a two-hour offset, 10:30 gives 12:30 and 23:30 wraps to 01:30 because only hour and minute
	  * are printed.
	  */
	 public String GmtToLocal (String hora){
		if (hora == null){
			return null;
		}
		
		else {
			String gmtTime = hora +" GMT";
	
			SimpleDateFormat gmtFormat = new SimpleDateFormat("HH:mm 'GMT'");
			gmtFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
			SimpleDateFormat localFormat = new SimpleDateFormat("HH:mm");
			localFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
			
			Date gmt = new Date();
			
			// On a parse failure gmt keeps the current instant, so the result is the present local
			// time rather than the given one.
			try {
				gmt = gmtFormat.parse(gmtTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		
			// Only hour and minute are given, so the offset is taken now; both formats are in UTC,
			// so it is added once.
			Date local = new Date(gmt.getTime() + TimeZone.getDefault().getOffset(System.currentTimeMillis()));  // offset in milliseconds
		
			return localFormat.format(local);
		}
	 }
	 
	 
	 /**
	  * Works on the page text, not on the jsoup tree, and writes into pleamaress and bajamaress as
	  * a side effect. A null document leaves both arrays untouched.
	  */
	 public String[] getData(Document doc){
		 	if (doc != null){
		 		long startMsec = System.currentTimeMillis();
		    	String webdsc = doc.toString();

		    	//Comprobamos si esta limpio el html. Seguro que no y lo limpiamos.
		    	webdsc = cleanString(webdsc);
				
				
				// lastIndexOf picks the final port header marker, while the footer marker is the
				// first one found.
				int pi1 = webdsc.lastIndexOf("GrisPuertos");
				int pi2 = webdsc.indexOf("TextoGrisPie");
				// Without both markers, the first before the second, there are no tides to read.
				if (pi1 == -1 || pi2 < pi1) return PlInfo;
				String webdsc2 = webdsc.substring(pi1,pi2);
				 
				String TipoDatosDia;
			
				String PatronLineaDatosDia = "CeldaDatoParGris\">(.*?)</td>";
			
		    	int contador = 0;
		    	
		    	
				// Each pass consumes one day table from the front of webdsc2. The loop stops once
				// the next title or table end is missing, or once fewer than 20 characters follow
				// the table end.
				while (pi1 != -1){
					pi1 = webdsc2.indexOf("CeldaTituloDiaria1Gris");
				    pi2 = webdsc2.indexOf("/table> </td");
	        		if (pi1 != -1 && pi2 != -1 && pi2+20 <= webdsc2.length()){
	        			String webdsc2uno = webdsc2.substring(pi1,pi2);
	        		
	        			Pattern pattLines = Pattern.compile(PatronLineaDatosDia);
	                    Matcher matchLines = pattLines.matcher(webdsc2uno);
	            
	                    //Recogemos al empiece el dia
	                    int quedia=0;
        	            String PatronRescatarDia = "CeldaTituloDiaria1Gris\">(.*?)</td>";
	        			Pattern dayPattern = Pattern.compile(PatronRescatarDia);
	        			Matcher matcher = dayPattern.matcher(webdsc2uno);
        	            // If several title cells parse as integers the last one wins; if none do,
        	            // quedia stays 0 and row 0 is written.
        	            while (matcher.find()){
        	            	if (isInteger(matcher.group(1))){
        	            		quedia = Integer.parseInt(matcher.group(1));
        	            	}
        	            }
	           
	                    //Limpiamos los primeros matchs y empezamos las pleamares
        	            int contadorpp = 0;
	           
        	            matcher = Pattern.compile(PatronLineaDatosDia).matcher(webdsc2uno);
        	            while (matcher.find()){
        	            	// Only the first five matching cells are stored; later matches are
        	            	// found but dropped.
        	            	if(quedia<32 && contadorpp<5 ){
        	            		//pleamares
        	            		pleamaress[quedia][contadorpp]=matcher.group(1).trim();
        	            		contadorpp++;
        	            	}
        	            }

        	            int contadorbb = 0;

        	            TipoDatosDia = "CeldaDatoImparGris\">(.*?)</td>";
        	            matcher = Pattern.compile(TipoDatosDia).matcher(webdsc2uno);
        	            // Si encuentra un match, busca el siguiente
        	            while (matcher.find()){
        	            	if(quedia<35 && contadorbb < 5){
        	            		
        	            		//bajamares
        	            		bajamaress[quedia][contadorbb]=matcher.group(1).trim();
        	            		contadorbb++;         	            	
        	            	}
        	            } 

        	 		    pi1 = webdsc2.indexOf("CeldaTituloDiaria1Gris");
        	 		    pi2 = webdsc2.indexOf("/table> </td");
       		        	// Cuts the text 20 characters past the table end marker, so the next
       		        	// indexOf finds the following day's title.
       		        	if (pi1 != -1 && pi2 != -1 && pi2+20 <= webdsc2.length()){
       		        		//Saltamos la tabla del dia ya procesado
       		        		webdsc2 = webdsc2.substring(pi2+20,webdsc2.length());
       		        	 	
       		        	}
       		        	contador = contador+1;
	        		}else{
	        			pi1 = -1;
	        		}
				}
				long endMsec = System.currentTimeMillis();
				int duration = (int) (endMsec - startMsec);
    	 	}
			return PlInfo;	 		 	
	 }
	 
	 private String cleanString(String clean){
	        String unescaped1;
	        
	        // HTML entities are decoded first, so "&#92;n" becomes backslash-n and then a newline.
	        unescaped1 = StringEscapeUtils.unescapeHtml(clean);
	        return StringEscapeUtils.unescapeJava(unescaped1);
	 }

}
