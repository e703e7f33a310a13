/*
 * Callbacks for HttpThread: initHttp runs on the thread that creates the request, and the others
 * run on the request's worker thread.
 */
package com.dorridex.net.http;

public interface HttpListener {

    void doError(int statusCode);

    void doError(String error);

    void doResponse(byte command, String result);

    void initHttp();
}
