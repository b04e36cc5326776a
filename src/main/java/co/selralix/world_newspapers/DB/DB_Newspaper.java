/*
 * Stores the user's favorite newspapers and bookmarked pages in a local SQLite database with two
 * tables, one holding unique newspaper ids and one holding title and URL pairs. A nested
 * SQLiteOpenHelper creates the tables and rebuilds them when the version changes. Every public
 * method asks that helper for a writable database, and on first use this creates the file and runs
 * the table creation. Inserts return the new row id and deletes return how many rows went. Reads
 * copy the cursor rows into lists before closing the cursor. Each instance builds its own helper
 * from the Context passed in.
 */
package co.selralix.world_newspapers.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.selralix.world_newspapers.R;
import co.selralix.world_newspapers.helper.Toast;

import java.util.ArrayList;

public class DB_Newspaper {
    /**
     * Opened lazily: no database work happens until a public method calls getWritableDatabase.
     */
    NewspaperDBHelper dbHelper;

    public DB_Newspaper(Context ctx) {
        dbHelper = new NewspaperDBHelper(ctx);
    }

    /**
     * Defines the schema as string constants and applies it through the framework's create and
     * upgrade callbacks; the outer class also reads these constants to build its queries.
     */
    static class NewspaperDBHelper extends SQLiteOpenHelper {
        /**
         * A string resource id, not a name; the constructor resolves it to the database file name
         * through the Context.
         */
        private static final int DATABASE_NAME = R.string.db_name;

        private static final String TABLE_NAME_FAVORITE = "favorites";
        private static final String ID_FAVORITE = "_id";
        private static final String FAVORITE_NEWSPAPER_ID = "newspaper_id";
        /**
         * The UNIQUE constraint lets a newspaper id be stored once only; a second insert of the
         * same id fails rather than adding a duplicate row.
         */
        private static final String CREATE_TABLE_FAVORITE = "CREATE TABLE " + TABLE_NAME_FAVORITE +
                " (" + ID_FAVORITE + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FAVORITE_NEWSPAPER_ID +
                " INTEGER NOT NULL UNIQUE);";

        private static final String TABLE_NAME_BOOKMARK = "bookmarks";
        private static final String ID_BOOKMARK = "_id";
        private static final String TITLE_BOOKMARK = "title";
        private static final String URL_BOOKMARK = "url";
        /**
         * The title is required and the URL may be null.
         */
        private static final String CREATE_TABLE_BOOKMARK = "CREATE TABLE " + TABLE_NAME_BOOKMARK +
                " (" + ID_BOOKMARK + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TITLE_BOOKMARK +
                " VARCHAR(255) NOT NULL, " + URL_BOOKMARK + " VARCHAR(255));";

        private static final String DROP_TABLE_FAVORITE = "DROP TABLE IF EXISTS " + TABLE_NAME_FAVORITE;
        private static final String DROP_TABLE_BOOKMARK = "DROP TABLE IF EXISTS " + TABLE_NAME_BOOKMARK;
        /**
         * Raising this number makes the framework call onUpgrade on the next open, which drops
         * both tables and loses every stored row.
         */
        private static final int DATABASE_VERSION = 1;
        Context context;


