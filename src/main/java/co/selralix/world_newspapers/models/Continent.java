/*
 * A plain holder for a continent's name, code and thumbnail; unlike Category, Country and State it
 * has no url_next.
 */
package co.selralix.world_newspapers.models;

public class Continent {
    private String name;
    private String code;
    private String thumbnail;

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
}
