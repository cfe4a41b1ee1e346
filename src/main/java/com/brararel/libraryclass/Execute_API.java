/*
 * Runs one HTTP request through Volley from an AsyncTask and reports the outcome to a Result
 * callback. doInBackground checks connectivity, builds a fresh request queue and, depending on
 * mMethod, enqueues either a form POST carrying the data map or a GET. The response or error
 * arrives later through Volley's listeners, which call res.getResult. If the offline check fails
 * or setup throws, doInBackground returns a message and sets success to false, and onPostExecute
 * then delivers that message to the same callback.
 */
package com.brararel.libraryclass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brararel.constant.Log;
import com.brararel.constant.Util;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;

public class Execute_API extends AsyncTask<String, String, String> {

    /**
     * Stays null unless the offline check or an exception sets it, and only then does
     * onPostExecute pass it on.
     */
    private String result;    // Volley result
    private com.brararel.libraryclass.Result res;    // Result callback
    private android.content.Context mContext;    // Context
    private Map<String, String> data;    // Store request data
    private InputStream in;    // Input Stream
    /**
     * Compared with Util.POST; any other value sends a GET.
     */
    private int mMethod;
    /**
     * Becomes false only on the early-return paths. The listeners therefore always read it as
     * true, and onPostExecute uses it to decide whether to report.
     */
    private boolean success = true; // boolean variable to get request staus
    /**
     * Rewritten in doInBackground with spaces encoded, while MYURL keeps the value given to the
     * constructor.
     */
    private String URL;    // API url
    private String MYURL;
    /**
     * Created anew on each run, so every task owns its own queue.
     */
    RequestQueue rq;


    // Constructor to initilise variables
    public Execute_API(Context _ctx, Result _res, String _url, Map<String, String> _data, int _mMethod) {
        // Only stores the inputs; no network work starts until the task is executed.
        mContext = _ctx;
        res = _res;
        URL = _url;
        MYURL = _url;
        data = _data;
        mMethod = _mMethod;
    }

    @Override
    protected String doInBackground(String... parsam) {
        // Spaces are sent encoded; values the caller encoded are sent as they are.
        URL = URL.replace(" ", "%20");
        Log.e("@API_Service API_URL Executing", "#API_" + URL);

        // Any exception while building or enqueueing a request becomes a failure message, which
        // onPostExecute delivers.
        try {
            // Check for Internet connection
            if (!isConnectingToInternet()) {
                // Offline case returns early; onPostExecute reports it through res.getResult.
                result = "Network connection not available!";
                success = false;
                return result;
            }
            // Making Http request and returns response
            rq = Volley.newRequestQueue(mContext);
            // The queue serves this one request, so its threads stop once the request finishes.
            rq.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
                @Override
                public void onRequestFinished(Request<String> request) {
                    rq.stop();
                }
            });
            // Marks any cached entry for this URL as needing a refresh (soft, not full, expiry),
            // so Volley goes back to the network for it.
            rq.getCache().invalidate(URL, false);

            //send request if only reqtype equals 0
            if (mMethod == Util.POST) {

                // The body comes from getParams, so the data map is sent as form-encoded fields.
                StringRequest postReq = new StringRequest(Request.Method.POST,
                        URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("sd", "res123:" + response);
                        try {
                            // Runs on the main thread after the response arrives. A JSONException
                            // thrown by the callback is only printed, not passed on.
                            res.getResult(success, response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Error [" + error + "]");
                        Log.e("Volley Error", "Error:" + error);
                        try {
                            // The error's string form becomes the failure text passed with success
                            // false.
                            res.getResult(false, error.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Pass parameter to server
                        return data;
                    }
                };
                // Initial timeout is 5000 ms. With Volley's defaults of one retry and a backoff
                // multiplier of 1, the retry waits 5000 + 5000 × 1 = 10000 ms.
                rq.add(postReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));

            } else {
                // Send request to the given api url
                StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Display received response
                                Log.e("Volley onErrorResponse", "response:" + response);

                                try {
                                    res.getResult(success, response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Empties this queue's whole cache after the response has been
                                // delivered; only the GET path does this.
                                rq.getCache().clear();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley onErrorResponse", "Error:" + error);
                        try {
                            res.getResult(false, error.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Uses the same timeout and retry settings as the POST path.
                rq.add(stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
            }
        } catch (Exception e) {
            result = e.toString();
            success = false;
            return result;
        }
        // On the normal path this returns null because result was never set, and onPostExecute
        // then does nothing because success is still true.
        return result;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {

        Log.e("Volley onErrorResponse", "postexeresult:" + result);
        super.onPostExecute(result);
        // Reports only the early-return failures, since network outcomes go through the Volley
        // listeners instead.
        if (!success) {
            try {
                res.getResult(false, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when the service or
     * the info array is null, or when no network is connected.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
