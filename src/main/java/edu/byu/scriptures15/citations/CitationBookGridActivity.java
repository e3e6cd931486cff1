package edu.byu.scriptures15.citations;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.byu.scriptures15.R;
import edu.byu.scriptures15.ScriptureBookCache;
import edu.byu.scriptures15.app.OptionMenuHandler;
import edu.byu.scriptures15.app.SciApplication;
import edu.byu.scriptures15.util.Analytics;
import edu.byu.scriptures15.util.GridButtonView;
import edu.byu.scriptures15.util.RequestSplashRestart;

/**
 * Shows the scripture books as buttons, either in one compact grid or in one grid per volume with
 * a header above each. It redraws when the display settings change.
 */
public class CitationBookGridActivity extends Activity {
    private SciApplication mApp;
    private DisplayMetrics mDisplayMetrics;
    private boolean mCompactGrid;
    private boolean mDisplayCounts;
    private boolean mNightMode;

    /**
     * Main draw function for the book grid. Books are shown either in one
     * compact grid or in a separate grid per volume, each with a header.
     */
    private void drawView() {
        // The settings read here are stored in fields so onResume can tell whether a redraw is
        // needed.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        mCompactGrid = settings.getBoolean("grid_mode", false);
        mDisplayCounts = settings.getBoolean("display_counts", false);
        mNightMode = settings.getBoolean("night_mode", false);

        RelativeLayout navBar = (RelativeLayout) findViewById(R.id.gridNavBar);
        if (mNightMode) {
            navBar.setBackgroundResource(R.drawable.top_menu_background_nm);
        } else {
            navBar.setBackgroundResource(R.drawable.top_menu_background);
        }

        // drawView runs again after settings change, so the container is emptied before
        // rebuilding. Otherwise grids would pile up.
        LinearLayout gridSpace = (LinearLayout) findViewById(R.id.gridSpace);

        /**
         * Wipe away what we had - we'll build from here
         */
        gridSpace.removeAllViews();

        if (mCompactGrid) {
            // MAX_PGP_BOOK, 94, is the sum of the five volumes' book counts: 39 + 27 + 19 + 3 + 6.
            int numButtons = ScriptureBookCache.MAX_PGP_BOOK;
            GridView sci = new GridView(this);

            // Sizes are raw pixels. With counts shown, the button grows from 32 to 40 to fit them.
            // getGridHeight and the per-volume branch take the same GridButtonView sizes.
            int buttonHeight = GridButtonView.BUTTON_NOCITE_HEIGHT;
            int buttonWidth = GridButtonView.BUTTON_WIDTH;
            if (mDisplayCounts)
                buttonHeight = GridButtonView.BUTTON_HEIGHT;
            // Integer division happens before the float conversion. At 480 px width: 480 / 60 = 8
            // columns, 94 / 8 = 11 rows, plus 1 for the partial row, giving 12 × 32 = 384 px. The
            // width must be at least 60 px, or the column count is zero and the division throws.
            float numRows = numButtons / (mDisplayMetrics.widthPixels / buttonWidth);
            int windowHeight = (int) (buttonHeight * (numRows + 1));

            // Starts at the Old Testament's offset, as the Old Testament grid in the other branch.
            sci.setAdapter(new CitationBookGridAdapter(this, numButtons, ScriptureBookCache.OFFSET_OT, true, mApp, buttonHeight, buttonWidth, mDisplayCounts, mNightMode));
            sci.setMinimumHeight(windowHeight);
            sci.setNumColumns(mDisplayMetrics.widthPixels / buttonWidth);
            gridSpace.addView(sci, new ViewGroup.LayoutParams(mDisplayMetrics.widthPixels, windowHeight));
        }

        else {
            /**
             * Old Testament, New Testament, Book of Mormon, D&C, Pearl of Great
             * Price
             */
            int numOtBooks = ScriptureBookCache.NUM_OT_BOOKS;
            int numNtBooks = ScriptureBookCache.NUM_NT_BOOKS;
            int numBomBooks = ScriptureBookCache.NUM_BM_BOOKS;
            int numDcBooks = ScriptureBookCache.NUM_DC_BOOKS;
            int numPgpBooks = ScriptureBookCache.NUM_PGP_BOOKS;

            /**
             * Compute height for each of the five grids that we will place.
             * Since buttons might have view counts, we have to know a priori.
             */
            int otHeight = getGridHeight(numOtBooks, mDisplayCounts);
            int ntHeight = getGridHeight(numNtBooks, mDisplayCounts);
            int bomHeight = getGridHeight(numBomBooks, mDisplayCounts);
            int dcHeight = getGridHeight(numDcBooks, mDisplayCounts);
            int pgpHeight = getGridHeight(numPgpBooks, mDisplayCounts);

            /**
             * New grids to hold each of the five groups of books.
             */
            GridView ot = new GridView(this);
            GridView nt = new GridView(this);
            GridView bom = new GridView(this);
            GridView dc = new GridView(this);
            GridView pgp = new GridView(this);

            /**
             * Configure the adapter and column count of each grid
             */
            int buttonHeight = GridButtonView.BUTTON_NOCITE_HEIGHT;
            int buttonWidth = GridButtonView.BUTTON_WIDTH;
            if (mDisplayCounts)
                buttonHeight = GridButtonView.BUTTON_HEIGHT;

            int numColumns = mDisplayMetrics.widthPixels / buttonWidth;

            // Each grid starts at its volume's offset in the book cache.
            ot.setAdapter(new CitationBookGridAdapter(this, numOtBooks, ScriptureBookCache.OFFSET_OT, false, mApp, buttonHeight, buttonWidth, mDisplayCounts, mNightMode));
            ot.setNumColumns(numColumns);
            nt.setAdapter(new CitationBookGridAdapter(this, numNtBooks, ScriptureBookCache.OFFSET_NT, false, mApp, buttonHeight, buttonWidth, mDisplayCounts, mNightMode));
            nt.setNumColumns(numColumns);
            bom.setAdapter(new CitationBookGridAdapter(this, numBomBooks, ScriptureBookCache.OFFSET_BM, false, mApp, buttonHeight, buttonWidth, mDisplayCounts, mNightMode));
            bom.setNumColumns(numColumns);
            dc.setAdapter(new CitationBookGridAdapter(this, numDcBooks, ScriptureBookCache.OFFSET_DC, false, mApp, buttonHeight, buttonWidth, mDisplayCounts, mNightMode));
            dc.setNumColumns(numColumns);
            pgp.setAdapter(new CitationBookGridAdapter(this, numPgpBooks, ScriptureBookCache.OFFSET_PGP, false, mApp, buttonHeight, buttonWidth, mDisplayCounts, mNightMode));
            pgp.setNumColumns(numColumns);

            /**
             * Add What We Have Computed to the grid space. We insert header
             * columns before adding the gridview objects with the five groups
             * of books we have configured.
             */
            Drawable d = getResources().getDrawable(mNightMode ? R.drawable.volume_divider_nm : R.drawable.volume_divider);

            // The Old Testament header uses the plain divider and takes its height from it. The
            // other four share the top-border divider and size to their text.
            TextView hdrOt = new TextView(this);
            hdrOt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            hdrOt.setTextAppearance(this, R.style.volumeHeader);
            hdrOt.setText("Old Testament");
            hdrOt.setBackgroundDrawable(d);
            hdrOt.setWidth(mDisplayMetrics.widthPixels);
            hdrOt.setHeight(d.getIntrinsicHeight());
            if (mNightMode) {
                // Light grey text for the dark background. It is set after the style so it
                // overrides the style's colour.
                hdrOt.setTextColor(0xFFCCCCCC);
            }

            d = getResources().getDrawable(mNightMode ? R.drawable.volume_divider_top_border_nm : R.drawable.volume_divider_top_border);

            TextView hdrNt = new TextView(this);
            hdrNt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            hdrNt.setTextAppearance(this, R.style.volumeHeader);
            hdrNt.setText("New Testament");
            hdrNt.setBackgroundDrawable(d);
            hdrNt.setWidth(mDisplayMetrics.widthPixels);
            if (mNightMode) {
                hdrNt.setTextColor(0xFFCCCCCC);
            }

            TextView hdrBom = new TextView(this);
            hdrBom.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            hdrBom.setTextAppearance(this, R.style.volumeHeader);
            hdrBom.setText("Book of Mormon");
            hdrBom.setBackgroundDrawable(d);
            hdrBom.setWidth(mDisplayMetrics.widthPixels);
            if (mNightMode) {
                hdrBom.setTextColor(0xFFCCCCCC);
            }

            TextView hdrDc = new TextView(this);
            hdrDc.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            hdrDc.setTextAppearance(this, R.style.volumeHeader);
            hdrDc.setText("Doctrine and Covenants");
            hdrDc.setBackgroundDrawable(d);
            hdrDc.setWidth(mDisplayMetrics.widthPixels);
            if (mNightMode) {
                hdrDc.setTextColor(0xFFCCCCCC);
            }

            TextView hdrPgp = new TextView(this);
            hdrPgp.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            hdrPgp.setTextAppearance(this, R.style.volumeHeader);
            hdrPgp.setText("Pearl of Great Price");
            hdrPgp.setBackgroundDrawable(d);
            hdrPgp.setWidth(mDisplayMetrics.widthPixels);
            if (mNightMode) {
                hdrPgp.setTextColor(0xFFCCCCCC);
            }

            // Explicit indexes place each header before its grid. They start at 0 because the
            // container was emptied above.
            gridSpace.addView(hdrOt, 0);
            gridSpace.addView(ot, 1, new ViewGroup.LayoutParams(mDisplayMetrics.widthPixels, otHeight));
            gridSpace.addView(hdrNt, 2);
            gridSpace.addView(nt, 3, new ViewGroup.LayoutParams(mDisplayMetrics.widthPixels, ntHeight));
            gridSpace.addView(hdrBom, 4);
            gridSpace.addView(bom, 5, new ViewGroup.LayoutParams(mDisplayMetrics.widthPixels, bomHeight));
            gridSpace.addView(hdrDc, 6);
            gridSpace.addView(dc, 7, new ViewGroup.LayoutParams(mDisplayMetrics.widthPixels, dcHeight));
            gridSpace.addView(hdrPgp, 8);
            gridSpace.addView(pgp, 9, new ViewGroup.LayoutParams(mDisplayMetrics.widthPixels, pgpHeight));
        }
    }

