package co.selralix.world_newspapers.models;

/**
 * One saved bookmark as the bookmark list shows it.
 */
public class NewsLists {
    public String id;
    public String title;
    public String url;
}
