/*
 * Describes one HTTP request as a method code, a full URL and a parameter map. The URL is built
 * once from a base URL and a script name. Getters expose the values to whatever code sends the
 * request.
 */
package in.selrilia.attendance;

import java.util.HashMap;

public class HttpApi {

    /**
     * Request method codes, compared against the value from getMethod().
     */
    final static int GET = 1;
    final static int POST = 2;

    private int method;
    private String url;
    private HashMap<String, String> parameters;

    HttpApi(int method, String baseUrl, String scriptName, HashMap<String, String> parameters) {
        this.method = method;
        // For base "B" and script "login" the URL is "B/login.php/", with a trailing slash after
        // the script.
        this.url = baseUrl + "/" + scriptName + ".php/";
        this.parameters = parameters;
    }

    String getUrl() {
        return this.url;
    }

    int getMethod() {
        return this.method;
    }

    /**
     * Returns the map passed to the constructor, not a copy.
     */
    HashMap<String, String> getParameters() {
        return this.parameters;
    }
}
