/*
 * Runs HTTP requests and reports each outcome as a two-element string array, and checks whether
 * mobile data or Wi-Fi is connected. createGETRequest opens a connection through
 * createHttpConnection, which writes an optional JSON body before connecting. It then branches on
 * the status code: 200 goes to getResponseResult and any other code to getResponseError. Element 0
 * of the result is "success" or "error", and element 1 holds the response body, a server error
 * message, or an empty string. Exceptions are caught and turned into the error pair or a boolean
 * instead of being thrown.
 */
package managers.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetworkHelper {

    public static String TAG = "managers.other.NetworkHelper";

    /**
     * When non-null, body is sent as a JSON request body; url must be the full URL.
     */
    public static String[] createGETRequest(String url, String body) {
        try {
            // connect
            HttpURLConnection connection = createHttpConnection(url, body,false);

            // If createHttpConnection returned null, this call throws NullPointerException, and
            // the catch below turns it into the plain error pair.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // get the response result
                String[] result = getResponseResult(connection);

                // disconnect
                connection.disconnect();

                return result;
            } else {
                return getResponseError(connection);
            }

        } catch (Exception e) {
            e.printStackTrace();

            // Any exception ends in {"error", ""}, so callers cannot tell a connection failure
            // from an empty error message.
            String[] result = new String[2];
            result[0] = "error";
            result[1] = "";
            return result;
        }
    }


    public static String[] createGETRequest(Context context, String url, String body) {
        return createGETRequest(url, body);
    }


    private static HttpURLConnection createHttpConnection(String url, String body,boolean isPost)
    {
        try
        {
            // Create connection
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

            // POST is set only on request. Otherwise the request method is left at the
            // connection's default.
            if (isPost) {
                connection.setRequestMethod("POST");
            }


            // Write data
            if (body != null)
            {
                // The body is written before connect(), because the output stream has to be filled
                // before any response is read.
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                OutputStream stream = new BufferedOutputStream(connection.getOutputStream());

                // The body is encoded as UTF-8. Closing the writer flushes it and closes the
                // underlying stream as well.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
                writer.write(body);
                writer.flush();
                writer.close();
                stream.close();
            }

            //open connection
            connection.connect();

            return connection;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // null signals failure to callers. createGETRequest does not check for it and ends up in
        // its catch branch instead.
        return null;
    }


    //get the response result
    private static String[] getResponseResult(HttpURLConnection connection) {
        try {
            // read the output from the server
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            StringBuilder stringBuilder = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so each line gets its own back.
                stringBuilder.append(line).append("\n");
            }
            reader.close();
            // Because each line is given back a newline, a body of "a" and "b" on two lines
            // becomes "a\nb\n", with a trailing newline.
            String result = stringBuilder.toString();

            Log.d(TAG,"Result - " + result);

            // return the result
            if (result.contains("error code")) {
                // A body that contains "error code" anywhere is reported as an error with empty
                // detail, even when the status was 200.
                String[] results = new String[2];
                results[0] = "error";
                results[1] = "";
                return results;
            } else {
                String[] results = new String[2];
                results[0] = "success";
                results[1] = result;
                return results;
            }
        } catch (Exception e) {
            e.printStackTrace();

            String[] result = new String[2];
            result[0] = "error";
            result[1] = "";
            return result;
        }
    }




    //get the response error
    private static String[] getResponseError(HttpURLConnection connection) {
        try {
            // read the output from the server
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));

            StringBuilder stringBuilder = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                // Error lines are joined with no separator, because the text is only parsed as
                // JSON.
                stringBuilder.append(line);
            }
            reader.close();
            String error = stringBuilder.toString();

            // The error body must be a JSON object. A non-JSON body, or a null error stream,
            // raises an exception that ends in {"error", ""}.
            JSONObject errorObject = new JSONObject(error);

            // optString returns an empty string when the key is absent, so the message can be
            // empty even though parsing succeeded.
            String errorMessage = errorObject.optString("status_error_details");

            Log.d(TAG,"Error - " + error);

            // return the result
            String[] results = new String[2];
            results[0] = "error";
            results[1] = errorMessage;
            return results;
        } catch (Exception e) {

            String[] result = new String[2];
            result[0] = "error";
            result[1] = "";
            return result;
        }
    }



    /**
     * Returns false as soon as the mobile or Wi-Fi network reports CONNECTED, and true otherwise.
     * A failure in the checks also gives true.
     */
    public static boolean isNetworkOffline(Context context){
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getNetworkInfo can return null for a network type the device lacks, which is why
            // each result is null-checked before its state is read.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null)
                if(networkInfo.getState() == NetworkInfo.State.CONNECTED){
                    return false;
                }

            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null)
                if(networkInfo.getState() == NetworkInfo.State.CONNECTED){
                    return false;
                }
            return true;
        }catch (NullPointerException e){
            // On NullPointerException the same mobile-then-Wi-Fi checks are run once more. If they
            // fail again, the method gives up and reports offline.
            try{
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null)
                    if(networkInfo.getState() == NetworkInfo.State.CONNECTED){
                        return false;
                    }

                networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null)
                    if(networkInfo.getState() == NetworkInfo.State.CONNECTED){
                        return false;
                    }
                return true;
            }catch (Exception e1){
                e1.printStackTrace();
                return true;
            }

        }catch (Exception e){
            return true;
        }
    }

}
