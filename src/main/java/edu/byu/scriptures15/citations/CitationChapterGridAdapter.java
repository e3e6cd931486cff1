/*
 * Supplies chapter buttons for one book's grid, labelled with chapter numbers and, if enabled,
 * citation counts. The constructor runs one grouped database query that counts citations per
 * chapter and caches the counts by chapter. It also builds a compact list of only the chapters
 * that have citations. When hiding is on, getCount, getItem, getItemId and getView map each grid
 * position through that list; otherwise position p means chapter p + 1. Clicking a button opens
 * the citation list for this book and the button's chapter.
 */
package edu.byu.scriptures15.citations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import edu.byu.scriptures15.R;
import edu.byu.scriptures15.app.SciApplication;
import edu.byu.scriptures15.util.GridButtonView;

public class CitationChapterGridAdapter extends BaseAdapter
{
    private Context mContext;
    private int mBookId;
    private int mNumChapters;
    private int [] mCitationCounts;
    private boolean mDisplayCounts;
    private boolean mNightMode;
    private boolean mHideZeroChapters;
    private DisplayMetrics mDisplayMetrics;
    private int mChapterCount;
    private int [] mChapters;


    public CitationChapterGridAdapter(
        SciApplication app, Context context, int bookId, int numChapters,
        boolean displayCounts, boolean nightMode, boolean hideZeroes)
    {
        mContext = context;
        mBookId = bookId;
        mNumChapters = numChapters;
        // The slot for chapter n is at index n - 1; chapters the query doesn't return keep a count
        // of zero.
        mCitationCounts = new int[numChapters];
        mDisplayCounts = displayCounts;
        mNightMode = nightMode;
        mHideZeroChapters = hideZeroes;
        // The context must be an Activity, because the next line casts it to reach the window
        // manager.
        mDisplayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Prepare a cursor to count the citations for each chapter.
        String query = "select chapter,count(*) from citation where book_id=? group by chapter";
        // One row comes back per chapter number that has citations for this book: the chapter
        // number and its citation count.
        Cursor cursor = app.getCoreComponent().getDbCore().rawQuery(query, new String[] { bookId + "" });
        // Fill the citation count cache.
        if (cursor.moveToFirst()) {
            do {
                int chapter = cursor.getInt(0);
                // Only chapter numbers from 1 through numChapters are stored. A row for chapter 0,
                // or past the end, is dropped.
                if (0 < chapter && chapter <= numChapters) {
                    mCitationCounts[chapter - 1] = cursor.getInt(1);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        int zeroChapters = 0;
        for (int i = 0; i < mCitationCounts.length; i++) {
            if (mCitationCounts[i] <= 0) {
                zeroChapters++;
            }
        }
        // For example, 5 chapters with counts [3,0,0,7,1] give 2 zero chapters, so mChapterCount
        // is 3. The loop below then fills mChapters with [1,4,5].
        mChapterCount = numChapters - zeroChapters;
        // When no chapter has citations, mChapters stays null. In that case getCount returns 0
        // while hiding, so nothing indexes it.
        if (0 < mChapterCount) {
            // Make a data structure of just the chapters that have citations.
            mChapters = new int[mChapterCount];
            int idx = 0;
            for (int i = 0; i < mCitationCounts.length; i++) {
                if (0 < mCitationCounts[i]) {
                    mChapters[idx] = i + 1;
                    idx++;
                }
            }
        }
    }

    public int getCount()
    {
        // Hiding zero chapters shrinks the grid to mChapterCount entries. Otherwise every chapter
        // is shown, including uncited ones.
        return mHideZeroChapters ? mChapterCount : mNumChapters;
    }

    public Object getItem(int position)
    {
        // Positions map to 1-based chapter numbers. With the example list [1,4,5], hiding makes
        // position 1 chapter 4; without hiding, position 1 is chapter 2.
        return mHideZeroChapters ? mChapters[position] : position + 1;
    }

    public long getItemId(int position)
    {
        return mHideZeroChapters ? mChapters[position] : position + 1;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Button button;
        if (convertView == null)
        {
            button = new Button(mContext);
            button.setPadding(1, 1, 0, 1);
            int id = R.drawable.grid_button;
            if (mNightMode)
            {
                id = R.drawable.grid_button_nm;
            }
            Drawable img = mContext.getResources().getDrawable(id);
            button.setBackgroundDrawable(img);
            // Buttons that show counts are given a taller height than buttons showing only the
            // chapter number.
            button.setHeight(mDisplayCounts ? GridButtonView.BUTTON_HEIGHT : GridButtonView.BUTTON_NOCITE_HEIGHT);
            button.setWidth(GridButtonView.BUTTON_WIDTH);
            if (mNightMode)
            {
                button.setTextColor(0xffcccccc);
            }
        }
        else
        {
            button = (Button) convertView;
        }
        if (mDisplayCounts) {
            // The count is read back from slot chapter - 1. For example, chapter 4 with 7
            // citations renders "4" above "[7]".
            button.setText(Html.fromHtml((mHideZeroChapters ? mChapters[position] : (position + 1)) + "<br /><small style=\"font-size: 40%;\">[" + mCitationCounts[(mHideZeroChapters ? mChapters[position] : (position + 1)) - 1] + "]</small>"));
        } else {
            button.setText("" + (mHideZeroChapters ? mChapters[position] : (position + 1)));
        }
        // The view id carries the chapter number to the click listener, which can't see the
        // position.
        button.setId(mHideZeroChapters ? mChapters[position] : position + 1);
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent i = new Intent(mContext, CitationListActivity.class);
                i.putExtra(CitationListActivity.PARAM_BOOK, "" + mBookId);
                // The book and chapter are both passed as strings, matching the string form used
                // for the book parameter elsewhere.
                i.putExtra(CitationListActivity.PARAM_CHAPTER, "" + v.getId());
                mContext.startActivity(i);
            }
        });
        return button;
    }
}