    /**
     * Compute the required height of a book grid before allocating grid
     * sections on the view. This is used for the per-volume grids.
     * 
     * @param numButtons
     *            number of buttons we want to display
     * @param displayCounts
     *            true if we want to display view counts on each button
     * @return the number of pixels needed to display this number of buttons
     */
    private int getGridHeight(int numButtons, boolean displayCounts) {
        int buttonHeight = GridButtonView.BUTTON_NOCITE_HEIGHT;
        int buttonWidth = GridButtonView.BUTTON_WIDTH;
        if (displayCounts)
            buttonHeight = GridButtonView.BUTTON_HEIGHT;
        // Uses the same integer-division rule as the compact grid. At 480 px without counts, the
        // Old Testament gets 39 / 8 = 4, so 5 rows = 160 px, and Doctrine and Covenants gets 3 / 8
        // = 0, so 1 row = 32 px. When the count divides evenly, the extra row is empty space.
        float numRows = numButtons / (mDisplayMetrics.widthPixels / buttonWidth);
        return (int) (buttonHeight * (numRows + 1));
    }

    /**
     * Redraw the view when returning from the preferences screen, so that any
     * changed preferences are applied.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is the request code from OptionMenuHandler. The result code is ignored, so any
        // return from settings redraws.
        if (requestCode == OptionMenuHandler.PREFERENCES)
            drawView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (SciApplication) getApplication();

        // Without the core component the screen cannot be drawn, so control goes back to the
        // splash screen.
        if (mApp == null || mApp.getCoreComponent() == null) {
            Log.e(SciApplication.LOG_TAG, "Unable to get SCI application");
            RequestSplashRestart.go(this);

        } else {
            Analytics.report(mApp, "sci_books", "");

            setContentView(R.layout.citationbookgrid);

            mDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

            // drawView records the settings it used, so the onResume that follows finds no change
            // and does not draw a second time.
            drawView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return OptionMenuHandler.onCreateOptionsMenu(menu, this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Items the shared handler does not claim go to the default handling.
        return OptionMenuHandler.onMenuItemSelected(this, featureId, item) ? true : super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // if anything has changed in our preferences, then we want to simply
        // reload the view
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        boolean newCompactGrid = settings.getBoolean("grid_mode", false);
        boolean newDisplayCounts = settings.getBoolean("display_counts", false);
        boolean newNightMode = settings.getBoolean("night_mode", false);

        // Compared against the values from the last draw; only a change triggers a rebuild.
        if (newCompactGrid != mCompactGrid || newDisplayCounts != mDisplayCounts || newNightMode != mNightMode) {
            drawView();
        }
    }
}
