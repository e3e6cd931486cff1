/*
 * Holds one row of the books table as public fields, filled column by column by
 * ScriptureBookCache.loadBooksMap; numCitations is that book's count of citation rows.
 */
package edu.byu.scriptures15;

public class ScriptureBook {
    public static final String BOOK_ID = "id";

    public int id;
    public String parent;
    public String abbr;
    public String citeAbbr;
    public String fullName;
    public String tocName;
    public String backName;
    public String gridName;
    public String title;
    public String jstTitle;
    public int numChapters;
    public int jstNumChapters;
    public String subdivision;
    public String matchPattern;
    public int numCitations;
}
