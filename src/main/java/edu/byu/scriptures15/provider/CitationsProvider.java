/*
 * Exposes a local SQLite database through Android's ContentProvider interface by mapping content
 * URIs of the form authority/topic or authority/topic/number onto ten tables. A static initializer
 * fills one UriMatcher and one projection map per table. query resolves each URI twice: dbForUri
 * picks the database, and buildQuery picks the table, any id filter and the allowed columns.
 * delete and update share deleteOrUpdate, which picks the table, merges an id from the path into
 * the caller's selection, writes, then notifies observers of the URI. The database handle is
 * opened on the first matched request and reused, and insert always throws.
 */
package edu.byu.scriptures15.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class CitationsProvider extends ContentProvider {
    private static final String TAG = "CitationsProvider";

	/**
	 * Codes returned by mUriMatcher.match. The plain codes select a whole table and the _ID codes
	 * select one row by its id column. jod and scriptures have only a collection code, so a URI
	 * such as scriptures/5 matches nothing and every switch below rejects it.
	 */
	private static final int URI_MATCHER_BOOKS = 1;
	private static final int URI_MATCHER_BOOK_ID = 2;
	private static final int URI_MATCHER_CITATIONS = 3;
	private static final int URI_MATCHER_CITATION_ID = 4;
	private static final int URI_MATCHER_CONF_SESSION = 5;
	private static final int URI_MATCHER_CONF_SESSION_ID = 6;
	private static final int URI_MATCHER_CONFERENCES = 7;
	private static final int URI_MATCHER_CONFERENCE_ID = 8;
	private static final int URI_MATCHER_CORPUS = 9;
	private static final int URI_MATCHER_CORPUS_ID = 10;
	private static final int URI_MATCHER_DATASETS = 11;
	private static final int URI_MATCHER_DATASET_ID = 12;
	private static final int URI_MATCHER_JOD = 13;
	private static final int URI_MATCHER_SCRIPTURES = 15;
	private static final int URI_MATCHER_SPEAKERS = 17;
	private static final int URI_MATCHER_SPEAKER_ID = 18;
	private static final int URI_MATCHER_TALKS = 19;
	private static final int URI_MATCHER_TALK_ID = 20;

	/**
	 * Every pattern registered below uses this authority, so a URI with any other authority yields
	 * NO_MATCH and ends in an IllegalArgumentException.
	 */
	public static final String AUTHORITY = "edu.byu.scriptures15";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Both download URLs below are this base followed by a file name built from CONTENT_BASE_NAME
	 * and a version number.
	 */
	private static final String CONTENT_BASE_SERVER_URL = "http://downloads.example/ldssci/";
	private static final String CONTENT_BASE_NAME = "sci";
	/**
	 * Fixed absolute directory that holds both the database file and the index;
	 * CONTENT_DATABASE_FILE and CONTENT_INDEX_FILE are resolved inside it.
	 */
	public static final String CONTENT_DATA_DIR = "/sdcard/" + CONTENT_BASE_NAME;

    /**
     * The version is part of the file name, giving sci.16.db locally and sci.16.db.gz for
     * download; changing it renames both, so a file left under the previous name is no longer seen
     * by contentDBAvailable or opened by getContentDB.
     */
    private static final int CONTENT_DATABASE_VERSION = 16;
    private static final String CONTENT_DATABASE_NAME = CONTENT_BASE_NAME + "."
            + CONTENT_DATABASE_VERSION + ".db";
    private static final File CONTENT_DATABASE_FILE = new File(CONTENT_DATA_DIR,
            CONTENT_DATABASE_NAME);
    public static final String CONTENT_DATABASE_DOWNLOAD_URL = CONTENT_BASE_SERVER_URL
            + CONTENT_DATABASE_NAME + ".gz";

	/**
	 * Named the same way as the database, giving sci.1.ix; contentIndexAvailable expects this path
	 * to be a directory, while the download is a separate file named sci.1.ix.jar beside it.
	 */
	private static final int CONTENT_INDEX_VERSION = 1;
	private static final String CONTENT_INDEX_NAME = CONTENT_BASE_NAME + "." + CONTENT_INDEX_VERSION + ".ix";
	public static final File CONTENT_INDEX_FILE = new File(CONTENT_DATA_DIR, CONTENT_INDEX_NAME);
	/**
	 * Absolute path string of CONTENT_INDEX_FILE, for code that takes a path instead of a File.
	 */
	public static final String CONTENT_INDEX_DIR = CONTENT_INDEX_FILE.getAbsolutePath();
	public static final String CONTENT_INDEX_DOWNLOAD_URL = CONTENT_BASE_SERVER_URL + CONTENT_INDEX_NAME + ".jar";
    public static final File CONTENT_INDEX_DOWNLOAD_FILE = new File(CONTENT_DATA_DIR, CONTENT_INDEX_NAME + ".jar");

	/**
	 * SQL table names passed to setTables in buildQuery and to delete/update in deleteOrUpdate;
	 * they must match the tables inside the downloaded database file.
	 */
	public static final String TABLE_BOOKS = "books";
	public static final String TABLE_CITATION = "citation";
	public static final String TABLE_CONF_SESSION = "conf_session";
	public static final String TABLE_CONFERENCE = "conference";
	public static final String TABLE_CORPUS = "corpus";
	public static final String TABLE_DATASETS = "datasets";
	public static final String TABLE_JOD = "jod";
	public static final String TABLE_SCRIPTURES = "scriptures";
	public static final String TABLE_SPEAKER = "speaker";
	public static final String TABLE_TALK = "talk";

	/**
	 * Column names; each projection map below maps these names to themselves.
	 */
	public static final String FIELD_ID = "id";
	public static final String FIELD_PARENT = "parent";
	public static final String FIELD_ABBR = "abbr";
	public static final String FIELD_CITE_ABBR = "cite_abbr";
	public static final String FIELD_FULL_NAME = "full_name";
	public static final String FIELD_TOC_NAME = "toc_name";
	public static final String FIELD_BACK_NAME = "back_name";
	public static final String FIELD_GRID_NAME = "grid_name";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_JST_TITLE = "jst_title";
	public static final String FIELD_NUM_CHAPTERS = "num_chapters";
	public static final String FIELD_JST_NUM_CHAPTERS = "jst_num_chapters";
	public static final String FIELD_MATCH_PATTERN = "match_pattern";
	public static final String FIELD_SUBDIV = "subdiv";

	public static final String FIELD_BOOK_ID = "book_id";
	public static final String FIELD_CHAPTER = "chapter";
	public static final String FIELD_CITATION = "citation";
	public static final String FIELD_CORPUS = "corpus";
	public static final String FIELD_FLAG = "flag";
	public static final String FIELD_MAX_VERSE = "max_verse";
	public static final String FIELD_MIN_VERSE = "min_verse";
	public static final String FIELD_PAGE = "page";
	public static final String FIELD_REFERENCE = "reference";
	public static final String FIELD_SPEAKER_ID = "speaker_id";
	public static final String FIELD_TALK_ID = "talk_id";
	public static final String FIELD_VERSES = "verses";
	public static final String FIELD_VOLUME = "volume";
	public static final String FIELD_YEAR = "year";

	public static final String FIELD_DATE = "date";
	public static final String FIELD_DESCRIPTION = "description";
	public static final String FIELD_SEQUENCE = "sequence";
	public static final String FIELD_START_PAGE_NUM = "start_page_num";
	public static final String FIELD_CONFERENCE_ID = "conference_id";

	public static final String FIELD_ANNUAL = "annual";

	/**
	 * The dataset columns carry a d_ prefix, so FIELD_NAME is "d_name" and not "name".
	 */
	public static final String FIELD_NAME = "d_name";
	public static final String FIELD_DESC = "d_desc";
	public static final String FIELD_SIZE = "d_size";
	public static final String FIELD_MD5 = "d_md5";
	public static final String FIELD_PUBDATE = "d_pubdate";
	public static final String FIELD_REQUESTED = "d_requested";

	public static final String FIELD_DISCOURSE = "discourse";
	public static final String FIELD_PAGE_HEADER = "page_header";
	public static final String FIELD_TITLE_SORT = "title_sort";
	public static final String FIELD_START_PAGE = "start_page";
	public static final String FIELD_END_PAGE = "end_page";

	public static final String FIELD_VERSE = "verse";
	public static final String FIELD_CONTEXT = "context";
	public static final String FIELD_MARKUP = "markup";

	public static final String FIELD_GIVEN_NAMES = "given_names";
	public static final String FIELD_LAST_NAMES = "last_names";
	public static final String FIELD_INFO = "info";

	public static final String FIELD_SESSION_ID = "session_id";
	public static final String FIELD_ISSUE_DATE = "issue_date";
	public static final String FIELD_TALK_DATE = "talk_date";
	public static final String FIELD_URL = "url";

	/**
	 * Path segments registered with mUriMatcher. TOPIC_WITH_ID appends "/#", which UriMatcher
	 * matches only against a numeric segment, so "talk/42" matches URI_MATCHER_TALK_ID but
	 * "talk/abc" matches nothing.
	 */
	public static final String TOPIC_BOOKS = "books";
	public static final String TOPIC_CITATION = "citation";
	public static final String TOPIC_CONF_SESSION = "conf_session";
	public static final String TOPIC_CONFERENCE = "conference";
	public static final String TOPIC_CORPUS = "corpus";
	public static final String TOPIC_DATASETS = "datasets";
	public static final String TOPIC_JOD = "jod";
	public static final String TOPIC_SCRIPTURES = "scriptures";
	public static final String TOPIC_SPEAKER = "speaker";
	public static final String TOPIC_TALK = "talk";
	public static final String TOPIC_WITH_ID = "/#";

	/**
	 * Given to SQLiteQueryBuilder.setProjectionMap, these maps act as a column allowlist: a
	 * requested column missing from the table's map makes the query throw, and a null projection
	 * selects every mapped column.
	 */
	private static HashMap<String, String> mBooksProjectionMap;
	private static HashMap<String, String> mCitationProjectionMap;
	private static HashMap<String, String> mConfSessionProjectionMap;
	private static HashMap<String, String> mConferenceProjectionMap;
	private static HashMap<String, String> mCorpusProjectionMap;
	private static HashMap<String, String> mDatasetsProjectionMap;
	private static HashMap<String, String> mJodProjectionMap;
	private static HashMap<String, String> mScripturesProjectionMap;
	private static HashMap<String, String> mSpeakerProjectionMap;
	private static HashMap<String, String> mTalkProjectionMap;

	/**
	 * Built once in the static block and shared by buildQuery, dbForUri, deleteOrUpdate and
	 * getType, which each switch on its result.
	 */
	private static final UriMatcher mUriMatcher;

    static {
        mBooksProjectionMap = new HashMap<String, String>();
        mCitationProjectionMap = new HashMap<String, String>();
        mConfSessionProjectionMap = new HashMap<String, String>();
        mConferenceProjectionMap = new HashMap<String, String>();
        mCorpusProjectionMap = new HashMap<String, String>();
        mDatasetsProjectionMap = new HashMap<String, String>();
        mJodProjectionMap = new HashMap<String, String>();
        mScripturesProjectionMap = new HashMap<String, String>();
        mSpeakerProjectionMap = new HashMap<String, String>();
        mTalkProjectionMap = new HashMap<String, String>();

        // The root code NO_MATCH makes match return -1 for any unregistered URI, which falls to
        // the default branch of each switch.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        mUriMatcher.addURI(AUTHORITY, TOPIC_BOOKS , URI_MATCHER_BOOKS);
        mUriMatcher.addURI(AUTHORITY, TOPIC_BOOKS + TOPIC_WITH_ID , URI_MATCHER_BOOK_ID);
        mUriMatcher.addURI(AUTHORITY, TOPIC_CITATION , URI_MATCHER_CITATIONS);
        mUriMatcher.addURI(AUTHORITY, TOPIC_CITATION + TOPIC_WITH_ID , URI_MATCHER_CITATION_ID);
        mUriMatcher.addURI(AUTHORITY, TOPIC_CONF_SESSION , URI_MATCHER_CONF_SESSION);
        mUriMatcher.addURI(AUTHORITY, TOPIC_CONF_SESSION + TOPIC_WITH_ID , URI_MATCHER_CONF_SESSION_ID);
        mUriMatcher.addURI(AUTHORITY, TOPIC_CONFERENCE , URI_MATCHER_CONFERENCES);
        mUriMatcher.addURI(AUTHORITY, TOPIC_CONFERENCE + TOPIC_WITH_ID , URI_MATCHER_CONFERENCE_ID);
        mUriMatcher.addURI(AUTHORITY, TOPIC_CORPUS, URI_MATCHER_CORPUS);
        mUriMatcher.addURI(AUTHORITY, TOPIC_CORPUS + TOPIC_WITH_ID , URI_MATCHER_CORPUS_ID);
        mUriMatcher.addURI(AUTHORITY, TOPIC_DATASETS, URI_MATCHER_DATASETS);
        mUriMatcher.addURI(AUTHORITY, TOPIC_DATASETS + TOPIC_WITH_ID , URI_MATCHER_DATASET_ID);
        mUriMatcher.addURI(AUTHORITY, TOPIC_JOD, URI_MATCHER_JOD);
        mUriMatcher.addURI(AUTHORITY, TOPIC_SCRIPTURES, URI_MATCHER_SCRIPTURES);
        mUriMatcher.addURI(AUTHORITY, TOPIC_SPEAKER, URI_MATCHER_SPEAKERS);
        mUriMatcher.addURI(AUTHORITY, TOPIC_SPEAKER + TOPIC_WITH_ID , URI_MATCHER_SPEAKER_ID);
        mUriMatcher.addURI(AUTHORITY, TOPIC_TALK, URI_MATCHER_TALKS);
        mUriMatcher.addURI(AUTHORITY, TOPIC_TALK + TOPIC_WITH_ID , URI_MATCHER_TALK_ID);

        // Keys and values are identical, so the maps rename nothing and only limit which columns a
        // query may name.
        mBooksProjectionMap.put(FIELD_ID, FIELD_ID);
        mBooksProjectionMap.put(FIELD_PARENT, FIELD_PARENT);
        mBooksProjectionMap.put(FIELD_ABBR, FIELD_ABBR);
        mBooksProjectionMap.put(FIELD_CITE_ABBR, FIELD_CITE_ABBR);
        mBooksProjectionMap.put(FIELD_FULL_NAME, FIELD_FULL_NAME);
        mBooksProjectionMap.put(FIELD_TOC_NAME, FIELD_TOC_NAME);
        mBooksProjectionMap.put(FIELD_BACK_NAME, FIELD_BACK_NAME);
        mBooksProjectionMap.put(FIELD_GRID_NAME, FIELD_GRID_NAME);
        mBooksProjectionMap.put(FIELD_TITLE, FIELD_TITLE);
        mBooksProjectionMap.put(FIELD_JST_TITLE, FIELD_JST_TITLE);
        mBooksProjectionMap.put(FIELD_NUM_CHAPTERS, FIELD_NUM_CHAPTERS);
        mBooksProjectionMap.put(FIELD_JST_NUM_CHAPTERS, FIELD_JST_NUM_CHAPTERS);
        mBooksProjectionMap.put(FIELD_MATCH_PATTERN, FIELD_MATCH_PATTERN);
        mBooksProjectionMap.put(FIELD_SUBDIV, FIELD_SUBDIV);

        mCitationProjectionMap.put(FIELD_ID, FIELD_ID);
        mCitationProjectionMap.put(FIELD_BOOK_ID, FIELD_BOOK_ID);
        mCitationProjectionMap.put(FIELD_CHAPTER, FIELD_CHAPTER);
        mCitationProjectionMap.put(FIELD_VERSES, FIELD_VERSES);
        mCitationProjectionMap.put(FIELD_FLAG, FIELD_FLAG);
        mCitationProjectionMap.put(FIELD_MIN_VERSE, FIELD_MIN_VERSE);
        mCitationProjectionMap.put(FIELD_MAX_VERSE, FIELD_MAX_VERSE);
        mCitationProjectionMap.put(FIELD_SPEAKER_ID, FIELD_SPEAKER_ID);
        mCitationProjectionMap.put(FIELD_TALK_ID, FIELD_TALK_ID);
        mCitationProjectionMap.put(FIELD_YEAR, FIELD_YEAR);
        mCitationProjectionMap.put(FIELD_PAGE, FIELD_PAGE);
        mCitationProjectionMap.put(FIELD_CORPUS, FIELD_CORPUS);
        mCitationProjectionMap.put(FIELD_VOLUME, FIELD_VOLUME);
        mCitationProjectionMap.put(FIELD_REFERENCE, FIELD_REFERENCE);
        mCitationProjectionMap.put(FIELD_CITATION, FIELD_CITATION);

        mConfSessionProjectionMap.put(FIELD_ID, FIELD_ID);
        mConfSessionProjectionMap.put(FIELD_DESCRIPTION, FIELD_DESCRIPTION);
        mConfSessionProjectionMap.put(FIELD_ABBR, FIELD_ABBR);
        mConfSessionProjectionMap.put(FIELD_START_PAGE_NUM, FIELD_START_PAGE_NUM);
        mConfSessionProjectionMap.put(FIELD_DATE, FIELD_DATE);
        mConfSessionProjectionMap.put(FIELD_SEQUENCE, FIELD_SEQUENCE);
        mConfSessionProjectionMap.put(FIELD_CONFERENCE_ID, FIELD_CONFERENCE_ID);

        mConferenceProjectionMap.put(FIELD_ID, FIELD_ID);
        mConferenceProjectionMap.put(FIELD_DESCRIPTION, FIELD_DESCRIPTION);
        mConferenceProjectionMap.put(FIELD_ABBR, FIELD_ABBR);
        mConferenceProjectionMap.put(FIELD_YEAR, FIELD_YEAR);
        mConferenceProjectionMap.put(FIELD_ANNUAL, FIELD_ANNUAL);

        mCorpusProjectionMap.put(FIELD_ID, FIELD_ID);
        mCorpusProjectionMap.put(FIELD_DESCRIPTION, FIELD_DESCRIPTION);

        mDatasetsProjectionMap.put(FIELD_ID, FIELD_ID);
        mDatasetsProjectionMap.put(FIELD_NAME, FIELD_NAME);
        mDatasetsProjectionMap.put(FIELD_DESC, FIELD_DESC);
        mDatasetsProjectionMap.put(FIELD_SIZE, FIELD_SIZE);
        mDatasetsProjectionMap.put(FIELD_MD5, FIELD_MD5);
        mDatasetsProjectionMap.put(FIELD_PUBDATE, FIELD_PUBDATE);
        mDatasetsProjectionMap.put(FIELD_REQUESTED, FIELD_REQUESTED);

        // The jod map has no id column, matching the lack of a jod/# pattern.
        mJodProjectionMap.put(FIELD_VOLUME, FIELD_VOLUME);
        mJodProjectionMap.put(FIELD_DISCOURSE, FIELD_DISCOURSE);
        mJodProjectionMap.put(FIELD_SPEAKER_ID, FIELD_SPEAKER_ID);
        mJodProjectionMap.put(FIELD_PAGE_HEADER, FIELD_PAGE_HEADER);
        mJodProjectionMap.put(FIELD_DATE, FIELD_DATE);
        mJodProjectionMap.put(FIELD_TITLE_SORT, FIELD_TITLE_SORT);
        mJodProjectionMap.put(FIELD_START_PAGE, FIELD_START_PAGE);
        mJodProjectionMap.put(FIELD_END_PAGE, FIELD_END_PAGE);

        // The scriptures map also lacks id; rows are picked by book_id, chapter and verse through
        // the caller's selection.
        mScripturesProjectionMap.put(FIELD_BOOK_ID, FIELD_BOOK_ID);
        mScripturesProjectionMap.put(FIELD_CHAPTER, FIELD_CHAPTER);
        mScripturesProjectionMap.put(FIELD_VERSE, FIELD_VERSE);
        mScripturesProjectionMap.put(FIELD_FLAG, FIELD_FLAG);
        mScripturesProjectionMap.put(FIELD_CONTEXT, FIELD_CONTEXT);
        mScripturesProjectionMap.put(FIELD_MARKUP, FIELD_MARKUP);

        mSpeakerProjectionMap.put(FIELD_ID, FIELD_ID);
        mSpeakerProjectionMap.put(FIELD_GIVEN_NAMES, FIELD_GIVEN_NAMES);
        mSpeakerProjectionMap.put(FIELD_LAST_NAMES, FIELD_LAST_NAMES);
        mSpeakerProjectionMap.put(FIELD_ABBR, FIELD_ABBR);
        mSpeakerProjectionMap.put(FIELD_INFO, FIELD_INFO);

        mTalkProjectionMap.put(FIELD_ID, FIELD_ID);
        mTalkProjectionMap.put(FIELD_SPEAKER_ID, FIELD_SPEAKER_ID);
        mTalkProjectionMap.put(FIELD_SESSION_ID, FIELD_SESSION_ID);
        mTalkProjectionMap.put(FIELD_SEQUENCE, FIELD_SEQUENCE);
        mTalkProjectionMap.put(FIELD_START_PAGE_NUM, FIELD_START_PAGE_NUM);
        mTalkProjectionMap.put(FIELD_ISSUE_DATE, FIELD_ISSUE_DATE);
        mTalkProjectionMap.put(FIELD_TALK_DATE, FIELD_TALK_DATE);
        mTalkProjectionMap.put(FIELD_URL, FIELD_URL);
        mTalkProjectionMap.put(FIELD_TITLE, FIELD_TITLE);
        mTalkProjectionMap.put(FIELD_CORPUS, FIELD_CORPUS);
    }

	/**
	 * Single database handle shared by every request; set only inside the synchronized
	 * getContentDB and never cleared in this class.
	 */
	private SQLiteDatabase mContentDB;

    /**
     * Translates a matched URI into a configured SQLiteQueryBuilder; query calls this after
     * dbForUri has already rejected unknown URIs.
     */
    private SQLiteQueryBuilder buildQuery(Uri uri) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (mUriMatcher.match(uri)) {
			case URI_MATCHER_BOOKS:
				qb.setTables(TABLE_BOOKS);
                qb.setProjectionMap(mBooksProjectionMap);
				break;

			case URI_MATCHER_BOOK_ID:
				// For books/7, getPathSegments returns [books, 7], so get(1) is "7" and the clause
				// is id=7; the "#" pattern has already required digits there. builder.query ANDs
				// this clause with the caller's selection.
				qb.appendWhere(FIELD_ID + "=" + uri.getPathSegments().get(1));
				qb.setTables(TABLE_BOOKS);
                qb.setProjectionMap(mBooksProjectionMap);
				break;

			case URI_MATCHER_CITATIONS:
				qb.setTables(TABLE_CITATION);
				qb.setProjectionMap(mCitationProjectionMap);
				break;

			case URI_MATCHER_CITATION_ID:
				qb.appendWhere(FIELD_ID + "=" + uri.getPathSegments().get(1));
				qb.setTables(TABLE_CITATION);
				qb.setProjectionMap(mCitationProjectionMap);
				break;

			case URI_MATCHER_CONF_SESSION:
				qb.setTables(TABLE_CONF_SESSION);
				qb.setProjectionMap(mConfSessionProjectionMap);
				break;

			case URI_MATCHER_CONF_SESSION_ID:
				qb.appendWhere(FIELD_ID + "=" + uri.getPathSegments().get(1));
				qb.setTables(TABLE_CONF_SESSION);
				qb.setProjectionMap(mConfSessionProjectionMap);
				break;

			case URI_MATCHER_CONFERENCES:
				qb.setTables(TABLE_CONFERENCE);
				qb.setProjectionMap(mConferenceProjectionMap);
				break;

			case URI_MATCHER_CONFERENCE_ID:
				qb.appendWhere(FIELD_ID + "=" + uri.getPathSegments().get(1));
				qb.setTables(TABLE_CONFERENCE);
				qb.setProjectionMap(mConferenceProjectionMap);
				break;

			case URI_MATCHER_CORPUS:
				qb.setTables(TABLE_CORPUS);
				qb.setProjectionMap(mCorpusProjectionMap);
				break;

			case URI_MATCHER_CORPUS_ID:
				qb.appendWhere(FIELD_ID + "=" + uri.getPathSegments().get(1));
				qb.setTables(TABLE_CORPUS);
				qb.setProjectionMap(mCorpusProjectionMap);
				break;

			case URI_MATCHER_DATASETS:
				qb.setTables(TABLE_DATASETS);
				qb.setProjectionMap(mDatasetsProjectionMap);
				break;

			case URI_MATCHER_DATASET_ID:
				qb.appendWhere(FIELD_ID + "=" + uri.getPathSegments().get(1));
				qb.setTables(TABLE_DATASETS);
				qb.setProjectionMap(mDatasetsProjectionMap);
				break;

			case URI_MATCHER_JOD:
				qb.setTables(TABLE_JOD);
				qb.setProjectionMap(mJodProjectionMap);
				break;

			case URI_MATCHER_SCRIPTURES:
				qb.setTables(TABLE_SCRIPTURES);
				qb.setProjectionMap(mScripturesProjectionMap);
				break;

			case URI_MATCHER_SPEAKERS:
				qb.setTables(TABLE_SPEAKER);
				qb.setProjectionMap(mSpeakerProjectionMap);
				break;

			case URI_MATCHER_SPEAKER_ID:
				qb.appendWhere(FIELD_ID + "=" + uri.getPathSegments().get(1));
				qb.setTables(TABLE_SPEAKER);
				qb.setProjectionMap(mSpeakerProjectionMap);
				break;

			case URI_MATCHER_TALKS:
				qb.setTables(TABLE_TALK);
				qb.setProjectionMap(mTalkProjectionMap);
				break;

			case URI_MATCHER_TALK_ID:
				qb.appendWhere(FIELD_ID + "=" + uri.getPathSegments().get(1));
				qb.setTables(TABLE_TALK);
				qb.setProjectionMap(mTalkProjectionMap);
				break;

			default:
				// Reached only for unmatched URIs; query catches this and returns null.
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return qb;
	}

	/**
	 * Turns null into "" and keeps any non-empty text; an empty orderBy makes the builder emit no
	 * ORDER BY clause.
	 */
	private String calcOrderBy(String sortOrder) {
		return TextUtils.isEmpty(sortOrder) ? "" : sortOrder;
	}

	/**
	 * Static so callers can check before querying; getContentDB opens without a create flag, so a
	 * missing file makes the open throw, and query then returns null.
	 */
	public static boolean contentDBAvailable() {
		return CONTENT_DATABASE_FILE.isFile();
	}

	/**
	 * Checks for a directory, not a file, so a downloaded sci.1.ix.jar alone does not count until
	 * it has been unpacked into CONTENT_INDEX_FILE.
	 */
	public static boolean contentIndexAvailable() {
		return CONTENT_INDEX_FILE.isDirectory();
	}

	/**
	 * Every matched code leads to the same database; the switch exists so an unknown URI throws
	 * before the database file is opened.
	 */
	private SQLiteDatabase dbForUri(Uri uri) {
		switch (mUriMatcher.match(uri)) {
			case URI_MATCHER_BOOKS:
			case URI_MATCHER_BOOK_ID:
			case URI_MATCHER_CITATIONS:
			case URI_MATCHER_CITATION_ID:
			case URI_MATCHER_CONF_SESSION:
			case URI_MATCHER_CONF_SESSION_ID:
			case URI_MATCHER_CONFERENCES:
			case URI_MATCHER_CONFERENCE_ID:
			case URI_MATCHER_CORPUS:
			case URI_MATCHER_CORPUS_ID:
			case URI_MATCHER_DATASETS:
			case URI_MATCHER_DATASET_ID:
			case URI_MATCHER_JOD:
			case URI_MATCHER_SCRIPTURES:
			case URI_MATCHER_SPEAKERS:
			case URI_MATCHER_SPEAKER_ID:
			case URI_MATCHER_TALKS:
			case URI_MATCHER_TALK_ID:
				return getContentDB(uri);

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
        }
	}

	/**
	 * Null values is the signal that makes deleteOrUpdate delete instead of update.
	 */
	@Override public int delete(Uri uri, String userWhere, String[] whereArgs) {
		return deleteOrUpdate(uri, null, userWhere, whereArgs);
	}

	// Deletes when values is null, otherwise updates.
	private int deleteOrUpdate(Uri uri, ContentValues values,
			String userWhere, String[] whereArgs) {
		// Stays 0 when any step below throws, so failures and writes that affect no rows return
		// the same count.
		int count = 0;

		try {
			String table;
			String finalWhere;
			boolean useId = false;
			String id = null;

			switch (mUriMatcher.match(uri)) {
				case URI_MATCHER_BOOKS:
					table = TABLE_BOOKS;
					break;

				case URI_MATCHER_BOOK_ID:
					table = TABLE_BOOKS;
                    useId = true;
					break;

				case URI_MATCHER_CITATIONS:
					table = TABLE_CITATION;
					break;

				case URI_MATCHER_CITATION_ID:
					table = TABLE_CITATION;
                    useId = true;
					break;

				case URI_MATCHER_CONF_SESSION:
					table = TABLE_CONF_SESSION;
					break;

				case URI_MATCHER_CONF_SESSION_ID:
					table = TABLE_CONF_SESSION;
					useId = true;
					break;

				case URI_MATCHER_CONFERENCES:
					table = TABLE_CONFERENCE;
					break;

				case URI_MATCHER_CONFERENCE_ID:
					table = TABLE_CONFERENCE;
					useId = true;
					break;

				case URI_MATCHER_CORPUS:
					table = TABLE_CORPUS;
					break;

				case URI_MATCHER_CORPUS_ID:
					table = TABLE_CORPUS;
					useId = true;
					break;

				case URI_MATCHER_DATASETS:
					table = TABLE_DATASETS;
					break;

				case URI_MATCHER_DATASET_ID:
					table = TABLE_DATASETS;
					useId = true;
					break;

				case URI_MATCHER_JOD:
					table = TABLE_JOD;
					break;

				case URI_MATCHER_SCRIPTURES:
					table = TABLE_SCRIPTURES;
					break;

				case URI_MATCHER_SPEAKERS:
					table = TABLE_SPEAKER;
					break;

				case URI_MATCHER_SPEAKER_ID:
					table = TABLE_SPEAKER;
					useId = true;
					break;

				case URI_MATCHER_TALKS:
					table = TABLE_TALK;
					break;

				case URI_MATCHER_TALK_ID:
					table = TABLE_TALK;
					useId = true;
					break;

				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}

			// The id from the path comes first in both the clause and the arguments. For talk/42
			// with userWhere "speaker_id=?" and whereArgs ["9"], finalWhere becomes "id=? AND
			// (speaker_id=?)" and whereArgs becomes ["42","9"]; the parentheses keep an OR in the
			// caller's text from widening past the id filter.
			if (useId) {
                id = uri.getPathSegments().get(1);
                finalWhere = FIELD_ID + "=?";
				if (!TextUtils.isEmpty(userWhere))
					finalWhere += " AND (" + userWhere + ')';
                String[] oldWhereArgs = whereArgs;
                if (oldWhereArgs != null) {
                    whereArgs = new String[oldWhereArgs.length + 1];
                    whereArgs[0] = id;
                    System.arraycopy(oldWhereArgs, 0, whereArgs, 1, oldWhereArgs.length);
                } else {
                    // With no caller arguments the id is the only argument, which still matches
                    // the single "?" when userWhere has no placeholders.
                    whereArgs = new String[] { id };
                }
			} else {
				// Collection URIs pass the caller's clause unchanged; a null clause makes
				// SQLiteDatabase delete or update every row of the table.
				finalWhere = userWhere;
			}

			SQLiteDatabase db = dbForUri(uri);
			// update never arrives here with null values, because it returns 0 first, so null
			// reliably means a delete.
			if (values == null) {
				count = db.delete(table, finalWhere, whereArgs);
			} else {
				count = db.update(table, values, finalWhere, whereArgs);
			}

			// Reached only when the write did not throw, but it runs even when count is 0;
			// observers of this URI and its descendants are notified.
			getContext().getContentResolver().notifyChange(uri, null);
		} catch(RuntimeException ex) {
            Log.e(TAG, "Error in ScriptureProvider.deleteOrUpdate()", ex);
            count = 0;
        }
		return count;
	}
	
	/**
	 * synchronized so concurrent calls cannot each see null and open two handles; the first call
	 * opens the file read-write and later calls return the same object.
	 */
	private synchronized SQLiteDatabase getContentDB(Uri uri) {
		if (mContentDB == null) {
            mContentDB = SQLiteDatabase.openDatabase(CONTENT_DATABASE_FILE.getAbsolutePath(),
                    null, SQLiteDatabase.OPEN_READWRITE);
		}

		return mContentDB;
	}

	/**
	 * Collection codes return a vnd.android.cursor.dir type and _ID codes an item type; unlike
	 * query and deleteOrUpdate, an unknown URI's exception is not caught here and reaches the
	 * caller.
	 */
	@Override public String getType(Uri uri) {
		switch (mUriMatcher.match(uri)) {
			case URI_MATCHER_BOOKS:
				return "vnd.android.cursor.dir/vnd.ldssci.books";
			case URI_MATCHER_BOOK_ID:
				return "vnd.android.cursor.item/vnd.ldssci.books";
			case URI_MATCHER_CITATIONS:
				return "vnd.android.cursor.dir/vnd.ldssci.citation";
			case URI_MATCHER_CITATION_ID:
				return "vnd.android.cursor.item/vnd.ldssci.citation";
			case URI_MATCHER_CONF_SESSION:
				return "vnd.android.cursor.dir/vnd.ldssci.conf_session";
			case URI_MATCHER_CONF_SESSION_ID:
				return "vnd.android.cursor.item/vnd.ldssci.conf_session";
			case URI_MATCHER_CONFERENCES:
				return "vnd.android.cursor.dir/vnd.ldssci.conferences";
			case URI_MATCHER_CONFERENCE_ID:
				return "vnd.android.cursor.item/vnd.ldssci.conferences";
			case URI_MATCHER_CORPUS:
				return "vnd.android.cursor.dir/vnd.ldssci.corpus";
			case URI_MATCHER_CORPUS_ID:
				return "vnd.android.cursor.item/vnd.ldssci.corpus";
			case URI_MATCHER_DATASETS:
				return "vnd.android.cursor.dir/vnd.ldssci.datasets";
			case URI_MATCHER_DATASET_ID:
				return "vnd.android.cursor.item/vnd.ldssci.datasets";
			case URI_MATCHER_JOD:
				return "vnd.android.cursor.dir/vnd.ldssci.jod";
			case URI_MATCHER_SCRIPTURES:
				return "vnd.android.cursor.dir/vnd.ldssci.scirptures";
			case URI_MATCHER_SPEAKERS:
				return "vnd.android.cursor.dir/vnd.ldssci.speaker";
			case URI_MATCHER_SPEAKER_ID:
				return "vnd.android.cursor.item/vnd.ldssci.speaker";
			case URI_MATCHER_TALKS:
				return "vnd.android.cursor.dir/vnd.ldssci.talk";
			case URI_MATCHER_TALK_ID:
				return "vnd.android.cursor.item/vnd.ldssci.talk";

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Throws for every URI, including known ones, so rows can only be changed through update or
	 * delete.
	 */
	@Override public Uri insert(Uri uri, ContentValues values) {
		throw new RuntimeException("Insert called on read-only database.");
	}

	/**
	 * Does no setup, so the provider starts even before the database file exists; the file is
	 * first opened by the first matched query, update or delete.
	 */
	@Override public boolean onCreate() {
		return true;
	}

	/**
	 * Returns null instead of a cursor when the URI is unknown, the database cannot be opened, or
	 * the SQL fails; callers must check for null.
	 */
	@Override public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;

		try {
			SQLiteDatabase db = dbForUri(uri);
			SQLiteQueryBuilder builder = buildQuery(uri);
			// No GROUP BY or HAVING is used; the caller's selection is ANDed with any id clause
			// added in buildQuery, and the projection is checked against the table's map.
			c = builder.query(db, projection, selection, selectionArgs, null, null,
					calcOrderBy(sortOrder));
		} catch(RuntimeException ex) {
            Log.e(TAG, "Error in ScriptureProvider.query()", ex);
        }

		return c;
	}

	@Override public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Null values is returned as 0 without touching the database, because deleteOrUpdate would
		// treat null as a request to delete.
		return values == null ? 0 : deleteOrUpdate(uri, values, selection, selectionArgs);
	}
}
