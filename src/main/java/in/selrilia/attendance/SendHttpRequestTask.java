package in.selrilia.attendance;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one HttpApi request off the main thread and hands the reply body, with the request type
 * it was started with, to the listener on the main thread. The parameter values go out as the
 * callers encoded them. A reply with an HTTP error status, or no reply at all (code -1), comes
 * back as {"httpErrorResponseCode": "<status>", "httpErrorResponseMessage": "<message>"}.
 */
public class SendHttpRequestTask extends AsyncTask<HttpApi, Void, String> {

    private OnHttpResponseReceived listener;
    private String httpRequestType;

    SendHttpRequestTask(OnHttpResponseReceived listener, String httpRequestType) {
        this.listener = listener;
        this.httpRequestType = httpRequestType;
    }

    @Override
    protected String doInBackground(HttpApi... httpApis) {
        HttpApi httpApi = httpApis[0];

        StringBuilder parameters = new StringBuilder();
        for (Map.Entry<String, String> parameter : httpApi.getParameters().entrySet()) {
            if (parameters.length() > 0)
                parameters.append("&");
            parameters.append(parameter.getKey()).append("=").append(parameter.getValue());
        }

        try {
            String url = httpApi.getUrl();
            if (httpApi.getMethod() == HttpApi.GET)
                url = url + "?" + parameters;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (httpApi.getMethod() == HttpApi.POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(parameters.toString().getBytes(StandardCharsets.UTF_8));
                }
            }

            int responseCode = connection.getResponseCode();
            if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST)
                return read(connection.getInputStream());
            return getErrorResponse(responseCode, read(connection.getErrorStream()));
        } catch (IOException e) {
            Log.d(this.getClass().getSimpleName(), "doInBackground: " + e);
            return getErrorResponse(-1, e.toString());
        }
    }

    @Override
    protected void onPostExecute(String httpResponseData) {
        listener.onHttpResponseReceived(httpRequestType, httpResponseData);
    }

    private static String read(InputStream inputStream) throws IOException {
        // An error reply may come without a body.
        if (inputStream == null)
            return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = inputStream) {
            for (int count; (count = in.read(buffer)) != -1; )
                bytes.write(buffer, 0, count);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    private static String getErrorResponse(int responseCode, String message) {
        return "{\"httpErrorResponseCode\": \"" + responseCode + "\", \"httpErrorResponseMessage\": "
                + JSONObject.quote(message) + "}";
    }
}
