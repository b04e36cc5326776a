/*
 * Describes one tab as four plain strings: its title, the URL its page is loaded from, a request
 * type and a type. Each has a getter and a setter.
 */
package co.selralix.world_newspapers.models;

public class Tab {
    private String title;
    private String url;
    private String request_type;
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequest_type() {
        return request_type;
    }

    public void setRequest_type(String request_type) {
        this.request_type = request_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
