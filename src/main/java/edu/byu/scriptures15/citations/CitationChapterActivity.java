/*
 * Shows a grid of chapter buttons for the book whose id arrives under the "id" key, in the extras
 * or the saved state. onCreate first checks that the application and its core component exist. If
 * either is missing, it hands off to the splash restart and skips all setup. Otherwise it records
 * the screen metrics, wires the back button to finish, and calls displayGrid. displayGrid reads
 * the display preferences, styles the nav bar, sets the title and installs a fresh
 * CitationChapterGridAdapter. onResume and a return from the preferences screen call displayGrid
 * again, so preference changes show up without recreating the activity.
 */
package edu.byu.scriptures15.citations;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.byu.scriptures15.R;
import edu.byu.scriptures15.ScriptureBook;
import edu.byu.scriptures15.app.OptionMenuHandler;
import edu.byu.scriptures15.app.SciApplication;
import edu.byu.scriptures15.util.ActivityParameter;
import edu.byu.scriptures15.util.Analytics;
import edu.byu.scriptures15.util.GridButtonView;
import edu.byu.scriptures15.util.RequestSplashRestart;

public class CitationChapterActivity extends Activity
{
    private SciApplication mApp;
    private TextView mScriptureRef;
    private Integer mBookId;
    private DisplayMetrics mDisplayMetrics;
    private boolean mDisplayCounts;
    private boolean mNightMode;
    private boolean mHideZeroChapters;


    /**
     * Rebuilds the whole grid from the current preferences. Each call creates a new adapter, which
     * reruns that adapter's per-chapter citation count query.
     */
    public void displayGrid()
    {
        // Format the grid view.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // These fields hold what the grid was last built with; onResume compares fresh preference
        // values against them.
        mDisplayCounts = prefs.getBoolean("display_counts", false);
        mNightMode = prefs.getBoolean("night_mode", false);
        mHideZeroChapters = prefs.getBoolean("hide_zeroes", false);
        RelativeLayout navBar = (RelativeLayout) findViewById(R.id.gridNavBar);
        Button backButton = (Button) findViewById(R.id.booksButton);
        if (mNightMode)
        {
            navBar.setBackgroundResource(R.drawable.top_menu_background_nm);
            backButton.setBackgroundResource(R.drawable.back_button_nm_9);
        }
        else
        {
            navBar.setBackgroundResource(R.drawable.top_menu_background);
            backButton.setBackgroundResource(R.drawable.back_button_9);
        }
        // The book is looked up with the id turned into a string, while the adapter below gets the
        // numeric id.
        ScriptureBook book = mApp.getBook("" + mBookId);
        mScriptureRef.setText(book.tocName);
        GridView gridview = (GridView) findViewById(R.id.chapterGridView);
        // Integer division fits as many whole buttons as the screen width allows. For example, a
        // screen 4.5 buttons wide gets 4 columns.
        gridview.setNumColumns(mDisplayMetrics.widthPixels / GridButtonView.BUTTON_WIDTH);
        gridview.setAdapter(
            new CitationChapterGridAdapter(
                mApp, this, mBookId, book.numChapters, mDisplayCounts,
                mNightMode, mHideZeroChapters));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only the request code is checked; the grid is rebuilt whatever resultCode the preferences
      // screen returns.
      if (requestCode == OptionMenuHandler.PREFERENCES) {
          displayGrid();
      }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citation_chapter_grid);
        // Restart via the splash screen if the application isn't ready.
        mApp = (SciApplication) getApplication();
        // When the application isn't ready, none of the fields below are set and displayGrid is
        // never called from here.
        if (mApp == null || mApp.getCoreComponent() == null)
        {
            Log.e("SciApplication", "Unable to get SCI application");
            RequestSplashRestart.go(this);
        }
        else
        {
            // Save display metrics for formatting the chapter grid.
            mDisplayMetrics = new DisplayMetrics();
            // The width from these metrics later sets the grid's column count in displayGrid.
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            // Get the scripture reference view.
            mScriptureRef = (TextView) findViewById(R.id.scriptureRef);
            // Get the books button and add a click handler.
            Button booksButton = (Button) findViewById(R.id.booksButton);
            booksButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The back button simply closes this screen, returning to whichever screen
                    // started it.
                    finish();
                }
            });
            // Extract the book ID from the extras bundle.
            mBookId = ActivityParameter.getInt(this, savedInstanceState, "id");
            // Report the current book.
            Analytics.report(mApp, "sci_chapters", "" + mBookId);
            // Render the grid view.
            displayGrid();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      return OptionMenuHandler.onCreateOptionsMenu(menu, this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
      if (OptionMenuHandler.onMenuItemSelected(this, featureId, item)) {
        return true;
      }
      else {
        return super.onMenuItemSelected(featureId, item);
      }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reload the grid if the display preferences have changed.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Only display_counts and night_mode are compared here. A change to hide_zeroes alone does
        // not trigger a rebuild on resume. Right after a normal onCreate the fields already match,
        // so the grid is not built twice.
        boolean newDisplayCounts = prefs.getBoolean("display_counts", false);
        boolean newNightMode = prefs.getBoolean("night_mode", false);
        if (newDisplayCounts != mDisplayCounts || newNightMode != mNightMode)
        {
            displayGrid();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The book id is saved under the same "id" key that onCreate reads back when the activity
        // is recreated.
        outState.putInt("id", mBookId);
        super.onSaveInstanceState(outState);
    }
}
