/*
 * Builds one button per book for a book grid; each button shows a book's grid name and, if
 * enabled, its citation count. Books come from app.getBook(booksOffset + position). In colour mode
 * the background depends on which band of book indices the position falls in; otherwise every
 * button shares one background. Each button stores its book as its tag and the book's id as its
 * view id. A single shared click listener reads these back and opens either the citation list or
 * the chapter grid for that book.
 */
package edu.byu.scriptures15.citations;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import edu.byu.scriptures15.R;
import edu.byu.scriptures15.ScriptureBook;
import edu.byu.scriptures15.ScriptureBookCache;
import edu.byu.scriptures15.app.SciApplication;

public class CitationBookGridAdapter extends BaseAdapter
{
    private CitationBookGridActivity context;
    private int booksCount;
    private int booksOffset;
    private boolean colorize;
    private SciApplication app;
    private int mHeight;
    private int mWidth;
    private boolean mDisplayCounts;
    /**
     * The constructor always overwrites this initial value with its nightMode argument.
     */
    private boolean mNightMode = true;


    public CitationBookGridAdapter(
        CitationBookGridActivity context,
        int booksCount,
        int booksOffset,
        boolean colorize,
        SciApplication app,
        int height,
        int width,
        boolean displayCounts,
        boolean nightMode)
    {
        this.context = context;
        this.booksCount = booksCount;
        this.booksOffset = booksOffset;
        this.colorize = colorize;
        this.app = app;
        mHeight = height;
        mWidth = width;
        mDisplayCounts = displayCounts;
        mNightMode = nightMode;
    }

    public int getCount()
    {
        return booksCount;
    }

    public Object getItem(int position)
    {
        // No item object is exposed, so callers must work from the position or from the button's
        // tag.
        return null;
    }

    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Button button;
        // Size, text colour and the plain background are set only on a new button, because they
        // are the same for every position. Everything that depends on the position is set below on
        // each bind.
        if (convertView == null)
        {
            button = new Button(context);
            if (!colorize)
            {
                int id = R.drawable.grid_button;
                if (mNightMode)
                {
                    id = R.drawable.grid_button_nm;
                }
                Drawable img = context.getResources().getDrawable(id);
                button.setBackgroundDrawable(img);
            }
            button.setWidth(mWidth);
            button.setHeight(mHeight);
            if (mNightMode)
            {
                button.setTextColor(0xffcccccc);
            }
        }
        else
        {
            button = (Button) convertView;
        }
        // In colour mode the background is set on every bind, not only at creation. A recycled
        // button may have shown a book from a different band.
        if (colorize)
        {
            Drawable img;
            // The bands are checked in order against the raw position, not booksOffset + position.
            // Each MAX_* constant is an exclusive upper bound for its band, and anything at or
            // past MAX_DC_BOOK falls to the last band.
            if (position < ScriptureBookCache.MAX_OT_BOOK)
            {
                int id = mNightMode ? R.drawable.grid_button_nm : R.drawable.grid_button;
                img = context.getResources().getDrawable(id);
            }
            else if (position < ScriptureBookCache.MAX_NT_BOOK)
            {
                int id = mNightMode ? R.drawable.grid_button4_nm : R.drawable.grid_button4;
                img = context.getResources().getDrawable(id);
            }
            else if (position < ScriptureBookCache.MAX_BM_BOOK)
            {
                int id = mNightMode ? R.drawable.grid_button5_nm : R.drawable.grid_button5;
                img = context.getResources().getDrawable(id);
            }
            else if (position < ScriptureBookCache.MAX_DC_BOOK)
            {
                int id = mNightMode ? R.drawable.grid_button2_nm : R.drawable.grid_button2;
                img = context.getResources().getDrawable(id);
            }
            else
            {
                int id = mNightMode ? R.drawable.grid_button1_nm : R.drawable.grid_button1;
                img = context.getResources().getDrawable(id);
            }
            button.setBackgroundDrawable(img);
        }
        button.setPadding(0, 0, 0, 0);
        // The grid position is shifted by booksOffset, so a grid can start partway through the
        // book list. For example, an offset of 39 makes position 0 show book 39.
        ScriptureBook book = app.getBook(booksOffset + position);
        if (mDisplayCounts) {
            // With counts on, the name sits over a small bracketed count. For example, gridName
            // "Gen" with 12 citations renders "Gen" above "[12]".
            button.setText(Html.fromHtml(book.gridName + "<br /><small style=\"font-size: 40%;\">[" + book.numCitations + "]</small>"));
        } else {
            button.setText(book.gridName);
        }
        // The click listener depends on both of these: the id becomes the book parameter of the
        // next screen, and the tag supplies numChapters.
        button.setId(book.id);
        button.setTag(book);
        button.setOnClickListener(clickListener);
        return button;
    }


    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * getView first uses it. One instance serves every button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            ScriptureBook book = (ScriptureBook) v.getTag();
            // A book with no chapters goes straight to its citation list, with the id passed as a
            // string. Other books open the chapter grid.
            if (book.numChapters <= 0)
            {
                Intent i = new Intent(context, CitationListActivity.class);
                i.putExtra(CitationListActivity.PARAM_BOOK, "" + v.getId());
                context.startActivity(i);
            }
            else
            {
                Intent i = new Intent(context, CitationChapterActivity.class);
                // CitationChapterActivity reads this int extra under the same "id" key.
                i.putExtra("id", v.getId());
                context.startActivity(i);
            }
        }
    };
}
