/*
 * Shows the citations for one book, or one chapter of it, as a two-level list: each group is a
 * distinct chapter-and-verses reference, and expanding it lists the talks and sources that cite
 * it. onCreate runs the grouped query and hands its cursor to SciListAdapter. For each group, the
 * adapter's getChildrenCursor runs a second query using that group's chapter, verses and book
 * columns. Each child row carries a tag of citation id and talk id, which onChildClick parses to
 * open CitationDocumentActivity. The night_mode preference is read in onCreate, in onResume and
 * when the settings screen returns, and it switches the nav bar and back button backgrounds.
 */
package edu.byu.scriptures15.citations;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import edu.byu.scriptures15.R;
import edu.byu.scriptures15.app.OptionMenuHandler;
import edu.byu.scriptures15.app.SciApplication;
import edu.byu.scriptures15.util.ActivityParameter;
import edu.byu.scriptures15.util.Analytics;

public class CitationListActivity extends ExpandableListActivity {

	/**
	 * Extra keys for the book id and the chapter; when the chapter is null, citations for the
	 * whole book are listed.
	 */
	public static final String PARAM_BOOK = "cla_b",
			PARAM_CHAPTER = "cla_c";

	private boolean mNightMode;
	private String mParamBook, mParamChapter;
	private SciApplication mApp;
	private ExpandableListAdapter mAdapter;

	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
    	setContentView(R.layout.citation_list);

    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	// Only the night drawables are set here; onResume, which always follows onCreate, sets
    	// either the night or the day pair.
    	mNightMode = prefs.getBoolean("night_mode", false);
    	if (mNightMode) {
    		RelativeLayout navBar = (RelativeLayout) findViewById(R.id.gridNavBar);  // set top nav for night mode
    		navBar.setBackgroundResource(R.drawable.top_menu_background_nm);
    		Button chaptersButton = (Button) findViewById(R.id.chaptersButton);
    		chaptersButton.setBackgroundResource(R.drawable.back_button_nm_9);
    	}
        
    	mApp = (SciApplication) getApplication();
        
    	mParamBook = ActivityParameter.getString(this, savedInstanceState, PARAM_BOOK);
    	mParamChapter = ActivityParameter.getString(this, savedInstanceState, PARAM_CHAPTER);
    	
    	// Java concatenation turns a null chapter into text, so a whole-book view reports
    	// something like "12|null".
    	Analytics.report(mApp, "sci_citations", mParamBook + "|" + mParamChapter);
        
  	   // hex(randomblob(16)) gives each grouped row the _id column the cursor adapter needs, but
  	   // the value is random per query, not a stable key. The reference is built as abbreviation,
  	   // then " chapter", then ":verses", then a flag suffix. For example chapter 3 with verses
  	   // "5-7" gives "Gen 3:5-7", and flag J adds " (JST)". A chapter of '0', or a NULL chapter,
  	   // leaves just the abbreviation, and NULL verses drop the ":" part.
  	   String sql = "SELECT hex(randomblob(16)) as '_id', chapter, verses, book_id, " +
  	   		"b.cite_abbr || IFNULL(CASE c.chapter WHEN '0' THEN '' ELSE ' ' || c.chapter || " +
  	   		"IFNULL(':' || c.verses,'') END, '') || " +
  	   		"(CASE c.flag WHEN 'J' THEN ' (JST)' WHEN 'H' THEN ' Headnote' ELSE '' END) as reference " +
  	   		"FROM citation c JOIN books b ON (c.book_id=b.id) WHERE book_id=? ";
  	   	// One group row per distinct chapter/verses pair. Rows sort by where the verse range
  	   	// starts and then ends, with longer verses strings first on ties.
  	   	String append = "GROUP BY chapter, verses ORDER BY min_verse, max_verse, LENGTH(verses) DESC, " +
  	   			"flag, year DESC, volume, page, talk_id, speaker_id";
  	   	
  	   Cursor cursor = null;
  	   // With no chapter the query has a single bind argument; the chapter branch appends "AND
  	   // chapter=?" before the GROUP BY so the argument order stays book, chapter.
  	   if (mParamChapter == null) {
  	   		cursor = mApp.getCoreComponent().getDbCore().rawQuery(sql + append, new String[]{mParamBook});
  	   }
  	   else {
  	   		cursor = mApp.getCoreComponent().getDbCore().rawQuery(sql + "AND chapter=? " + append, new String[]{mParamBook, mParamChapter});
  	   }
  	   // The activity now handles deactivating, requerying and closing this group cursor in step
  	   // with its own lifecycle.
  	   startManagingCursor(cursor);

