package com.veldedor.playas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the navigation drawer. Items 0 to 3 and 6 swap the fragment in content_frame, while items
 * 4 and 5 start separate activities.
 */
public class DrawerMain extends FragmentActivity {
	
    Context cxt;
    
    // Variables para el MenuSlide
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    ListView mDrawerList;    
    // Opcion seleccionada y titulo del menu
    int mLastChecked = 0;
	String mTitle = ""; 
 
    @Override
    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer);
        
        // Añadimos variables generales
        cxt = getApplicationContext();
        // Título del menu
		mTitle = (String) getTitle();
 
		// Generamos objetos principales
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setFocusableInTouchMode(false);
		mDrawerList = (ListView) findViewById(R.id.drawer_list);
		
		// Definimos el escuchador para abrirse y cerrarse
 		mDrawerToggle = new ActionBarDrawerToggle(
        	this,                  /* host Activity */
            mDrawerLayout,         /* DrawerLayout object */
            R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
            R.string.drawer_open,  /* "open drawer" description for accessibility */
            R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
			// Seleccionamos la opcion cuando esta se cierra
            @Override
            public void onDrawerClosed(View view) {
            	// The title is chosen by mLastChecked, so it names the fragment on screen even
            	// after item 4 or 5 launched an activity.
            	String[] mDrawers = getResources().getStringArray(R.array.lista_drawer);
            	getActionBar().setTitle(mDrawers[mLastChecked]);
                // Makes the options menu be prepared again for the new drawer state.
                invalidateOptionsMenu();
            }
            // Cargamos la opcion para mostrar la cabecera
            @Override
            public void onDrawerOpened(View drawerView) {
            	getActionBar().setTitle("Veldedor");
                invalidateOptionsMenu();
            }
        };
        // Asociamos las funciones a los objetos principales
   		mDrawerLayout.setDrawerListener(mDrawerToggle);
   		// Abrimos el menu
   		mDrawerLayout.openDrawer(mDrawerList);

 
        // Populate the Navigation Drawer with options
        // Variables para el menu
        String COUNTRY="country";
        String FLAG="flag";
        // Generamos vectores que cargaran los menus/iconos
        String[] mCountries = getResources().getStringArray(R.array.lista_drawer);
        // The order must match R.array.lista_drawer and the position branches in onItemClick. The
        // loop reads seven entries from both arrays.
        int[] mFlags={R.drawable.ic_action_globe,R.drawable.ic_action_starf,
        		R.drawable.ic_action_directions,R.drawable.ic_action_search,
        		R.drawable.ic_action_calendar_day_w,
        		R.drawable.ic_action_settings,R.drawable.ic_action_info
        	  };
        // Generamos un elemento por cada opcion del menu
        List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
        for(int i=0;i<7;i++){
        //Generamos un hashmap para cada fila
        HashMap<String, String>hm=new HashMap<String, String>();
        //Agregamos el nombre del pais y la imagen a la fila
        hm.put(COUNTRY, mCountries[i]);
        // Stored as a string. SimpleAdapter parses it back into a resource id when it binds the
        // value to the ImageView.
        hm.put(FLAG, Integer.toString(mFlags[i]) );
        //Agregamos la fila a la lista
        mList.add(hm);
        }
        String[] from={FLAG,COUNTRY};
        int[] to={R.id.flag,R.id.text1};
        SimpleAdapter adapter = new SimpleAdapter(this, mList, R.layout.drawer_list_item, from, to);
        mDrawerList.setAdapter(adapter);
        // Cargamos el adaptador
        mDrawerList.setAdapter(adapter);
        // Activamos el boton de inicio en la barra de accion
        getActionBar().setHomeButtonEnabled(true);
        // Lets the toggle show the drawer icon in place of the Up caret.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Generamos el fragmento, y lo añadimos al contenedorizando sobre el lugar
        Fragment rFragment = new Fragment();	
		// Position 0 here matches the default mLastChecked and the item checked below.
		rFragment = new Mapa_final();
		// Generamos la transaccion en la nueva pantalla sustituyendo sobre contender establecido
		Bundle data = new Bundle();
		data.putInt("position", 0);
        rFragment.setArguments(data);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.content_frame, rFragment);
		// Commit; after a rotation the fragment manager brings the shown fragment back itself
		if (savedInstanceState == null) ft.commit();
 
		// Definimos elemento seleccionado por defecto el primero
        mDrawerList.setItemChecked(0, true);
        
        // Configuramos los escuchadores del menu
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
        	@Override
			public void onItemClick( AdapterView<?> parent,View view,int position,long id) {
        		// Cargamos el titulo del vector
        		String[] mDrawers = getResources().getStringArray(R.array.lista_drawer);
        		mTitle = mDrawers[position];
        		
        		// Generamos el fragmento, y lo añadimos al contenedorizando sobre el lugar
        		Fragment rFragment = new Fragment();
        		// rFragment is committed only when ok is true. Otherwise this placeholder is
        		// dropped.
        		boolean ok = false;
        		
        		// Gestionamos el elemento seleccionado
       			System.gc();
        		// The mLastChecked test avoids replacing a fragment that is already shown.
        		// Position 6 has no such test, so it is rebuilt on every tap.
        		if ( (position == 0) && (mLastChecked != 0) ) {
       				rFragment = new Mapa_final();
       				mLastChecked = 0;
	                getActionBar().setTitle(mDrawers[mLastChecked]);
       				ok = true;
        		}
        		else if ( (position == 1) && (mLastChecked != 1) ) {
        			rFragment = new FavoriteActivity();
        			mLastChecked = 1;
	                getActionBar().setTitle(mDrawers[mLastChecked]);
        			ok = true;
        		}
   				else if ( (position == 2) && (mLastChecked != 2)) {
   					rFragment = new NearBeachesActivity();
   					mLastChecked = 2;
   	                getActionBar().setTitle(mDrawers[mLastChecked]);
   					ok = true;
        		}
        		else if ( (position == 3) && (mLastChecked != 3) ) {
        			rFragment = new SearchActivity();
        			mLastChecked = 3;
	                getActionBar().setTitle(mDrawers[mLastChecked]);
	                ok = true;
        		}
				else if (position == 4) {
					// Generamos variables para trasladar valores
        	        Intent i = new Intent(cxt, TidesActivity.class);
        	        Bundle b = new Bundle();
        		    // Puerto por defecto
					b.putString("puertoID","0");
        	        // Cargamos los datos en el extra
        	        i.putExtras(b);
					// Lanzamos la pantalla
					startActivity(i);
					// Reestablecemos el check
					mDrawerList.setItemChecked(mLastChecked, true);
    				getActionBar().setTitle(mDrawers[mLastChecked]);      
					// Items 4 and 5 open their own activity, so no transaction is made and the
					// check and title go back to the fragment still in content_frame.
					ok = false;
        		}
				else if (position == 5) {
					// Generamos variables para trasladar valores
        	        Intent i = new Intent(cxt, ProversionActivity.class);
					// Lanzamos la pantalla
					startActivity(i);
					// Reestablecemos el check
					mDrawerList.setItemChecked(mLastChecked, true);
    				getActionBar().setTitle(mDrawers[mLastChecked]);      
					ok = false;
        		}
				else if (position == 6) {
					rFragment = new InfoActivity();
					mLastChecked = 6;
	                getActionBar().setTitle(mDrawers[mLastChecked]);
	                ok = true;
        		}
        		
        		// Generamos la definicion del fragmento
        		if (ok) {
        			// Indicamos la opcion seleccionada
                    Bundle data = new Bundle();
                    // Each fragment receives its drawer position under "position".
                    data.putInt("position", position);
                    rFragment.setArguments(data);
        			// Sobreescribimos fragmento
        			FragmentManager fragmentManager = getSupportFragmentManager();
        			FragmentTransaction ft = fragmentManager.beginTransaction();
        			ft.replace(R.id.content_frame, rFragment);
        			// Commit
        			ft.commit();
        		}
    			// Cerramos el menu
    			mDrawerLayout.closeDrawer(mDrawerList);
        	}
        });
        

}
    


    @Override
    public void onBackPressed() {
		// Back while the drawer is open ends the activity. Otherwise it only opens the drawer, so
		// fragment changes are never popped off a back stack.
		if ( mDrawerLayout.isDrawerOpen(mDrawerList) != false ) {
			finish();       	
		}
		else {
			// Mostramos el menu
			mDrawerLayout.openDrawer(mDrawerList);
		}
    
    }
    
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button tap that opens and closes the drawer.
		return mDrawerToggle.onOptionsItemSelected(item)||super.onOptionsItemSelected(item);
	}

}
