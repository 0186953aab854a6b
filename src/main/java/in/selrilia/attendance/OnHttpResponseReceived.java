/*
 * Callback through which a finished HTTP request hands back its type label and response text.
 */
package in.selrilia.attendance;

public interface OnHttpResponseReceived {
    void onHttpResponseReceived(String httpRequestType, String httpResponseData);
}
