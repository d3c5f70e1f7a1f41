package com.galvitro.mm.android.utils;

import android.os.AsyncTask;

import com.galvitro.mm.android.LauncherActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

// Helper class for making HTTP requests
public abstract class HttpHelper {

  /**
   * Both helpers run on AsyncTask. The callback gets the body on the main thread in onPostExecute
   * and may be null.
   */
  public static void httpGet(String url, ResponseCallback callback) {
    new GetTask(callback).execute(url);
  }

  public static void httpPost(String url, JSONObject json, ResponseCallback callback) {
    // PostTask reads the URL as params[0] and the body as params[1], so this argument order must
    // stay.
    new PostTask(callback).execute(url, json.toString());
  }

  private static class GetTask extends AsyncTask<String, Void, String> {
    private final ResponseCallback callback;

    public GetTask(ResponseCallback callback) {
      this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
      String urlString = strings[0];
      // Any IOException, including an HTTP error status raised by getInputStream, leaves this as
      // "". Callers cannot tell failure from an empty body.
      String response = "";
      HttpURLConnection connection = null;
      try {
        URL url = new URL(urlString);
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");

        for (Map.Entry<String, String> entry : LauncherActivity.sharedHeaders.entrySet()) {
          connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        BufferedReader reader =
            new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuilder result = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
          // readLine drops line breaks, so a multi-line reply comes back joined into one line.
          result.append(line);
        }

        reader.close();
        response = result.toString();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        // Also releases the connection when sending or reading failed part way.
        if (connection != null) {
          connection.disconnect();
        }
      }

      return response;
    }

    @Override
    protected void onPostExecute(String result) {
      if (callback != null) {
        callback.onResponse(result);
      }
    }
  }

  private static class PostTask extends AsyncTask<String, Void, String> {
    private final ResponseCallback callback;

    public PostTask(ResponseCallback callback) {
      this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
      String urlString = params[0];
      String requestBody = params[1];
      String response = "";
      HttpURLConnection connection = null;

      try {
        URL url = new URL(urlString);
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");

        // Shared headers are set after Content-Type, so a shared Content-Type entry replaces the
        // JSON one.
        for (Map.Entry<String, String> entry : LauncherActivity.sharedHeaders.entrySet()) {
          connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
        // writeBytes keeps only the low eight bits of each char, so the body must be ASCII to
        // arrive unchanged.
        outputStream.writeBytes(requestBody);
        outputStream.flush();
        outputStream.close();

        BufferedReader reader =
            new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuilder result = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
          result.append(line);
        }

        reader.close();
        response = result.toString();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        // Also releases the connection when sending or reading failed part way.
        if (connection != null) {
          connection.disconnect();
        }
      }

      return response;
    }

    @Override
    protected void onPostExecute(String result) {
      if (callback != null) {
        callback.onResponse(result);
      }
    }
  }

  public interface ResponseCallback {
    void onResponse(String message);
  }
}
