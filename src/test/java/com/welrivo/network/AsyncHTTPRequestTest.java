/*
 * Posts a form with one text field and one file part through AsyncHTTPRequest to a local
 * HttpServer. It checks that the handler receives the server's answer and that the server receives
 * both parts.
 */
package com.welrivo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import cz.msebera.android.httpclient.Header;

/** A form post with a file part through the async client. */
@RunWith(RobolectricTestRunner.class)
public class AsyncHTTPRequestTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fieldsAndAFileReachTheServerAndTheAnswerTheHandler() throws Exception {
        final String[] received = new String[1];
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context keeps the whole request body and answers 200 with the word saved.
        server.createContext("/upload", exchange -> {
            received[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "saved".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        File photo = tmp.newFile("photo.jpg");
        Files.write(photo.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        Vector<WebRequestParam> fields = new Vector<>();
        fields.add(new WebRequestParam("phone", "09120000000"));
        final String[] answer = new String[1];
        // The finally stops the server even if the request or the wait throws.
        try {
            new AsyncHTTPRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/upload", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] headers, byte[] body) {
                    answer[0] = new String(body, StandardCharsets.UTF_8);
                }

                @Override
                public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                    answer[0] = "failed " + error;
                }
            }, fields, new WebRequestFileParam[]{new WebRequestFileParam("file", photo)}, null).start();
            // Waits up to ten seconds, idling the main looper each turn, since the response
            // handler's callbacks are delivered through it.
            long end = System.currentTimeMillis() + 10000;
            while (answer[0] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            server.stop(0);
        }
        assertEquals("saved", answer[0]);
        // The multipart body must name the phone field with its value and carry the file's name
        // and bytes.
        assertTrue(received[0].contains("name=\"phone\"") && received[0].contains("09120000000"));
        assertTrue(received[0].contains("filename=\"photo.jpg\"") && received[0].contains("JPEGDATA"));
    }
}
