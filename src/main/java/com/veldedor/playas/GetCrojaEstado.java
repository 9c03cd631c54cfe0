/*
 * Scrapes a beach status page and a beach listing page that jsoup has parsed. Each method turns
 * the document into text, unescapes it with cleanString, and cuts it down to the part between two
 * markers before running regular expressions. getData fills the first ten slots of a fresh 14-slot
 * array with the values that follow known labels. The two availability methods extract the
 * arguments passed to irFichaPlaya: one checks a single id and the other returns them all. Results
 * are kept in fields, so getPlEstado returns whatever getData produced last.
 */
package com.veldedor.playas;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.nodes.Document;

public class GetCrojaEstado {

	
	
	/**
	 * Filled by getData, which only ever writes indexes 0 to 9.
	 */
	String [] data = new String[14];
	/**
	 * Shared by both availability methods and sized for 500 ids.
	 */
	String [] listaAvailable = new String[500];

	/**
	 * Integer.parseInt throws NumberFormatException for null, non-digits and values outside int
	 * range, so all of these return false.
	 */
	public static boolean isInteger(String s) {
		  try { 
		    Integer.parseInt(s); 		    
		  } catch(NumberFormatException e) { 
		    return false; 
		  }
		  return true;
		}

	public String [] getPlEstado(){
		return data;
	}
	
