/*
 * Shows the information layout as a support-library Fragment and counts taps on the signature
 * text, showing a long toast on every fifth tap and then starting the count again.
 */
package com.veldedor.playas;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class InfoActivity extends Fragment{
	
	//Contador de pulsaciones sobre la firma
	int cont = 0;
	/**
	 * Static, set to the host activity in onCreateView; the click listener uses it to build the
	 * toast.
	 */
	static Context cxt;
		
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Must run before any tap, because the toast in onActivityCreated's listener reads cxt.
    	cxt = getActivity();
    	
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.info_activity,container,false); 
        
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Firma
		TextView txt_firma = (TextView) getView().findViewById(R.id.txt_info_firma);
		// The listener is attached in onActivityCreated because getView returns the inflated
		// layout only after onCreateView has returned.
		txt_firma.setOnClickListener(new View.OnClickListener() {

			//Al pulsar cinco veces muestro un mensaje
			@Override
			public void onClick(View v) {
				cont++;
				// Taps one to four only increment; the fifth makes cont 5, shows the toast and
				// resets to 0, so tap ten shows it again.
				if (cont > 4) {
					Toast.makeText(cxt, "`•.¸¸.•´´¯`•ⓛⓤⓝⓐ •`¯´´•.¸¸.•`", Toast.LENGTH_LONG).show();
					cont=0;
				}
			}			
		});
        
        System.gc();
    }
    
}