  	   Button chaptersButton = (Button) findViewById(R.id.chaptersButton);
  	   chaptersButton.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				// The back button only closes this screen and returns to the one below it.
  				finish();
  			}        	
  	   });
        
  	   // Shows managed cursor as the source for the list view
  	   mAdapter = new SciListAdapter(
  	      cursor, this, android.R.layout.simple_expandable_list_item_1, android.R.layout.simple_expandable_list_item_2,
  	      new String[] { "reference" }, new int[] { android.R.id.text1 },
  	      new String[] { "citation", "title" }, new int[] { android.R.id.text1, android.R.id.text2 }
  	   );
  	   // Group rows show the reference column in text1, and child rows show citation and title
  	   // from each children cursor in text1 and text2.
  	   setListAdapter(mAdapter);

	}

	/**
	 * Only the settings screen's request code re-reads night mode here. onResume applies the
	 * same theme switch.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	if (requestCode == OptionMenuHandler.PREFERENCES) {
    		// for night mode prefs
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        	mNightMode = prefs.getBoolean("night_mode", false);
			RelativeLayout navBar = (RelativeLayout) findViewById(R.id.gridNavBar);
    		Button chaptersButton = (Button) findViewById(R.id.chaptersButton);
			if (mNightMode) {
	    		navBar.setBackgroundResource(R.drawable.top_menu_background_nm);
	    		chaptersButton.setBackgroundResource(R.drawable.back_button_nm_9);
			} else {
	    		navBar.setBackgroundResource(R.drawable.top_menu_background);
	    		chaptersButton.setBackgroundResource(R.drawable.back_button_9);
			}    		
    	}
	}

   @Override
	protected void onResume() { // for night mode prefs
      // Runs after onCreate and on every return to this screen. Both branches set backgrounds
      // explicitly, so turning night mode off restores the day drawables.
      super.onResume();
   	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
   	mNightMode = prefs.getBoolean("night_mode", false);
		RelativeLayout navBar = (RelativeLayout) findViewById(R.id.gridNavBar);
   	Button chaptersButton = (Button) findViewById(R.id.chaptersButton);
		if (mNightMode) {
   		navBar.setBackgroundResource(R.drawable.top_menu_background_nm);
   		chaptersButton.setBackgroundResource(R.drawable.back_button_nm_9);
		} else {
     		navBar.setBackgroundResource(R.drawable.top_menu_background);
     		chaptersButton.setBackgroundResource(R.drawable.back_button_9);
		}    		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return OptionMenuHandler.onCreateOptionsMenu(menu, CitationListActivity.this);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    // If the shared handler does not consume the item, the platform default handling runs.
	    return (OptionMenuHandler.onMenuItemSelected(this, featureId, item)) ? true : super.onMenuItemSelected(featureId, item);
	}
	
	 @Override
	 public boolean onChildClick (ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Intent i = new Intent(v.getContext(), CitationDocumentActivity.class);
		// The tag has the form "citationId:talkId", written by bindChildClickListener. For example
		// "42:7" sends CID 42 and TALKID 7, and a non-numeric part makes parseInt throw.
		String[] ids = ((String) v.getTag()).split(":");
		if (ids.length > 0) {
			i.putExtra(CitationDocumentActivity.CID, Integer.parseInt(ids[0]));
			if (ids.length > 1) {
				i.putExtra(CitationDocumentActivity.TALKID, Integer.parseInt(ids[1]));					
			}
		}
		v.getContext().startActivity(i);
		// Returning true marks the click as handled.
		return true;
	 }
	
	/**
	 * Non-static so that child queries can reach the enclosing activity's mApp.
	 */
	public class SciListAdapter extends SimpleCursorTreeAdapter {
		
		public SciListAdapter(Cursor cursor, Context context, int groupLayout, int groupTextLayout, String[] groupFrom, int[] groupTo,
			String[] childrenFrom, int[] childrenTo) {
				// The fourth parameter goes into the child-layout slot of the superclass, so child
				// rows use the two-line simple_expandable_list_item_2.
				super(context, cursor, groupLayout, groupFrom, groupTo, groupTextLayout, childrenFrom, childrenTo);
		}
		
		@Override
	   protected Cursor getChildrenCursor (Cursor groupCursor) {
			// Indexes 1 to 3 follow the group SELECT order: chapter, verses, book_id, with index 0
			// being the random _id. Reordering that SELECT means changing these.
			int chapter = groupCursor.getInt(1);
			String verses = groupCursor.getString(2);
			int book = groupCursor.getInt(3);
			Cursor cursor = null;
			// Citation text depends on corpus. T gives "TPJS <page>, Joseph Smith", and J gives
			// "JD <volume>:<page>, <names>". Anything else gives year, en dash, A for annual or O
			// otherwise, then ":page". For example year 1990, annual A, page 45 gives "1990–A:45,
			// <names>". Title falls back to the fixed text when no talk row joins.
			String sql = "SELECT C.id as '_id', C.talk_id, CASE C.corpus WHEN 'T' THEN 'TPJS ' || C.page || ', Joseph Smith' " +
					"WHEN 'J' THEN 'JD ' || C.volume || ':' || C.page || ', ' || S.given_names || ' ' || S.last_names " +
					"ELSE C.year || '\u2013' || CASE F.annual WHEN 'A' THEN 'A' ELSE 'O' END || ':' || C.page || ', ' || " +
					"S.given_names || ' ' || S.last_names END as citation, IFNULL(T.title,'Teachings of the Prophet Joseph Smith') as title " +
					"FROM citation C LEFT JOIN speaker S ON (C.speaker_id=S.id) LEFT JOIN talk T ON (C.talk_id=T.id) " +
					"LEFT JOIN conf_session E ON (T.session_id=E.id) LEFT JOIN conference F ON (E.conference_id=F.id) " +
					"WHERE C.book_id=? ";
			// Newest year and volume first, then pages ascending.
			String append = "ORDER BY C.year DESC, C.volume DESC, C.page ASC, C.talk_id, T.speaker_id";
			
			// Only exact matches are listed. A group with chapter 3 and verses "5-7" finds rows
			// whose verses equal "5-7", not rows with overlapping ranges.
			if (chapter <= 0) {  // Citations without a chapter or verses
				cursor = mApp.getCoreComponent().getDbCore().rawQuery(sql + "AND (C.chapter IS NULL OR C.chapter=0) AND C.verses IS NULL " + append, new String[]{book + ""});
			} else if (verses == null) {  // Whole chapter
				cursor = mApp.getCoreComponent().getDbCore().rawQuery(sql + "AND C.chapter=? AND C.verses IS NULL " + append, new String[]{book + "", chapter + ""});
			} else {
				cursor = mApp.getCoreComponent().getDbCore().rawQuery(sql + "AND C.chapter=? AND C.verses=? " + append, new String[]{book + "", chapter + "", verses});				
			}
			
			// The adapter owns this cursor and closes it when the group collapses, so the activity
			// does not manage it: a restart would requery it closed.
			cursor.moveToFirst();
			return cursor;
	   }
		
		@Override
		protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		   // The superclass first copies the column text into the views, and that text is then
		   // parsed as HTML, so "&amp;" shows as "&".
		   super.bindChildView(view, context, cursor, isLastChild);
		   TwoLineListItem li = (TwoLineListItem) view;
		   
			TextView text1 = li.getText1(),
				text2 = li.getText2();
			
			text1.setText(Html.fromHtml(text1.getText().toString()));
			text2.setText(Html.fromHtml(text2.getText().toString()));
				
		   // Recycled row views would otherwise keep the previous row's tag.
		   bindChildClickListener(cursor, li);
		}

		private void bindChildClickListener(Cursor cursor, TwoLineListItem li) {
			// Columns 0 and 1 of the children query are the citation id and talk_id.
			li.setTag(cursor.getInt(0) + ":" + cursor.getInt(1));
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
		   super.bindGroupView(view, context, cursor, isExpanded);
		   TextView tv = (TextView) view;
		   tv.setText(Html.fromHtml(tv.getText().toString()));
		}
		
		// Adjusts text size, padding and height of the child rows
		@Override
		public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
		   // setTextSize(float) uses scaled pixels, so child titles are 18sp and group headers are
		   // 20sp.
		   TwoLineListItem view = (TwoLineListItem) super.newChildView(context, cursor, isLastChild, parent);
		   view.getText1().setTextSize(18);
		   view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
		   ViewGroup.LayoutParams layout = view.getLayoutParams();
		   layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;  // Forces the height
		   view.setLayoutParams(layout);
		   TextView text1 = view.getText1();
		   text1.setPadding(0, 0, 0, 0);
		   TextView text2 = view.getText2();
		   text2.setPadding(0, 0, 0, 3);
		   // Tagging at creation as well as on bind means every child view has a tag before it can
		   // be clicked.
		   bindChildClickListener(cursor, view);
		   return view;
		}

		@Override
		public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		   TextView view = (TextView) super.newGroupView(context, cursor, isExpanded, parent);
		   view.setTextSize(20);
		   ViewGroup.LayoutParams layout = view.getLayoutParams();
		   // Multiplying before dividing keeps integer precision: a height of 64 becomes 48,
		   // whereas 64 * (3/4) would be 0.
		   layout.height = layout.height * 3/4;
		   view.setLayoutParams(layout);
		   return view;
		} 
	}
}
