/*
 * Runs a name search over a local beach database as the user types, and lists each match as a
 * clickable row. A keystroke that leaves text, the search button or the keyboard's search action
 * starts a SearchBeachesTask on the thread pool. That task takes a snapshot of the text, queries
 * the matching ids, then starts one ShowNearBeachesTask per id, which loads that record and
 * appends a row plus a spacer row. Each task compares its snapshot with the live field and cancels
 * itself once the user has typed on. The shared counter tareasCorriendo tracks pending row tasks,
 * and whichever callback brings it to zero hides the spinner and shows the result count.
 */
package com.veldedor.playas;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;

public class SearchActivity extends Fragment {
	
	/**
	 * Set in onCreateView and used by hideKeyboard and both tasks to reach system services and the
	 * database, so those depend on onCreateView having run first.
	 */
	Context cxt;
	int distancia = 10;
	
	EditText txt_srch;
	
	/**
	 * Hides the keyboard, then starts a search only when the field is not empty; the three-null
	 * argument array is never read by the task.
	 */
	private View.OnClickListener btn_search = new View.OnClickListener() {
		public void onClick(View v) {
			
			EditText txt_srch = (EditText) getView().findViewById(R.id.etxt_search);
			
			txt_srch.clearFocus();
			InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(txt_srch.getWindowToken(),0);
			
			if(txt_srch.getText().toString().length()!= 0) new SearchBeachesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][] {null,null,null});
		}
	};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       cxt = this.getActivity();
       // The last two arguments ensure LayoutParams are inflated properly.
       View v = inflater.inflate(R.layout.search_beaches, container, false);
       
       
       ImageButton btn_srch = (ImageButton)v.findViewById(R.id.btn_buscar);
       btn_srch.setOnClickListener(btn_search);
       
       txt_srch = (EditText)v.findViewById(R.id.etxt_search);
       txt_srch.requestFocus();
       
       // toggleSoftInput flips the keyboard's current state, so it shows the keyboard here only if
       // it is not already up.
       InputMethodManager imm =  (InputMethodManager)cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
       
       imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_IMPLICIT_ONLY);
       
       txt_srch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
		     }
		});
       
       txt_srch.addTextChangedListener(new TextWatcher()
       {
           public void afterTextChanged(Editable s) {}

           public void beforeTextChanged(CharSequence s, int start,
                                         int count, int after) {}

           public void onTextChanged(CharSequence s, int start,
                                     int before, int count)
           {
               // Empty text starts nothing, so clearing the field leaves the last results in
               // place. Any other change starts a fresh task, and earlier tasks see that the text
               // changed and cancel themselves.
               if (s.length() == 0) return;
               new SearchBeachesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][] {null,null,null});
           }
       });
       
       txt_srch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public boolean onEditorAction(TextView v, int actionId,
                   KeyEvent event) {
               // Returning true only for the search action consumes it; any other action is left
               // to the default handling.
               boolean handled = false;
               if (actionId == EditorInfo.IME_ACTION_SEARCH) { 
            	   
            	   new SearchBeachesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][] {null,null,null});
                   
                   handled = true;
               }
               return handled;
           }
       });
       
       return v;
   }
	
	public void hideKeyboard(View view)
	{
	    // Uses the given view's window token, so the view must be attached, and cxt must already
	    // be set by onCreateView.
	    InputMethodManager inputMethodManager =(InputMethodManager)  cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	// Simulates a tap on the field after a short delay so it takes the focus
	public static void setKeyboardFocus(final EditText primaryTextField)
	{
		// new Handler() binds to the calling thread's looper, so this must be called on a thread
		// that has one; both touch events land at (0,0) in the field's own coordinates.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}, 100);
	}
	
	/**
	 * Count of ShowNearBeachesTask instances started and not yet finished or cancelled. It is
	 * changed only in onPostExecute and onCancelled, which AsyncTask runs on the main thread.
	 */
	private int tareasCorriendo=0;
	
	/**
	 * The field initializers run when the task is constructed on the main thread. origText is
	 * therefore the query as typed at that moment, and it stays fixed while the live field
	 * changes.
	 */
	private class SearchBeachesTask extends AsyncTask<String[], String, String[]> {
		EditText txt_srch = (EditText)getView().findViewById(R.id.etxt_search);
		String origText = txt_srch.getText().toString();
		
		@Override
		protected String[] doInBackground(String[]... params) {
			
			// Skips the database when the user has already typed past this query; cancel only sets
			// the flag that the isCancelled check below reads.
			if (! origText.equals(txt_srch.getText().toString())) {
				this.cancel(true);
			}
			
			String[] result;
			
			if (! this.isCancelled()) {
				
				 DataBaseHelper myDbHelper = new DataBaseHelper(cxt);
				 
		    	 try {
		 			myDbHelper.createDataBase();
		 		} catch (IOException ioe) {
		 			throw new Error("Unable to create database");
		 		}
		 	 
		 		try {
		 			myDbHelper.openDataBase();
		 		}catch(SQLException sqle){
		 			throw sqle;
		 		}
				
		    	// Second check after the slower database open. The query still runs, but a
		    	// cancelled task is finished through onCancelled instead of onPostExecute, so its
		    	// ids are dropped.
		    	if (! origText.equals(txt_srch.getText().toString())) {
					this.cancel(true);
				}
				
		    	// The query uses trimmed text, while origText stays untrimmed for the comparisons
		    	// with the field.
		    	result = myDbHelper.getSearchByName(origText.trim());        	
		    	
		 		myDbHelper.close();
			}
			else {
				result = null;
			}
			
			return result;			
		}
		
		@Override
	    protected void onPreExecute() {
			super.onPreExecute();
			
			// Clearing here means each new search removes the rows that earlier row tasks had
			// added.
			LinearLayout parent = (LinearLayout) getView().findViewById(R.id.beach_search_result);		
			parent.removeAllViews();
			
			ProgressBar prgc1 = (ProgressBar) getView().findViewById(R.id.prg_c1_total);
			prgc1.setVisibility(View.VISIBLE);
			EditText txt_srch = (EditText)getView().findViewById(R.id.etxt_search);
			
			TextView txtnumresult = (TextView) getView().findViewById(R.id.txt_resultnum);
			txtnumresult.setVisibility(View.GONE);
		}
		
		@Override
		protected void onCancelled () {
			// Finalises the count only when no row task is pending; otherwise the last row task to
			// finish does it.
			if (tareasCorriendo == 0) {					
				ProgressBar prgc1 = (ProgressBar) getView().findViewById(R.id.prg_c1_total);
				prgc1.setVisibility(View.GONE);
				
				LinearLayout parent = (LinearLayout) getView().findViewById(R.id.beach_search_result);
				TextView txtresult = (TextView) getView().findViewById(R.id.txt_resultnum);
				// Each match adds a row and a spacer row, so results are half the children; for
				// example, 6 children give 3 results.
				int cnt = parent.getChildCount() / 2;
				if (parent.getChildCount() == 2) cnt = 1;
				String s = String.valueOf(cnt);
				txtresult.setText(s + " resultado(s)");
				txtresult.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute (String[] beaches) {
			if (beaches == null || this.isCancelled() || getView() == null) return;
			
			// Slot 0 is never read. Slots from 1 are read in order, and the first null or the end
			// of the array ends the list, so matches must be packed from index 1.
			for (int i=1;i<beaches.length;i++) {
				if (beaches[i] != null) {
					
					// Stops dispatching as soon as the field differs from this search's snapshot;
					// row tasks already started keep running and check the text themselves.
					if (! origText.equals(txt_srch.getText().toString())) {
						this.cancel(true);
						break;
					}
					
					tareasCorriendo++;
					// Each row task gets the id and the snapshot, so it can later tell whether its
					// search is still current. It is started with execute, not on the thread pool
					// used for searches.
					new ShowNearBeachesTask().execute(
							new String[] { beaches[i], origText });
				}
				else break;
			}
			
			// Still zero when there were no matches or none were dispatched, so the spinner is
			// cleared and the count, possibly 0, is shown here.
			if (tareasCorriendo == 0) {					
				ProgressBar prgc1 = (ProgressBar) getView().findViewById(R.id.prg_c1_total);
				prgc1.setVisibility(View.GONE);
				
				LinearLayout parent = (LinearLayout) getView().findViewById(R.id.beach_search_result);
				TextView txtresult = (TextView) getView().findViewById(R.id.txt_resultnum);
				int cnt = parent.getChildCount() / 2;
				if (parent.getChildCount() == 2) cnt = 1;
				String s = String.valueOf(cnt);
				txtresult.setText(s + " resultado(s)");
				txtresult.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private class ShowNearBeachesTask extends AsyncTask<String, String, String[]> {
		/**
		 * Looked up at construction, which needs the fragment view to exist; origText is replaced
		 * by params[1] once the task runs.
		 */
		EditText txt_srch = (EditText)getView().findViewById(R.id.etxt_search);
		String origText = "";
				
		@Override
		protected String[] doInBackground(String... params) {
			
			// params[0] is one match id and params[1] the search text that produced it.
			origText = params[1];
			
			if (! origText.equals(txt_srch.getText().toString())) {
				this.cancel(true);				
			}
			
			String[] result;
			
			if (! this.isCancelled()) {
				DataBaseHelper myDbHelper = new DataBaseHelper(cxt);
				
		    	 try {
		 			myDbHelper.createDataBase();
		 		} catch (IOException ioe) {
		 			throw new Error("Unable to create database");
		 		}

		 		try {
		 			myDbHelper.openDataBase();
		 		}catch(SQLException sqle){
		 			throw sqle;
		 		}       	        	
		 		
		 		// The id is parsed as a double and truncated, so a value such as "12.0" becomes
		 		// 12.
		 		int id = (int) Double.parseDouble(params[0]);
		 		
		 		result = myDbHelper.getDataById(id);
		 		
		 		// Repacks the record in the order onPostExecute reads it: slot 0 for the first
		 		// label, slots 1 and 2 joined as "a (b)", and slot 3, which must parse as an int,
		 		// for the row tag.
		 		result = new String[] {result[6], result[3], result[1], result[5], null};
	        	
		 		myDbHelper.close();
			}
			else {
				// A cancelled task's result goes to onCancelled, which does not read it.
				result = params;				
			}
			
			return result;			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			LinearLayout parent = (LinearLayout) getView().findViewById(R.id.beach_search_result);
			ProgressBar prgc1 = (ProgressBar) getView().findViewById(R.id.prg_c1_total);
			prgc1.setVisibility(View.VISIBLE);
			
			TextView txtnumresult = (TextView) getView().findViewById(R.id.txt_resultnum);
			txtnumresult.setVisibility(View.GONE);
		}
		
		
		@Override
		protected void onCancelled () {
			// Every cancelled row task still releases its place in the counter, so the spinner is
			// cleared once the rest finish.
			tareasCorriendo--;
			
			if (tareasCorriendo == 0) {					
				ProgressBar prgc1 = (ProgressBar) getView().findViewById(R.id.prg_c1_total);
				prgc1.setVisibility(View.GONE);
				
				LinearLayout parent = (LinearLayout) getView().findViewById(R.id.beach_search_result);
				TextView txtresult = (TextView) getView().findViewById(R.id.txt_resultnum);
				int cnt = parent.getChildCount() / 2;
				if (parent.getChildCount() == 2) cnt = 1;
				String s = String.valueOf(cnt);
				txtresult.setText(s + " resultado(s)");
				txtresult.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute (final String[] result) {
			if (result == null || getActivity() == null || getView() == null || this.isCancelled()) return;
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			
			LinearLayout parent = (LinearLayout) getView().findViewById(R.id.beach_search_result);
			if (! origText.equals(txt_srch.getText().toString())) {
				this.cancel(true);				
			}
			View custom = inflater.inflate(R.layout.search_row, null);
			
			
			TextView txt_bnombre_playa = (TextView) custom.findViewById(R.id.txt_bnombre_playa);
			TextView txt_bsitioplaya = (TextView) custom.findViewById(R.id.txt_bsitioplaya);
			
			txt_bnombre_playa.setText(result[0]);			
			txt_bsitioplaya.setText(result[1] + " (" + result[2] + ")");
			
			int id = Integer.parseInt(result[3]);
			// The id travels on the view's tag, and the click listener reads it back from the
			// clicked view to open the detail screen.
			custom.setTag(id);
			custom.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = FlipperActivity.createLaunchFragmentIntent(cxt, (Integer) v.getTag());
					cxt.startActivity(i);			    
			    }
			});
			
			View custom2 = inflater.inflate(R.layout.space_row, null);					
			
			// A row whose search the user has typed past is counted but not shown.
			if (parent != null && !this.isCancelled()) {
				parent.addView(custom);
				parent.addView(custom2);
			}
			
			// The decrement happens whether or not the row was added, so the count below reflects
			// only rows actually in the list.
			tareasCorriendo--;
			
			if (tareasCorriendo == 0) {					
				ProgressBar prgc1 = (ProgressBar) getView().findViewById(R.id.prg_c1_total);
				prgc1.setVisibility(View.GONE);
				
				TextView txtresult = (TextView) getView().findViewById(R.id.txt_resultnum);
				int cnt = parent.getChildCount() / 2;
				if (parent.getChildCount() == 2) cnt = 1;
				String s = String.valueOf(cnt);
				txtresult.setText(s + " resultado(s)");
				txtresult.setVisibility(View.VISIBLE);
			}
			
			// Cancelling at this point only sets the flag; onCancelled is not called for a task
			// that has already finished.
			if (! origText.equals(txt_srch.getText().toString())) {
				this.cancel(true);				
			} 
		}        
	}
}
