/*
 * Stand-in for the Volley fork (com.android.volley with cache.plus, error, request and ui
 * packages), which no registry serves at any version. Only what the app calls.
 */
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends multipart/form-data: text parts, then file parts read from local paths. The subclass
 * parses the answer.
 */
public abstract class MultiPartRequest<T> extends Request<T> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String mBoundary = "volley-" + UUID.randomUUID();
    private final Map<String, String[]> mParams = new LinkedHashMap<>();
    private final Map<String, String> mFiles = new LinkedHashMap<>();

    public MultiPartRequest(int method, String url, Response.Listener<T> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addFile(String name, String filePath) {
        mFiles.put(name, filePath);
    }

    public void addMultipartParam(String name, String contentType, String value) {
        mParams.put(name, new String[] {contentType, value});
    }

    @Override
    protected String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    protected byte[] getBody() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String[]> param : mParams.entrySet()) {
            writePartHeader(body, "name=\"" + param.getKey() + "\"", param.getValue()[0]);
            body.write(param.getValue()[1].getBytes(UTF_8));
            body.write("\r\n".getBytes(UTF_8));
        }
        for (Map.Entry<String, String> file : mFiles.entrySet()) {
            File source = new File(file.getValue());
            writePartHeader(body, "name=\"" + file.getKey() + "\"; filename=\"" + source.getName() + "\"",
                    "application/octet-stream");
            InputStream in = new FileInputStream(source);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            body.write("\r\n".getBytes(UTF_8));
        }
        body.write(("--" + mBoundary + "--\r\n").getBytes(UTF_8));
        return body.toByteArray();
    }

    private void writePartHeader(ByteArrayOutputStream body, String disposition, String contentType)
            throws IOException {
        body.write(("--" + mBoundary + "\r\n"
                + "Content-Disposition: form-data; " + disposition + "\r\n"
                + "Content-Type: " + contentType + "\r\n\r\n").getBytes(UTF_8));
    }
}
