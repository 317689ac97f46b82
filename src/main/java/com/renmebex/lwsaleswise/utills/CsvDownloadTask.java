/*
 * Downloads a file over HttpURLConnection on an AsyncTask worker, saves it under the app's Invoice
 * folder on external storage and opens it in a viewer as text/csv. The caller builds the task with
 * a context, a listener, optional form fields and a tag, then executes it with the URL as its
 * first argument. onPreExecute shows a spinner on the UI thread, doInBackground hands the URL to
 * downloadFile, and onPostExecute hides the spinner and reports to the listener. The context, form
 * fields, tag and dialog are fields shared between these steps.
 */
package com.renmebex.lwsaleswise.utills;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.renmebex.lwsaleswise.app.AppConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CsvDownloadTask extends AsyncTask<String, String, String> {
    Context context;
    /**
     * Replaced by the constructor's id and handed back with each result, so one listener can tell
     * several tasks apart.
     */
    String TAG = "";
    onTaskComplete listener;
    /**
     * Null until onPreExecute creates it; the error paths in downloadFile dismiss it, so they
     * expect the task to have been started with execute.
     */
    ProgressDialog progress;
    /**
     * A null map makes downloadFile send a GET; any other map, even an empty one, makes it POST.
     */
    HashMap<String, String> postdata;
    String dup_url = "";

    public CsvDownloadTask(Context context, onTaskComplete listener, HashMap<String, String> postdata, String id) {
        this.context = context;
        this.listener = listener;
        this.TAG = id;
        this.postdata = postdata;
    }

    @Override
    protected String doInBackground(String... params) {
        // The URL is the first execute argument; executing with no arguments throws here, before
        // downloadFile's catch blocks can apply.
        return downloadFile(params[0], postdata, TAG);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The context has to be one that can show a dialog window, since the spinner is shown with
        // it.
        progress = new ProgressDialog(context);
        progress.setMessage("Loading.......");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);
        progress.setIndeterminate(true);
        progress.show();
    }

    @Override
    protected void onPostExecute(String feed) {
        super.onPostExecute(feed);
        try {

            // Both branches notify the listener, so the result is reported whether or not the
            // dialog was still up. If downloadFile called cancel(true), AsyncTask runs onCancelled
            // instead of this method, and the listener is not called.
            if (progress.isShowing()) {
                progress.dismiss();
                // feed is the value downloadFile returned, which is the empty string on every
                // path.
                listener.onTaskCompleted(feed, this.TAG);
            } else {
                listener.onTaskCompleted(feed, this.TAG);
            }

        } catch (Exception e) {
            // The catch also covers exceptions thrown by the listener, which are only logged.
            Log.e("ReadJSONFeedTask", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Joins the entries as key=value pairs separated by '&', URL-encoding both sides in UTF-8. For
     * example, {name="a b"} gives name=a+b. HashMap iteration order is unspecified, so the pair
     * order can vary.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            // Concatenating with "" turns a null value into the text "null" rather than throwing.
            result.append(URLEncoder.encode("" + entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    protected Intent fileIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "text/csv");
        // The read grant lets the receiving app open the content URI without needing storage
        // permission of its own.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Sends the request, saves a 200 response body to a file and starts a viewer for it. Every
     * other outcome ends in a toast or a logged exception. The return value is the empty string in
     * all cases.
     */
    public String downloadFile(String url, HashMap<String, String> postDataParams, String tag) {
        try {

            URL urlx;
            urlx = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlx.openConnection();

            // 2 * 60 * 1000 = 120000 ms, so connecting and each read may wait up to two minutes.
            conn.setReadTimeout(2 * 60 * 1000);
            conn.setConnectTimeout(2 * 60 * 1000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (postDataParams != null) {
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // write the request
                conn.connect();
                OutputStream os = conn.getOutputStream();

                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The form body must be written before getResponseCode, which finishes sending the
                // request and waits for the reply.
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

            } else {
                conn.setRequestMethod("GET");
            }

            // get the response code from the server
            int responseCode = conn.getResponseCode();

            Log.v("responseCode", "" + responseCode);

            // Only status 200 saves a file; any other code, including other 2xx codes, takes the
            // toast branch.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Log.v("conn.getInputStream()", "" + conn.getInputStream());
                InputStream is = conn.getInputStream();
                try {
                    // get filename
                    String disposition = conn.getHeaderField("Content-Disposition");
                    Log.d("file name ", "" + disposition);
                    String filename = "";
                    if (disposition != null && (disposition.indexOf("=") != -1)) {
                        // The name is whatever follows the first '=' up to the next ';', with quotes
                        // removed. For example, attachment; filename="a.csv" gives a.csv.
                        filename = disposition.split("=")[1].split(";")[0].replace("\"", "");
                        // keep only the last path segment so the file stays inside the invoice folder
                        filename = new File(filename).getName();
                        Log.d("fileName", filename);
                    } else {
                        // Used when the header is absent or has no '='; this name carries no
                        // extension.
                        filename = "SaleInvoice";
                    }

                    // The Invoice folder sits under AppConfig.ROOTFOLDERNAME at the root of
                    // external storage.
                    String filePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/" + AppConfig.ROOTFOLDERNAME + "/Invoice";
                    File dir = new File(filePath);
                    if (!dir.exists()) {
                        // the root app folder may not exist yet either
                        dir.mkdirs();
                        Log.i(tag, "Pdf Directory created");
                    } else {
                        Log.i(tag, "already exists");
                    }

                    /*create new file*/
                    File file = null;
                    file = new File(filePath, filename);

                    // FileOutputStream truncates an existing file of the same name, so a second
                    // download with that name replaces the first.
                    FileOutputStream output = new FileOutputStream(file);
                    try {
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;

                    // read returns -1 at the end of the stream, which stops the loop.
                    while ((bytesRead = is.read(buffer)) > 0) {
                        System.out.println("myorder" + buffer);
                        output.write(buffer, 0, bytesRead);
                    }
                    output.flush();
                    // sync forces the bytes to storage before the viewer is started on the file.
                    output.getFD().sync();
                    } finally {
                    output.close();
                    }

                    // getUriForFile throws IllegalArgumentException when no FileProvider has this
                    // authority or the file lies outside its configured paths. The generic catch
                    // below then handles it.
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    Intent intent = fileIntent(uri);
                    // NEW_TASK is required when the context is not an Activity, and the activity
                    // is started from the worker thread.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } finally {
                    is.close();
                }
            } else {
                // toasts must be shown from the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Something went wrong Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // SocketTimeoutException and ConnectException are both IOException subclasses, so they
            // must be caught before IOException. cancel(true) marks the task cancelled, which
            // replaces onPostExecute with onCancelled.
            cancel(true);
            // downloadFile runs on the background thread, yet these catch blocks dismiss the dialog
            // from that thread.
            progress.dismiss();
        } catch (ConnectException e) {
            e.printStackTrace();
            cancel(true);
            progress.dismiss();
        } catch (IOException e) {
            e.printStackTrace();
            cancel(true);
            progress.dismiss();
        } catch (Exception e) {
            cancel(true);
            e.printStackTrace();
            progress.dismiss();
        }

        // Reached after both success and failure; no response text is ever collected.
        String data = "";
        Log.v(tag, "Response: " + data);
        return data;
    }

}
