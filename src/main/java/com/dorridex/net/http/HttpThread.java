/*
 * Each instance sends one POST request on its own thread, started from the constructor, and
 * reports the outcome through an HttpListener. The string data is UTF-8 encoded and appended to
 * the URL, and only command 0xff sends a body, a multipart form of params followed by fileData. A
 * 200 reply is read in full and passed to doResponse as UTF-8 text, while other codes go to
 * doError(int). Afterwards the thread enters a Looper and stays alive until currLooper is quit.
 */
package com.dorridex.net.http;

import android.os.Looper;

import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.net.RequestURL;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class HttpThread extends Thread {

    public byte command;
    public String url;
    /**
     * Keeps this one-byte default only if encoding in the constructor throws, for example on null
     * data; it is then still appended to the URL in run().
     */
    public byte[] data = {0};
    public Looper currLooper;
    /**
     * isAbandonData can be set from another thread to suppress doResponse and doError(int) once
     * the reply arrives; isResponse turns true as soon as a status code has been read.
     */
    public boolean isAbandonData, isResponse;
    private HttpListener listener;
    private boolean isShowDialog;
    private Map<String, String> params;
    private byte[] fileData;

    public HttpThread(byte command, String url, String data, HttpListener l, boolean isShowDialog) {
        this(command, url, data, l, isShowDialog, null, null);
    }

    // params and fileData are set before start(), so run() always sees them.
    private HttpThread(byte command, String url, String data, HttpListener l, boolean isShowDialog, Map<String, String> params, byte[] fileData) {
        try {
            this.data = data.getBytes("UTF-8");
        } catch (Exception e) {
        }

        this.command = command;
        // Relative paths get RequestURL.HTTP_SERVER in front, and anything starting with "http",
        // including https, is used as given.
        if (url.startsWith("http"))
            this.url = url;
        else
            this.url = RequestURL.HTTP_SERVER + url;
        this.listener = l;
        this.isShowDialog = isShowDialog;
        this.params = params;
        this.fileData = fileData;
        // initHttp runs synchronously on the calling thread before the worker starts, so the
        // listener can show its dialog before any callback can arrive.
        if (isShowDialog)
            this.listener.initHttp();

        start();
    }

    public HttpThread(byte command, String url, String data, HttpListener l) {
        this(command, url, data, l, true);
    }

    public HttpThread(byte command, String url, Map<String, String> params, HttpListener l, boolean isShowDialog, byte[] fileData) {
        this(command, url, "", l, isShowDialog, params, fileData);
    }

    @Override
    public void run() {
        // A Looper is prepared so that listener callbacks can create Handlers on this thread;
        // currLooper lets another thread quit the loop entered in finally.
        Looper.prepare();
        currLooper = Looper.myLooper();

        URL u;
        HttpURLConnection conn = null;
        InputStream ins = null;

        try {
            try {
                String fullUrl = url + new String(data);
                u = new URL(fullUrl);

                if (HFApplication.isInTestMode) {
                    System.out.println("fullUrl:" + fullUrl);
                    System.out.println("params:" + new String(data, "UTF-8"));
                }

                conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                conn.setRequestProperty("Accept", "*/*");
                // multipart upload of the form fields followed by the file data
                if (command == (byte) 0xff) {
                    String BOUNDARY = UUID.randomUUID().toString();
                    String CHARSET = "utf-8";

                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    StringBuffer strBuf = new StringBuffer();
                    strBuf.append("\r\n");
                    if (params != null) {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            strBuf.append("--").append(BOUNDARY).append("\r\n");
                            strBuf.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
                            strBuf.append("Content-Type: text/plain; charset=" + CHARSET + "\r\n");
                            strBuf.append("Content-Transfer-Encoding: 8bit" + "\r\n");
                            strBuf.append("\r\n");
                            strBuf.append(entry.getValue());
                            strBuf.append("\r\n");
                        }
                    }
                    strBuf.append("--").append(BOUNDARY).append("\r\n");
                    // The file part is always named "url" with filename "1.jpg", whatever fileData
                    // holds.
                    strBuf.append("Content-Disposition: form-data; name=\"url\"; filename=\"1.jpg\"" + "\r\n");
                    strBuf.append("Content-Type: application/octet-stream; charset=" + CHARSET + "\r\n");
                    strBuf.append("\r\n");

                    out.write(strBuf.toString().getBytes());
                    out.write(fileData);
                    out.write("\r\n".getBytes());
                    out.write(("--" + BOUNDARY + "--\r\n").getBytes());
                    out.flush();
                }
            } catch (Exception e) {
                // a failure while connecting or sending ends the request here
                if (isShowDialog)
                    listener.doError("网络错误");
                // When isShowDialog is false the listener gets no callback at all; returning still
                // runs the finally block, so the thread enters the Looper anyway.
                return;
            }

            if (HFApplication.isInTestMode)
                System.out.println("请求方法：" + conn.getRequestMethod());

            // getResponseCode sends the request if it has not been sent yet, as in the
            // non-multipart case, which writes no body.
            int code = conn.getResponseCode();

            if (HFApplication.isInTestMode)
                System.out.println(command + "  code:" + code);

            isResponse = true;

            // Only 200 counts as success, so other 2xx codes such as 204 are reported through
            // doError(int).
            if (code == HttpURLConnection.HTTP_OK) {
                ins = conn.getInputStream();
                ByteArrayOutputStream byteout = new ByteArrayOutputStream();
                byte[] buf = new byte[10 * 1024];

                for (int len = ins.read(buf); len != -1; len = ins.read(buf))
                    byteout.write(buf, 0, len);

                // If isAbandonData was set while the reply was being read, the bytes are dropped
                // without any callback.
                if (!isAbandonData) {
                    byte[] responseData = byteout.toByteArray();

                    if (HFApplication.isInTestMode)
                        System.out.println(command + " resStr:" + new String(responseData, "UTF-8"));

                    listener.doResponse(command, new String(responseData, "UTF-8"));
                }

                byteout.close();
            } else {
                if (HFApplication.isInTestMode)
                    System.out.println("错误信息：" + conn.getResponseMessage());
                if (!isAbandonData)
                    listener.doError(code);
            }

        } catch (Exception e) {
            if (HFApplication.isInTestMode)
                e.printStackTrace();
            // Errors after connecting, such as a failure while reading the reply, reach
            // doError(String) only when isShowDialog is true.
            if (isShowDialog)
                listener.doError(e.toString());
        } finally {
            try {
                if (ins != null)
                    ins.close();
                // conn is still null if the URL could not be built; the resulting exception is
                // swallowed here.
                conn.disconnect();
            } catch (Exception e) {
            }
            // Looper.loop() blocks, so the thread ends only when currLooper is quit, and each
            // request keeps its thread alive until then.
            Looper.loop();
        }
    }
}