	public String [] getData(Document doc){

		String webdsc = doc.toString();
		webdsc = cleanString(webdsc);
		// The section runs from the last capaFicha marker to the first capaFichaDer marker. pos2 <
		// pos1 also covers a missing end marker (-1), so in either case the empty array is
		// returned.
		int pos1 = webdsc.lastIndexOf("\"capaFicha\"");
		int pos2 = webdsc.indexOf("capaFichaDer\"");
		// Each field has its own slot, so a missing one leaves only its slot null.
		data = new String[14];
		if (pos1 == -1 || pos2 < pos1) return data;
		webdsc = webdsc.substring(pos1, pos2);


		// DOTALL lets .* cross lines. The greedy .* makes the capture the last alt value still
		// followed by the next label, and the loop keeps the last match found.
		String patron ="Bandera:</li>.*alt=\"(.*?)\" /></li>.*Bandera Azul:";		
		int i = 0;
		Pattern pattern = Pattern.compile(patron, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(webdsc);
		while (matcher.find()) {
			data[0] = matcher.group(1);
			i++;
		}		

		// Each pattern uses the next label as its right anchor, so renaming a label on the page
		// breaks both its own pattern and the one before it.
		patron ="Sello AENOR ISO 9001:</li>.*<li class=\"fichaPlayaValue\">(.*?)</li>.*Sello AENOR ISO 14001";		
		pattern = Pattern.compile(patron, Pattern.DOTALL);
		matcher = pattern.matcher(webdsc);
		while (matcher.find()) {
			data[1] = matcher.group(1);
			i++;
		}		

		patron ="Sello AENOR ISO 14001:</li>.*<li class=\"fichaPlayaValue\">(.*?)</li>.*Número de Puestos";		
		pattern = Pattern.compile(patron, Pattern.DOTALL);
		matcher = pattern.matcher(webdsc);
		while (matcher.find()) {
			data[2] = matcher.group(1);
			i++;
		}		

		patron ="Número de Puestos:</li>.*<li class=\"fichaPlayaValue\">(.*?)</li>.*Sillas de Proximidad";		
		pattern = Pattern.compile(patron, Pattern.DOTALL);
		matcher = pattern.matcher(webdsc);
		while (matcher.find()) {
			data[3] = matcher.group(1);
			i++;
		}

		patron ="Sillas de Proximidad:</li>.*<li class=\"fichaPlayaValue\">(.*?)</li>.*Torres de Vigilancia";		
		pattern = Pattern.compile(patron, Pattern.DOTALL);
		matcher = pattern.matcher(webdsc);		
		while (matcher.find()) {
			data[4] = matcher.group(1);
			i++;
		}

		patron ="Torres de Vigilancia:</li>.*<li class=\"fichaPlayaValue\">(.*?)</li>.*Torres de Intervención";		
		pattern = Pattern.compile(patron, Pattern.DOTALL);
		matcher = pattern.matcher(webdsc);
		while (matcher.find()) {
			data[5] = matcher.group(1);
			i++;
		}

		patron ="Torres de Intervención:</li>.*<li class=\"fichaPlayaValue\">(.*?)</li>.*Medusas";		
		pattern = Pattern.compile(patron, Pattern.DOTALL);
		matcher = pattern.matcher(webdsc);
		while (matcher.find()) {
			data[6] = matcher.group(1);
			i++;
		}

		patron ="Medusas:</li>.*<li class=\"fichaPlayaValue\">(.*?)</li>.*Servicio Ayuda Baño";		
		pattern = Pattern.compile(patron, Pattern.DOTALL);
		matcher = pattern.matcher(webdsc);
		while (matcher.find()) {
			data[7] = matcher.group(1);
			i++;
		}		

		patron ="Servicio Ayuda Baño:</li>.*<li class=\"fichaPlayaValue\">(.*?)</li>.*Atención";		
		pattern = Pattern.compile(patron, Pattern.DOTALL);
		matcher = pattern.matcher(webdsc);
		while (matcher.find()) {
			data[8] = matcher.group(1);
			i++;
		}	

		// This field has no following label, so the greedy .* makes it take the last
		// fichaPlayaValue item after "Atención:".
		patron ="Atención:</li>.*<li class=\"fichaPlayaValue\">(.*?)</li>";		
		pattern = Pattern.compile(patron, Pattern.DOTALL);
		matcher = pattern.matcher(webdsc);
		while (matcher.find()) {
			data[9] = matcher.group(1);
			i++;
		}	


		return data;

	}

	public Boolean getAvalability(Document doc,String id){
		String webdsc = doc.toString();
		webdsc = cleanString(webdsc);
		int pos1 = webdsc.lastIndexOf("tit_seccion_lista_playas");
		int pos2 = webdsc.indexOf("ConsultaInicioFormBean");
		// Returns false when either marker is missing or the markers are out of order.
		if (pos1 == -1 || pos2 < pos1) return false;
		webdsc = webdsc.substring(pos1, pos2);

		Boolean available = false;
		// Group 1 keeps the parentheses. For example, irFichaPlaya(123);" value= captures "(123)",
		// which is stripped to "123" before it is compared with id.
		String patron ="irFichaPlaya((.*?));\" value=";	
		int i = 0;
		Pattern pattern = Pattern.compile(patron, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(webdsc);
		while (matcher.find()) {
			// Writes into the shared array without clearing it first, so slots after this call's
			// last match keep values from earlier calls.
			listaAvailable[i] = matcher.group(1).replace("(", "").replace(")", "");
			if(listaAvailable[i].equals(id)) available = true;
			
			i++;
		}		

		return available;

	}
	

	public String [] getListAvalability(Document doc){
		String webdsc = doc.toString();
		webdsc = cleanString(webdsc);
		int pos1 = webdsc.lastIndexOf("tit_seccion_lista_playas");
		int pos2 = webdsc.indexOf("ConsultaInicioFormBean");
		// A fresh array is made here, so slots after the last match are null.
		listaAvailable = new String[500];
		if (pos1 == -1 || pos2 < pos1) return listaAvailable;
		webdsc = webdsc.substring(pos1, pos2);

		String patron ="irFichaPlaya((.*?));\" value=";	
		int i = 0;
		Pattern pattern = Pattern.compile(patron, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(webdsc);
		while (matcher.find()) {
			listaAvailable[i] = matcher.group(1).replace("(", "").replace(")", "");			
			i++;
		}		
				
		return listaAvailable;

	}
	
	/**
	 * Unescapes HTML entities first and then Java escapes, so labels such as "Número" appear as
	 * plain characters that the patterns can match literally.
	 */
	private String cleanString(String contenido){
		String s = StringEscapeUtils.unescapeHtml(contenido);
		s = StringEscapeUtils.unescapeJava(s);
		return s;
	}



}
