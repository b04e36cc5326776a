/*
 * A plain holder for one category's name, code, thumbnail and url_next strings. Any of them may be
 * null, and no setter checks its input.
 */
package co.selralix.world_newspapers.models;

public class Category {
    private String name;
    private String code;
    private String thumbnail;
    private String url_next;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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
}
