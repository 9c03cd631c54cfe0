package com.veldedor.playas;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.nodes.Document;

public class GetEstadoPlaya {
	
	String[] data = new String[14]; //datos
	
	public static boolean isInteger( String input )  
	{  
	   boolean resultado;  

	   try  
	   {  
	      Integer.parseInt( input );  
	      resultado = true;  
	   }  
	   catch( NumberFormatException e )  
	   {  
	      resultado = false;  
	   }  

	   return resultado;  
	}
	
	public String[] getPleamares(){
		return this.data;
	}
	
	public String[] getData(Document doc) {
		String patrón;
		
		int posic = 0;
		
		//limpio el html
		String scriptString = cleanString(doc.toString());
	
		//extraigo bloque de información y lo parseo con expresión regular.
		int start = scriptString.lastIndexOf("class=\"tah11\">Playa:");
		int end = scriptString.indexOf("class=\"tah11\">Consejo:");
		// A page without either marker, or with "Consejo:" before the last "Playa:", has no data.
		if (start == -1 || end < start) return data;
		scriptString = scriptString.substring(start, end);
		patrón = "class=\"tah8\" colspan=\"2\">(.*?)</td>";
		Pattern p = Pattern.compile(patrón);
		Matcher m = p.matcher(scriptString);
		
		while (m.find()) {
	        // More than 14 matches across both passes throws ArrayIndexOutOfBoundsException.
	        data[posic] = m.group(1); //guardo datos
	        posic++;
		}
		
		// This pass runs second, so the colspan cells take the first slots. Plain tah8 cells never
		// match the first pattern, and colspan cells never match this one.
		patrón = "class=\"tah8\">(.*?)</td>";
		p = Pattern.compile(patrón);
		m = p.matcher(scriptString);
		
		while (m.find()) {
	        data[posic] = m.group(1); //guardo datos
	        posic++;
		}
		
		return data;
	}
	private String cleanString(String str) {
		String nstr;
		nstr = StringEscapeUtils.unescapeHtml(str);
		return StringEscapeUtils.unescapeJava(nstr);
	}
}
