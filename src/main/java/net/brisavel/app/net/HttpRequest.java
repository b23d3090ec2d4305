/*
 * Builds Apache HttpClient instances and runs GET, POST and upload requests, returning response
 * bodies as byte arrays or streams. Every request method gets a fresh client from getDefault,
 * which picks an HTTPS-configured client when the URL scheme is https. It then executes the
 * request and rejects any status other than 200 with an IOException whose message is the status
 * code. Byte-returning methods drain the body through readStream. getRequestStream is the shared
 * core for getRequestBytes and its logging variant: it chooses GET or POST by whether a body is
 * present and unwraps gzip responses.
 */
package net.brisavel.app.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import net.brisavel.app.utils.BuiltInLogger2;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * Utility class handling HTTP requests
 */
public class HttpRequest {
    /**
     * Connect and read timeout in milliseconds (90000 = 90 s). It is used by getRequestStream and
     * getRequestBytesGoogle; getPage uses its own 30 s value instead.
     */
    public static int TIMEOUT = 90000;

    /**
     * Returns a client whose thread-safe connection manager lets one instance serve several
     * threads at once, with HTTP/1.1 and UTF-8 content charset preset.
     */
    public static DefaultHttpClient getHackedClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        // With expect-continue off, POST bodies are sent at once instead of waiting for a 100
        // Continue reply first.
        params.setBooleanParameter("http.protocol.expect-continue", false);

