/*
 * Wraps one list of strings; getBookmarks returns three of them, for the id, title and URL
 * columns.
 */
package co.selralix.world_newspapers.DB;

import java.util.ArrayList;

public class SingleFavorite {
    ArrayList<String> array;

    public SingleFavorite(ArrayList<String> array) {
        this.array = array;
    }

    public ArrayList<String> getArray() {
        return array;
    }
}
