/*
 * Reads every row of the books table once, when constructed, and keeps the same ScriptureBook
 * objects in three views: a map keyed by the id as a decimal string, a map keyed by abbreviation,
 * and a list in ascending id order. Lookups then use only these in-memory structures, and the
 * getters hand out the live collections.
 */
package edu.byu.scriptures15;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptureBookCache {

    public static final int NUM_VOLUMES = 5;
    public static final int NUM_BOOKS = 99;
    public static final int NUM_OT_BOOKS = 39;
    public static final int NUM_NT_BOOKS = 27;
    public static final int NUM_BM_BOOKS = 19;
    public static final int NUM_DC_BOOKS = 3;
    public static final int NUM_PGP_BOOKS = 6;

    /**
     * Each offset is the previous offset plus the previous volume's book count, starting at
     * NUM_VOLUMES: 5+39=44, 44+27=71, 71+19=90, 90+3=93, and 93+6 gives NUM_BOOKS, 99.
     */
    public static final int OFFSET_OT = 5;
    public static final int OFFSET_NT = 44;
    public static final int OFFSET_BM = 71;
    public static final int OFFSET_DC = 90;
    public static final int OFFSET_PGP = 93;

    /**
     * Each maximum is the running total of book counts through that volume: 39, 39+27=66,
     * 66+19=85, 85+3=88, 88+6=94.
     */
    public static final int MAX_OT_BOOK = 39;
    public static final int MAX_NT_BOOK = 66;
    public static final int MAX_BM_BOOK = 85;
    public static final int MAX_DC_BOOK = 88;
    public static final int MAX_PGP_BOOK = 94;

    /**
     * Keys are the id written as a decimal string, so book 12 is found under "12", not the integer
     * 12.
     */
    private Map<String, ScriptureBook> byId;
    private Map<String, ScriptureBook> byAbbr;
    private List<ScriptureBook> sortedById;

    public ScriptureBookCache(SQLiteDatabase db) {
        byId = new HashMap<String, ScriptureBook>(NUM_BOOKS);
        byAbbr = new HashMap<String, ScriptureBook>(NUM_BOOKS);
        sortedById = new ArrayList<ScriptureBook>(NUM_BOOKS);
        loadBooksMap(db);
    }

    /**
     * The index is a position in the id-ordered list, not a book id; an out-of-range index is
     * logged and returns null instead of throwing.
     */
    public ScriptureBook get(int index) {
        ScriptureBook object = null;
        try {
            object = sortedById.get(index);
        } catch (Exception e) {
            if (sortedById == null) {
                Log.d("SciApplication", "Books array is null");
            } else {
                Log.d("SciApplication",
                        "Index out of bounds: " + index + ", size: " + sortedById.size());
            }
        }
        return object;
    }

    /**
     * Tries the key as an id string first, then as an abbreviation with spaces turned into
     * underscores, so "a b" matches abbr "a_b"; a null key fails on replace.
     */
    public ScriptureBook get(String key) {
        ScriptureBook result = byId.get(key);
        if (result == null) {
            result = byAbbr.get(key.replace(" ", "_"));
        }
        return result;
    }

    public Map<String, ScriptureBook> getById() {
        return byId;
    }

    public Map<String, ScriptureBook> getByAbbr() {
        return byAbbr;
    }

    public List<ScriptureBook> getSortedById() {
        return sortedById;
    }

    public void loadBooksMap(SQLiteDatabase db) {
        // The left join keeps books that have no citations; the column order here must match the
        // index reads below.
        final String query =
                "select id, parent, abbr, cite_abbr, full_name, toc_name, back_name, grid_name, title, jst_title, " +
                "num_chapters, jst_num_chapters, match_pattern, subdiv, cnt from books left join " +
                /*  The join adds the number of citations for each book   */
                "(select book_id,count(*) as cnt from citation group by book_id) on (id=book_id) order by id";

        Cursor books = db.rawQuery(query, null);
        // Rows arrive ordered by id, which keeps sortedById ascending; a repeated abbr replaces
        // the earlier entry in byAbbr only.
        for (boolean hasItem = books.moveToFirst(); hasItem; hasItem = books.moveToNext()) {
            ScriptureBook book = new ScriptureBook();
            book.id = books.getInt(0);
            book.parent = books.getString(1);
            book.abbr = books.getString(2);
            book.citeAbbr = books.getString(3);
            book.fullName = books.getString(4);
            book.tocName = books.getString(5);
            book.backName = books.getString(6);
            book.gridName = books.getString(7);
            book.title = books.getString(8);
            book.jstTitle = books.getString(9);
            book.numChapters = books.getInt(10);
            book.jstNumChapters = books.getInt(11);
            book.matchPattern = books.getString(12);
            book.subdivision = books.getString(13);
            book.numCitations = books.getInt(14);
            byId.put(book.id + "", book);
            byAbbr.put(book.abbr, book);
            sortedById.add(book);
        }
        books.close();
    }
}
