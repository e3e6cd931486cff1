/*
 * Shows one cited document in a WebView. The address is built from a talk id and a citation id
 * taken from the extras or saved state, and varies with night mode. requestLoad styles the nav bar
 * and WebView for the current night mode, shows the progress bars and loads the page. A chrome
 * client moves the progress bar, and a view client hides both bars a second after the page
 * finishes. Link clicks pass through handleUrlLoading. Scripture links go to an external scripture
 * reader if it is installed, and sync links open CitationListActivity for a book and chapter.
 * Everything else loads in the WebView. A night-mode change on resume, or after the preferences
 * screen, reloads the page.
 */
package edu.byu.scriptures15.citations;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import edu.byu.scriptures15.R;
import edu.byu.scriptures15.app.OptionMenuHandler;
import edu.byu.scriptures15.app.SciApplication;
import edu.byu.scriptures15.util.ActivityParameter;
import edu.byu.scriptures15.util.Analytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CitationDocumentActivity extends Activity {
    /**
     * These keys serve both as the incoming extras and as the keys saved in onSaveInstanceState.
     */
    final static String CID = "cda_cid";
    final static String TALKID = "cda_tid";
    private SciApplication mApp;
    WebView webview;
    private int mCid;
    private int mTalkId;
    private boolean mNightMode;


    /**
     * Returns the id of the first books row whose abbr matches, or null when none does. The cursor
     * is closed on every path.
     */
    private String bookIdForAbbreviation(String abbr) {
        String query = "SELECT id FROM books WHERE abbr=?";
        Cursor cursor = mApp.getCoreComponent().getDbCore().rawQuery(query, new String[] {abbr});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Turns a scripture path into a view intent for the external reader. The steps are: drop a
     * leading "en/", normalise tokens, add a volume prefix if missing (pulling out a verse along
     * the way), and trim facsimile paths. The language prefix is added back when the intent is
     * built.
     */
    private Intent createIntentForUri(String uri) {
        String langCode = "en/";
        int verse = -1;

        // Remove the "en/", if present
        if (uri.startsWith("en/")) {
            // Three characters is exactly the "en/" prefix; langCode restores it on the final
            // path.
            uri = uri.substring(3);
        }

        // Various substitutions
        uri = uri.replace("_", "-").replace("bm/", "bofm/").replace("ttlpg", "bofm-title").replace("thrwtnss", "introduction").replace("eghtwtns", "introduction");

        // If the path doesn't match llll/ooo... where llll is ot, nt, etc., create the llll prefix
        if (!uri.matches("(ot|nt|bofm|dc-testament|pgp)/.*")) {
            // Any book not matched by the lists below defaults to the "ot" volume.
            String volume = "ot";
            if (uri.matches("(matt|mark|luke|john|acts|rom|[12]-cor|gal|eph|philip|col|[12]-thes|[12]-tim|titus|philem|heb|james|[12]-pet|[123]-jn|jude|rev)/.*")) {
                volume = "nt";
            } else if (uri.matches("([1234]-ne|jacob|enos|jarom|omni|w-of-m|mosiah|alma|hel|ether|morm|moro)/.*")) {
                volume = "bofm";
            } else if (uri.matches("(dc|od)/.*")) {
                volume = "dc-testament";
            } else if (uri.matches("(moses|abr|js-m|js-h|a-of-f)/.*")) {
                volume = "pgp";
            }
            
            // Look for chapter/verse information
            Pattern p = Pattern.compile("(.*/[0-9]+)/([0-9]+)([^0-9][^#]*)?(#([0-9]+))?.*");
            // For example, "alma/32/21-23#21" gives group 1 "alma/32", group 2 "21", group 3 "-23"
            // and group 5 "21". The path becomes "alma/32/21" with verse 21.
            Matcher m = p.matcher(uri);
            if (m.matches()) {
                uri = m.group(1);
                if (m.group(5) != null) {
                    verse = Integer.parseInt(m.group(5));
                    uri += "/" + m.group(5);
                } else if (m.groupCount() >= 3) {
                    // groupCount() counts the pattern's groups (five), not the ones that matched.
                    // So this branch runs whenever there is no "#" verse, and takes the verse from
                    // group 2.
                    verse = Integer.parseInt(m.group(2));
                    uri += "/" + m.group(2);
                }
            }
            
            // With the example above, the path becomes "bofm/alma/32/21".
            uri = volume + "/" + uri;
        }
        
        if (uri.startsWith("pgp/abr/fac-")) {
            // The first 12 characters are the "pgp/abr/fac-" prefix, so one more character is
            // kept. For example, "pgp/abr/fac-1.html" becomes "pgp/abr/fac-1".
            uri = uri.substring(0, 13);
        }
        Log.d("CDA", "Intent URI: " + uri);

        // The path goes in the "url" extra. CLEAR_TOP and the "finish" extra are set on every
        // scripture intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://org.lds.ldssa"))
            .putExtra("url", langCode + uri)
            .putExtra("finish", true)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // A verse is sent only when one was extracted and is positive.
        if (verse > 0) {
            intent.putExtra("verse", verse);
            Log.d("CDA", "Intent verse: " + verse);
        }

        return intent;
    }


    private String getUrl(int talkId, int cid) {
        String s;
        // Integer division selects talk ids from 270000 to 270999 and takes the page number from
        // the last three digits. For example, 270042 loads page 42, with an extra "m" path prefix
        // in night mode.
        if (talkId / 1000 == 270) {
            int pageId = talkId % 1000;
            String nm = mNightMode ? "m" : "";
            s = "http://citation-index.example/"+nm+"stpjs/stpjs"+(pageId)+".html";
        } else {
            // Other talks are fetched by talk and citation id. Night mode adds a query parameter,
            // and the fragment jumps to the cited passage.
            s = "http://citation-index.example/gettalk.php?H=y&ID="+talkId+"&CID="+cid+ (mNightMode ? "&M=n" : "") + "#dest";
        }
        return s;
    }


    /**
     * Returns true when the link was handled here, so the WebView does not load it; false lets the
     * WebView load the link itself.
     */
    private boolean handleUrlLoading(WebView view, String url) {
        if (url.startsWith("http://scriptures.lds.org")) {
            PackageManager packageManager = getPackageManager();
            try {
                ApplicationInfo glApp = packageManager.getApplicationInfo("org.lds.ldssa", 0);
                if (glApp.packageName.equals("org.lds.ldssa")) {
                    // This drops the 25-character scripture-site prefix plus the following
                    // character, leaving the bare path for createIntentForUri.
                    url = url.substring(26);
                    startActivity(createIntentForUri(url));
                    Analytics.reportLink(mApp, url, "o", "lds_gl");
                    return true;
                }
            } catch (Exception e) {
                // A missing reader package makes getApplicationInfo throw, and so does a failed
                // startActivity. Both are caught here. After the toast, control falls through to
                // return false, so the WebView opens the link instead.
                Log.d("CDA", "Exception: " + e);
                Toast.makeText(this, "For improved scripture display, install the Gospel Library app.\n\nSee http://citation-index.example/gl.", Toast.LENGTH_LONG).show();
            }
        } else if (url.startsWith("http://citation-index.example/sync/")) {
            url = url.replaceAll("%20", " ");
            // Splitting on "/" puts the scheme, an empty string, the host and "sync" at indices 0
            // to 3. Index 5 is read as a book abbreviation, with spaces turned into underscores,
            // and index 6, if present, as the chapter.
            String [] sync = url.split("/");
            if (sync.length >= 6) {
                String bookId = bookIdForAbbreviation(sync[5].replace(" ", "_"));
                Toast.makeText(this, "Synchronizing index", Toast.LENGTH_SHORT).show();
                if (sync.length >= 7) {
                    startActivity(
                            new Intent(this, CitationListActivity.class)
                            .putExtra(CitationListActivity.PARAM_BOOK, bookId)
                            .putExtra(CitationListActivity.PARAM_CHAPTER, sync[6])
                        );
                } else {
                    startActivity(
                            new Intent(this, CitationListActivity.class)
                            .putExtra(CitationListActivity.PARAM_BOOK, bookId)
                        );
                }
                Analytics.reportLink(mApp, url, "o", "sync_index");

                return true;
            }
        }
        // Links that are neither scripture nor well-formed sync links are reported and left to the
        // WebView.
        Analytics.reportLink(mApp, url, "e", "web_link");
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == OptionMenuHandler.PREFERENCES) {
          // Unlike CitationChapterActivity, this reloads only when night mode actually changed,
          // whatever resultCode comes back.
          boolean newNightMode = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("night_mode", false);
          if (newNightMode != mNightMode) {
              mNightMode = newNightMode;
              requestLoad(null);
          }
      }
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (SciApplication) getApplication();
        mNightMode = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("night_mode", false);
        mCid = ActivityParameter.getInt(this, savedInstanceState, CitationDocumentActivity.CID);
        mTalkId = ActivityParameter.getInt(this, savedInstanceState, CitationDocumentActivity.TALKID);
        // The first address is built from the night mode read just above; later reloads rebuild it
        // inside requestLoad.
        String uri = getUrl(mTalkId, mCid);
        
        Analytics.report(mApp, "sci_document", uri);
        
        setContentView(R.layout.citation_document_view);
        // This has to follow setContentView, because requestLoad looks up the nav bar, progress
        // bars and WebView from the layout.
        requestLoad(uri);
        Button citationsButton = (Button) findViewById(R.id.citationsButton);
        citationsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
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
    protected void onResume()
    {
        super.onResume();
        // Reload the document if night mode has changed.
        boolean newNightMode = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("night_mode", false);
        // Reloads only on a night-mode change; passing null makes requestLoad rebuild the address
        // for the new mode.
        if (newNightMode != mNightMode)
        {
            mNightMode = newNightMode;
            requestLoad(null);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Both ids are saved so onCreate can rebuild the same address when the activity is
        // recreated.
        outState.putInt(CitationDocumentActivity.CID, mCid);
        outState.putInt(CitationDocumentActivity.TALKID, mTalkId);
    }


    /**
     * Night mode is read again from the preferences first, so the styling and the rebuilt address
     * both follow the current setting. The clients are replaced on every load.
     */
    private void requestLoad(String uri) {
        // Apply night mode, if necessary.
        mNightMode = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("night_mode", false);
        RelativeLayout navBar = (RelativeLayout) findViewById(R.id.gridNavBar);
        Button backButton = (Button) findViewById(R.id.citationsButton);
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

        // Make the progress indicators visible and start "loading" the document.
        ProgressBar loadProgress = (ProgressBar) findViewById(R.id.loadProgress);
        loadProgress.setProgress(0);
        loadProgress.setVisibility(View.VISIBLE);
        ProgressBar loadProgressInd = (ProgressBar) findViewById(R.id.loadProgressInd);
        loadProgressInd.setVisibility(View.VISIBLE);
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new MyWebChromeClient());
        webview.setWebViewClient(new MyWebViewClient());
        webview.getSettings().setBuiltInZoomControls(true);
        if (mNightMode)
        {
            webview.setBackgroundColor(0xff000000);
        }
        else
        {
            webview.setBackgroundColor(0xffffffff);
        }
        if (uri == null) {
            uri = getUrl(mTalkId, mCid);
        }
        Log.d("CDA", "Requesting URI: " + uri);
        webview.loadUrl(uri);
    }


    final class MyWebChromeClient extends WebChromeClient
    {
        public void onProgressChanged(WebView view, int progress)
        {
            super.onProgressChanged(view, progress);
            ProgressBar loadProgress = (ProgressBar) findViewById(R.id.loadProgress);
            // WebView reports progress from 0 to 100, which this bar shows directly.
            loadProgress.setProgress(progress);
        }
    }    
    
    
    final class MyWebViewClient extends WebViewClient
    {
        // Hide progress indicators when the page is finished loading.
        public void onPageFinished(WebView view, String url)
        {
            // Delay the progress bar removal by a second.
            Handler handler = new Handler();
            // Both progress bars are hidden one second after the page finishes, not at once.
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    findViewById(R.id.loadProgress).setVisibility(View.GONE);
                    findViewById(R.id.loadProgressInd).setVisibility(View.GONE);
                }
            }, 1000);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation inside the page is routed through handleUrlLoading, which decides
            // whether the WebView loads it.
            return handleUrlLoading(view, url);
        }
    }
}