        // registers schemes for both http and https
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(manager, params);
    }

    /**
     * Reads until end of stream and returns the bytes; an empty stream gives an empty array. The
     * stream is closed here, also when reading fails.
     */
    public static byte[] readStream(InputStream sIn) throws IOException {
        // Reads in 2048-byte chunks; a 5000-byte body takes three reads (2048, 2048, 904) before
        // read returns -1.
        byte chunck[] = new byte[2048];
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        int read;
        try {
            // The finally block below closes the stream even when read throws, so callers' later
            // close calls act on an already closed stream.
            while ((read = sIn.read(chunck)) > 0) {
                bOut.write(chunck, 0, read);
            }
        } finally {
            sIn.close();
        }

        return bOut.toByteArray();
    }

    /**
     * Builds a client whose HTTPS scheme checks host names browser-style and whose plain scheme
     * uses port 80. It reuses the params of a throwaway DefaultHttpClient so defaults stay the
     * same.
     */
    protected static HttpClient getDefaultSSL() {
        // Host names are checked the way browsers do
        HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        DefaultHttpClient client = new DefaultHttpClient();
        SchemeRegistry registry = new SchemeRegistry();
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
        registry.register(new Scheme("https", socketFactory, 443));
        PlainSocketFactory plainSocketFactory = PlainSocketFactory.getSocketFactory();
        registry.register(new Scheme("http", plainSocketFactory, 80));
        // SingleClientConnManager holds one connection, so the returned client should not be
        // shared across threads.
        SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
        DefaultHttpClient http = new DefaultHttpClient(mgr, client.getParams());
        // Side effect: this replaces the process-wide default verifier for every
        // HttpsURLConnection, not just this client.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        return http;
    }


    /**
     * Adapter that exposes the browser-compatible verifier through the plain javax
     * HostnameVerifier interface by delegating each call.
     */
    static final HostnameVerifier BROWSER_COMPATIBLE_VERIFIER = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session)
            {
                return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, session);
            }
        };

    protected static HttpClient getDefault(String url) {
        HttpClient client;
        if (url.toUpperCase().startsWith("HTTPS://")) {
            client = getDefaultSSL();
        } else {
            client = new DefaultHttpClient();
        }
        return client;
    }


    /**
     * Same as getRequestBytes, but writes the URL, request body and response text to
     * BuiltInLogger2. bodyData must not be null because it is turned into a String for the log.
     */
    public static byte[] getRequestBytesLoged(Context ctx, String url,
                                              byte[] bodyData,
                                              String authKey)
    throws IOException {
        // Not guarded, so a logging failure here aborts the request before it is sent.
        BuiltInLogger2.addLog(ctx, "calling:" + url + "\n" + new String(bodyData));
        byte[] data = getRequestBytes(url, bodyData, authKey);
        // Failures while logging the response are swallowed so the caller still receives the
        // bytes.
        try {
            BuiltInLogger2.addLog(ctx, "response:" + new String(data));
        }
        catch (Exception e) {
            //Ignore
        }
        return data;
    }


    /**
     * Opens the response through getRequestStream (GET when params is null or empty, POST
     * otherwise) and returns the fully read body.
     */
    public static byte[] getRequestBytes(String url,
                                         byte[] params,
                                         String authKey)
    throws IOException {
        InputStream sIn = getRequestStream(url, params, authKey);
        byte res[] = readStream(sIn);

        sIn.close();
        return res;
    }

    /**
     * Posts the file as a raw octet-stream body. extra_name goes in a custom "method" header, and
     * the session string is sent as a Cookie header only when not null.
     */
    public static byte[] doPickUpload(String url, File img_file, String extra_name, String session_data)
    throws Exception {
        HttpClient client = getDefault(url);
        HttpPost httpPost = new HttpPost(url);
        if (session_data != null) {
            httpPost.setHeader("Cookie", session_data);
        }
        String mime = "application/octet-stream";
        httpPost.setHeader("Content-Type", mime);
        httpPost.setHeader("method", extra_name);
        FileEntity fe = new FileEntity(img_file, mime);
        httpPost.setEntity(fe);
        HttpResponse response = client.execute(httpPost);
        int respCode = response.getStatusLine().getStatusCode();
        // Only 200 counts as success; for example, a 201 reply throws IOException("201").
        if (respCode != 200) {
            throw new IOException("" + respCode);
        }
        InputStream sIn = response.getEntity().getContent();
        byte res[] = readStream(sIn);

        sIn.close();
        return res;
    }

    /**
     * Sends a multipart form. Each Hashtable entry becomes a text part and the file becomes a
     * binary part named by filename. No Cookie header is set in this variant.
     */
    public static byte[] doPickUpload(String url, File img_file, Hashtable properties, String filename)
    throws Exception {
        HttpClient client = getDefault(url);
        HttpPost httpPost = new HttpPost(url);

        // each property becomes a plain text part
        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);


        Enumeration en = properties.keys();


        String key = null;
        String value = null;
        while (en.hasMoreElements()) {
            // Keys and values must be Strings; any other type fails the cast with
            // ClassCastException. Part order follows Hashtable enumeration, which is not insertion
            // order.
            key = (String) en.nextElement();
            value = (String) properties.get(key);

            entityBuilder.addTextBody(key, value);
        }


        entityBuilder.addBinaryBody(filename, img_file);
        HttpEntity entity = entityBuilder.build();

        httpPost.setEntity(entity);
        HttpResponse response = client.execute(httpPost);
        int respCode = response.getStatusLine().getStatusCode();
        if (respCode != 200) {
            throw new IOException("" + respCode);
        }
        InputStream sIn = response.getEntity().getContent();
        byte res[] = readStream(sIn);

        sIn.close();
        return res;
    }

    /**
     * Like the first overload, but the Content-Type chosen by is_id tells the server what kind of
     * image the body holds.
     */
    public static byte[] doPickUpload(String url, File img_file, boolean is_id, String session_data)
    throws Exception {
        HttpClient client = getDefault(url);
        HttpPost httpPost = new HttpPost(url);
        if (session_data != null) {
            httpPost.setHeader("Cookie", session_data);
        }
        String mime = (is_id) ?
                      "application/img:idproof-default" : "application/img-default";
        httpPost.setHeader("Content-Type", mime);
        FileEntity fe = new FileEntity(img_file, mime);
        httpPost.setEntity(fe);
        HttpResponse response = client.execute(httpPost);
        int respCode = response.getStatusLine().getStatusCode();
        if (respCode != 200) {
            throw new IOException("" + respCode);
        }
        InputStream sIn = response.getEntity().getContent();
        byte res[] = readStream(sIn);

        sIn.close();
        return res;
    }

    /**
     * Plain GET with 30 s connect and read timeouts, returning the body bytes when the status is
     * 200.
     */
    public static byte[] getPage(String url)
    throws IOException {
        HttpClient client = getDefault(url);
        HttpParams http_params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(http_params, 30000);
        HttpConnectionParams.setSoTimeout(http_params, 30000);
        HttpGet httpGet = new HttpGet(url);
        HttpResponse response = client.execute(httpGet);
        int respCode = response.getStatusLine().getStatusCode();
        if (respCode != 200) {
            throw new IOException("" + respCode);
        }
        InputStream sIn = response.getEntity().getContent();
        byte res[] = readStream(sIn);

        sIn.close();
        return res;
    }



    /**
     * POSTs params as a UTF-8 JSON body with a fixed Referer header, using the shared TIMEOUT for
     * connect and read.
     */
    public static byte[] getRequestBytesGoogle(String url,
            String params)
    throws IOException {
        HttpClient client = getDefault(url);
        HttpParams http_params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(http_params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(http_params, TIMEOUT);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", "application/json");
        httpPost.setHeader("Referer", "vendor.example");
        httpPost.setEntity(new StringEntity(params, "UTF-8"));
        HttpResponse response = client.execute(httpPost);
        int respCode = response.getStatusLine().getStatusCode();
        if (respCode != 200) {
            throw new IOException("" + respCode);
        }
        InputStream sIn = response.getEntity().getContent();
        byte res[] = readStream(sIn);
        sIn.close();
        return res;
    }


    /**
     * Returns the open response body; the caller owns it and must close it. gzip-encoded replies
     * come back already wrapped for decompression.
     */
    public static InputStream getRequestStream(String url, byte[] params, String authKey)
    throws IOException {
        HttpClient client = getDefault(url);
        HttpParams http_params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(http_params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(http_params, TIMEOUT);
        HttpResponse response;
        // A null or zero-length body means GET; anything else is POSTed unchanged as a
        // ByteArrayEntity.
        if (params == null || params.length <= 0) {
            HttpGet request = new HttpGet(url);

            HttpParams httpparams = new BasicHttpParams();
            // These per-request params replace the request's own params, applying the
            // compatibility cookie policy to this GET only.
            httpparams.setParameter("http.protocol.cookie-policy", "compatibility");

            request.setParams(httpparams);
            // The Authorization header is added only for a non-null, non-empty key.
            if (authKey != null && authKey.length() > 0) request.setHeader("Authorization", authKey);

            response = client.execute(request);

        } else {
            HttpPost httpPost = new HttpPost(url);

            httpPost.setEntity(new ByteArrayEntity(params));
            if (authKey != null && authKey.length() > 0) httpPost.setHeader("Authorization", authKey);
            response = client.execute(httpPost);
        }

        int respCode = response.getStatusLine().getStatusCode();
        if (respCode != 200) {
            throw new IOException("" + respCode);
        }
        Header header = response.getFirstHeader("Content-Encoding");

        // Matching is case-insensitive, so "GZIP" is also unwrapped; other encodings are returned
        // as raw bytes.
        if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
            return new GZIPInputStream(response.getEntity().getContent());
        } else {
            return response.getEntity().getContent();
        }

    }

    /**
     * Inner, non-static handler whose overrides only call the DefaultRedirectHandler versions, so
     * redirect decisions match the default.
     */
    class RedirectHandlerEx extends DefaultRedirectHandler {
        @Override
        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
            return super.isRedirectRequested(response, context);
        }

        @Override
        public URI getLocationURI(HttpResponse response, HttpContext context)
        throws ProtocolException {
            return super.getLocationURI(response, context);
        }
    }

}
