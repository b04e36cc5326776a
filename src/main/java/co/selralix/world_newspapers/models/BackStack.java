/*
 * Holds a name together with a request type and a request URL as plain fields with getters and
 * setters; it has no logic of its own.
 */
package co.selralix.world_newspapers.models;

public class BackStack {
    private String name;
    private String request_type;
    private String request_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRequest_type() {
        return request_type;
    }

    public void setRequest_type(String request_type) {
        this.request_type = request_type;
    }

    public String getRequest_url() {
        return request_url;
    }

    public void setRequest_url(String request_url) {
        this.request_url = request_url;
    }
}
