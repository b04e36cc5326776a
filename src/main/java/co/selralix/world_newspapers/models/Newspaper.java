/*
 * Holds one newspaper: a numeric id, name, description, url, thumbnail, next and previous links,
 * and a favourite flag. All of these are plain fields with setters, and getters for most of them.
 */
package co.selralix.world_newspapers.models;

public class Newspaper {
    /**
     * A primitive long, so it reads 0 until setId is called.
     */
    private long id;
    private String name;
    private String description;
    private String url;
    private String thumbnail;
    private String url_next;
    private String url_prev;
    /**
     * A boxed Boolean, so it can be null as well as true or false. Unboxing a null value into a
     * boolean throws NullPointerException.
     */
    private Boolean favorite;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl_next() {
        return url_next;
    }

    public void setUrl_next(String url_next) {
        this.url_next = url_next;
    }

    public void setUrl_prev(String url_prev) {
        this.url_prev = url_prev;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }
}