        public NewspaperDBHelper(Context context) {
            super(context, context.getString(DATABASE_NAME), null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_TABLE_FAVORITE);
                db.execSQL(CREATE_TABLE_BOOKMARK);
            } catch (SQLException e) {
                // A failing statement is reported in a toast instead of being thrown; if the first
                // statement fails, the bookmark table is not attempted.
                Toast.toastDefault(context, e + "");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // The drops must run before onCreate because its CREATE TABLE statements have no
                // IF NOT EXISTS and would fail on existing tables.
                db.execSQL(DROP_TABLE_FAVORITE);
                db.execSQL(DROP_TABLE_BOOKMARK);
                onCreate(db);
            } catch (SQLException e) {
                Toast.toastDefault(context, e + "");
            }
        }
    }

    /**
     * Add Single Item To Bookmark Table
     */
    public long addToBookmark(String title, String url) {
        // Returns the new row id, or -1 from SQLiteDatabase.insert when the row is rejected, for
        // example a null title against the NOT NULL column.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(NewspaperDBHelper.TITLE_BOOKMARK, title);
        contentValues.put(NewspaperDBHelper.URL_BOOKMARK, url);
        long id = db.insert(NewspaperDBHelper.TABLE_NAME_BOOKMARK, null, contentValues);
        return id;
    }

    /**
     * Add Single Item To Favorite Table
     */
    public long addToFavorite(long value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NewspaperDBHelper.FAVORITE_NEWSPAPER_ID, value);
        // Adding a newspaper id that is already a favorite breaks the UNIQUE constraint, so insert
        // returns -1 and the table is unchanged.
        long id = db.insert(NewspaperDBHelper.TABLE_NAME_FAVORITE, null, contentValues);
        return id;
    }

    /**
     * Get All Item From Bookmark Table
     */
    public ArrayList<SingleFavorite> getBookmarks() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = {NewspaperDBHelper.ID_BOOKMARK, NewspaperDBHelper.TITLE_BOOKMARK, NewspaperDBHelper.URL_BOOKMARK};
        Cursor cursor = db.query(NewspaperDBHelper.TABLE_NAME_BOOKMARK, columns, null, null, null, null, null);
        // The result always holds exactly three entries: ids at index 0, titles at 1 and URLs at
        // 2. Each is a list in the same row order, so element i of every list describes the same
        // bookmark. With no rows, the three lists are empty.
        ArrayList<SingleFavorite> buffer = new ArrayList<SingleFavorite>();

        ArrayList<String> idList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();
        ArrayList<String> urlList = new ArrayList<>();

        while (cursor.moveToNext()) {
            // The row key is read as a string so it can be passed straight to removeFromBookmark.
            String id = cursor.getString(cursor.getColumnIndex(NewspaperDBHelper.ID_BOOKMARK));
            String title = cursor.getString(cursor.getColumnIndex(NewspaperDBHelper.TITLE_BOOKMARK));
            String url = cursor.getString(cursor.getColumnIndex(NewspaperDBHelper.URL_BOOKMARK));

            idList.add(id);
            titleList.add(title);
            urlList.add(url);
        }
        cursor.close();
        buffer.add(new SingleFavorite(idList));
        buffer.add(new SingleFavorite(titleList));
        buffer.add(new SingleFavorite(urlList));
        return buffer;
    }

    /**
     * Get All Newspaper Ids From Favorite Table
     */
    public ArrayList<Integer> getFavoriteIds() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = {NewspaperDBHelper.FAVORITE_NEWSPAPER_ID};
        // Returns the ids in cursor order, or an empty list when there are no favorites.
        Cursor cursor = db.query(NewspaperDBHelper.TABLE_NAME_FAVORITE, columns, null, null, null, null, null);
        ArrayList<Integer> buffer = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(NewspaperDBHelper.FAVORITE_NEWSPAPER_ID));
            buffer.add(id);
        }
        cursor.close();
        return buffer;
    }

    /**
     * Check Favorite Exist or Not
     */
    public boolean isFavoriteExist(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = {NewspaperDBHelper.FAVORITE_NEWSPAPER_ID};
        String selection = NewspaperDBHelper.FAVORITE_NEWSPAPER_ID + "=?";
        String[] selectionArgs = {String.valueOf(id)};
        Cursor cursor = db.query(NewspaperDBHelper.TABLE_NAME_FAVORITE, columns, selection, selectionArgs, null, null, null);
        // Because newspaper_id is UNIQUE, this count is only ever 0 or 1.
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Remove Single Item from Bookmarks Table
     */
    public int removeFromBookmark(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereArgs[] = {id};
        // Matches on the row key _id, so at most one row is deleted; the method returns 0 when no
        // row has that id.
        String selection = NewspaperDBHelper.ID_BOOKMARK + "=?";
        int count = db.delete(NewspaperDBHelper.TABLE_NAME_BOOKMARK, selection, whereArgs);
        return count;
    }

    /**
     * Remove Single Item from Favorite Table
     */
    public int removeFromFavorite(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereArgs[] = {id + ""};
        // Matches on the stored newspaper id, not the row key, so callers pass the same value they
        // gave addToFavorite; the result is 1 when it was removed and 0 when it was absent.
        String selection = NewspaperDBHelper.FAVORITE_NEWSPAPER_ID + "=?";
        int count = db.delete(NewspaperDBHelper.TABLE_NAME_FAVORITE, selection, whereArgs);
        return count;
    }

}
