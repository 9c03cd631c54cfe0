package com.veldedor.playas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

/**
 * Fields keep their values between calls, so paint settings carry over to the next drawing;
 * status is set again on every drawing.
 */
public class DrawLunarPhase {

	Paint paint = new Paint();
	boolean creciente = false;
	int porcent = 100;
	String status = "creciente";
	
	/**
	 * Must be called before every getLunarCanvas, because pinta rewrites porcent in place.
	 */
	public void setData(int prc, boolean crec)
	{
		porcent = prc;
		creciente = crec;
	}
	
	public Bitmap getLunarCanvas(int w, int h) {
		
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		// CORREGIMOS LA FASE LUNAR
		// status = creciente, menguante, cuartocreciente, cuartomenguante
		if ( (porcent != 0) && (porcent != 100) ) {
			if (creciente) { 
				if (porcent >= 50)
					status = "creciente";
				else
					status = "cuartocreciente";
			}
			else { 
				if (porcent > 50)
					status = "menguante";
				else
					status = "cuartomenguante";
			}
		}
		else
			status = "creciente";
		if (porcent == 0)
			cero(canvas,w,h);
		else
			pinta(canvas,w,h);
		
		return bitmap;
	}
	
	/**
	 * Dibuja la luna entera sobre canvas
	 * @return el canvas dibujado
	 */
	public Canvas cero (Canvas canvas, int w, int h)
	{
		int r1,c1,h1;
		// The radius is half the width, so the disk spans the full width and is cut at top and
		// bottom when h < w.
		r1 = w / 2;
		c1 = w / 2;
		h1 = h / 2;
		
		paint.setColor(Color.BLACK); 	
		canvas.drawCircle(c1, h1, r1, paint);

		return canvas;
	}
	
	/**
	 * Dibuja la fase lunar actual sobre canvas
	 * @return el canvas dibujado
	 */
	public Canvas pinta (Canvas canvas, int w, int h)
	{
		
		paint.setColor(Color.GRAY);
		
		// Definimos el area principal
		int r1,c1,h1;
		r1 = w / 2;
		c1 = w / 2;
		h1 = h / 2;
		// Generamos el path individual
		Path mPath = new Path();
		// Solo aplicamos si estamos en cuarto creciente o menguante
		if ( status.equals("cuartocreciente") || status.equals("cuartomenguante") ) {
			mPath.addCircle(c1, h1, r1, Path.Direction.CCW);
			canvas.clipPath(mPath, Region.Op.INTERSECT);
		}
		 
		// Definimos el area secundaria
        int r2,c2,h2;
        // Punto superior del circulo principal
        int hTop = h1 - r1;
        // Por defecto desplazado a la derecha
        h2 = h1 - r1;
        r2 = r1;
        h2 = h2 + r2;
        c2 = c1 + 1;
        // En cuartocreciente y menguante desplazado a la izquierda
        if ( status.equals("cuartocreciente") || status.equals("menguante") ) {
            c2 = c1 - 1;
        }
        // Obtenemos la distancia al punto superior del circulo principal
        r2 = (int) Math.sqrt( (Math.pow(c2 - c1, 2) + (Math.pow(h2 - hTop, 2)) ) );
                
        // Calculamos % movemiento en un semicirculo
        if ( status.equals("cuartocreciente") ) {
        	porcent = 50 - porcent;
        }
        else if ( status.equals("creciente") ) {
        	porcent = 100 - porcent;
        }
        else if ( status.equals("menguante") ) {
        	porcent = porcent - 50;
        }
        // Pasamos los % a 1-100
        porcent = porcent * 100 / 50;
        
        // Calculamos el destino en el que se mueve circulo
        int deseado = porcent * r1 / 100;
        if ( status.equals("cuartocreciente") || status.equals("menguante") ) {
            deseado = deseado + c1;
        }

        // Debemos movernos en la direccion con respecto a creciente o decreciente
        if ( status.equals("creciente") || status.equals("cuartomenguante") ) {
        	// Moves c2 right one pixel at a time until the left edge c2-r2 reaches deseado-1. In
        	// the example it stops once c2-r2 is at least 59.
        	while ( (deseado-1) > (c2 - r2) ) {
        		// Movemos el punto central 1 pixel
        		c2 ++;
        		// Recomputamos la distancia desde la posicion actual al punto superior del circulo
                r2 = (int) Math.sqrt( (Math.pow(c2 - c1, 2) + (Math.pow(h2 - hTop, 2)) ) );
        	}
        }
        else {
        	// Mirror case: moves left until the right edge c2+r2 falls to deseado+1 or below.
        	while ( (deseado+1) < (c2 + r2) ) {
        		// Movemos el punto central 1 pixel
        		c2 --;
        		// Recomputamos la distancia desde la posicion actual al punto superior del circulo
                r2 = (int) Math.sqrt( (Math.pow(c2 - c1, 2) + (Math.pow(h2 - hTop, 2)) ) );
        	}	
        }
		 
		// Definimos el path secundario con las especificaciones
	    if ( status.equals("creciente") || status.equals("menguante") ) {
			paint.setAntiAlias(true);
			mPath.addCircle(c2, h2, r2, Path.Direction.CCW);
            
            // mPath holds only the secondary circle here, so the black main disk is drawn minus
            // that circle.
            canvas.clipPath(mPath, Region.Op.DIFFERENCE); 
            
			// Dibujamos el circulo principal
			paint.setColor(Color.BLACK); 	
			canvas.drawCircle(c1, h1, r1, paint);
 
        }
        else {
        	// In quarter phases the earlier clip to the main circle keeps this disk inside the
        	// moon.
        	paint.setColor(Color.BLACK);
        	paint.setAntiAlias(true);
        	canvas.drawCircle(c2, h2, r2, paint);
        }
        
		return canvas;
	}

}
