/*
 * Builds the newspaper API URLs by joining path pieces onto one root, and names the JSON keys and
 * status values used to read its responses. Every member is a public static, non-final String. The
 * derived URLs are computed once, in declaration order, when the class loads.
 */
package co.selralix.world_newspapers.extras;

public class UrlEndpoints {

    public static String APPLICATION_ROOT = "http://newsapi.example/world-newspapers";
    public static String API_VERSION = "v1";
    public static String FRONT_SLASH = "/";
    public static String QUESTION_MARK = "?";
    public static String EQUAL = "=";
    public static String AMPERSAND = "&";

    /**
     * This yields APPLICATION_ROOT followed by "/api/v1". Changing APPLICATION_ROOT or API_VERSION
     * later at run time does not rebuild this URL or the three below it.
     */
    public static String URL_API = APPLICATION_ROOT + FRONT_SLASH + "api" + FRONT_SLASH + API_VERSION;
    public static String URL_NEWSPAPERS = URL_API + FRONT_SLASH + "newspapers";
    /**
     * This yields URL_API followed by "/newspapers/world", the base that getUrlSearchNewspaper
     * extends.
     */
    public static String URL_APP_LAUNCHER_POINT = URL_NEWSPAPERS + FRONT_SLASH + "world";
    public static String URL_FAVORITE_UNIVERSAL = URL_NEWSPAPERS + FRONT_SLASH + "favorite-universal";

    /*
    * Newspaper json params
    * **/
    public static String CONTINENTS = "continents";
    public static String COUNTRIES = "countries";
    public static String STATES = "states";
    public static String CATEGORIES = "categories";
    public static String POPULAR = "popular";
    public static String FAVORITE = "favorite";

    /**
     * A relative path is joined to the root with one slash, so "img/a.png" becomes root +
     * "/img/a.png". A path that already starts with "/" produces "//".
     */
    public static String getImageUrl(String url) {
        return APPLICATION_ROOT + FRONT_SLASH + url;
    }

    /*
    * Newspaper json generic params
    * **/

    public static String TITLE = "title";
    public static String URL = "url";
    public static String REQUEST_TYPE = "request_type";
    public static String TYPE = "type";

    public static String ID = "id";
    public static String NAME = "name";
    public static String CODE = "code";
    public static String COUNTRY_CODE = "country_code";
    public static String THUMBNAIL = "thumbnail";

    /**
     * These repeat the values of ID, NAME, URL and THUMBNAIL under news-specific names.
     */
    public static String NEWS_ID = "id";
    public static String NEWS_NAME = "name";
    public static String NEWS_DESCRIPTION = "description";
    public static String NEWS_URL = "url";
    public static String NEWS_THUMBNAIL = "thumbnail";

    public static String DATA = "data";
    public static String STATUS = "status";
    public static String STATUS_CODE = "status_code";
    /**
     * The status code is held and compared as text, not as an int.
     */
    public static String STATUS_CODE_NOT_FOUND = "404";

    public static String STATUS_SUCCESS = "success";
    public static String STATUS_ERROR = "error";

    public static String ACCESS_TOKEN = "access_token";
    public static String MESSAGE = "message";

    /**
     * The keyword is appended unchanged, so "bbc" gives URL_APP_LAUNCHER_POINT + "/search/bbc".
     */
    public static String getUrlSearchNewspaper(String keyword) {
        return URL_APP_LAUNCHER_POINT + FRONT_SLASH
                + "search"
                + FRONT_SLASH + keyword;
    }

}
