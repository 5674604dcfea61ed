/*
 * Sends form-encoded POST requests that accept gzip, wraps 200, 301 and 302 responses in an
 * HttpResult, and downloads a URL's body into a file through HttpURLConnection. It also turns
 * cookie lists and header maps into strings, maps and header arrays. post builds its request and
 * hands it to execute, which checks the status and stores the headers and entity, returning null
 * for any other status. An instance only owns a DefaultHttpClient with fixed timeouts and
 * redirects off, which shutdown releases; the static methods never touch it.
 */
package com.bj.soft.hreader.net;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.utils.Callback;

public class HttpUtil {

    private DefaultHttpClient client;

    private HttpUtil(Context context, int socketTimeout, int connTimeout, boolean useCache,
                     boolean useNewHTTP) {

        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);// connection timeout
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);

        // disable redirect
        httpParameters.setBooleanParameter("http.protocol.handle-redirects", false);
        client = new DefaultHttpClient(httpParameters);
    }

    public static HttpUtil create(Context context) {
        return new HttpUtil(context, 20000, 30000, false, false);
    }

    public static HttpResult post(String url, Map headers, Map param) throws IOException {

        // Each call builds a fresh client with default parameters, so neither the instance
        // client's timeouts nor its redirect setting apply here.
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();

        // A null parameter map yields an empty form body. Keys and values are cast to String, so
        // any other type throws ClassCastException.
        if (param == null) {
            param = new HashMap();
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Object key : param.keySet()) {
            params.add(new BasicNameValuePair((String) key, (String) param.get(key)));
        }

        HttpPost post = new HttpPost(url);
        if (headers == null) {
            headers = new HashMap();
        }
        // When the caller passes a map, this entry is added to that same map, so the caller sees
        // it afterwards.
        headers.put("Accept-Encoding", "gzip");

        if (headers != null) {
            post.setHeaders(HttpUtil.toHeaderArray(headers));
        }
        // Pairs follow the map's iteration order and are URL-encoded as UTF-8, e.g. {q=a b}
        // becomes the body q=a+b.
        post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
        return HttpUtil.execute(defaultHttpClient, post);
    }

    public static HttpResult execute(AbstractHttpClient httpClient, HttpUriRequest request)
            throws IOException {
        try {
            // Sets the verifier on the shared default SSL socket factory, so it holds for every
            // client using that factory. A failure here is printed and the request still goes
            // ahead.
            SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        httpClient.addResponseInterceptor(new ResponseInterceptor());

        // Network errors propagate as IOException rather than being turned into a null result.
        HttpResponse response = httpClient.execute(request);
        DownloadUtils.log("dalongTest", "http response:" + response);

        HttpResult result = new HttpResult();
        if (response != null) {
            int resp_code = response.getStatusLine().getStatusCode();
            DownloadUtils.log("dalongTest", "http code:" + resp_code);
            // Only 200, 301 and 302 produce a result. Any other status, e.g. 404 or 500, or a null
            // response gives null, so callers must check for it.
            if (HttpStatus.SC_OK == resp_code || HttpStatus.SC_MOVED_PERMANENTLY == resp_code ||
                    HttpStatus.SC_MOVED_TEMPORARILY == resp_code) {

                result.setHeaders(response.getAllHeaders());
                HttpUtil.cookiesToString(httpClient.getCookieStore().getCookies());
                HttpUtil.cookiesToMap(httpClient.getCookieStore().getCookies());
                result.setEntity(response.getEntity());

                // 页面重定向
                if (HttpStatus.SC_MOVED_PERMANENTLY == resp_code ||
                        HttpStatus.SC_MOVED_TEMPORARILY == resp_code) {
                    HashMap headers = result.getHeaders();
                    String newurl = null;
                    // The header map is a HashMap keyed by exact name, so only a header spelled
                    // Location is found.
                    if (headers != null && headers.get("Location") != null) {
                        newurl = ((Header) headers.get("Location")).getValue();
                    }
                }
                return result;
            }
        }
        return null;
    }

    public static String downloadFile(String dir, String url) {
        HttpURLConnection urlConnection = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            // The dir argument is the target file's path, not a directory. A bare name with no
            // parent makes getParentFile return null, and the resulting exception makes the method
            // return null.
            File tmp = new File(dir);
            if (!tmp.getParentFile().exists()) {
                tmp.getParentFile().mkdirs();
            }

            URL url1 = new URL(url);
            urlConnection = (HttpURLConnection) url1.openConnection();
            urlConnection.setConnectTimeout(20000);
            //将连接超时设置为10秒
            urlConnection.setConnectTimeout(10000);
            //设置请求方式为“GET” Android源码中默认使用GET请求，所以实际开发中非特殊情况可以考虑不设置，默认即可
            urlConnection.setRequestMethod("GET");
            //连接网络
            urlConnection.connect();
            DownloadUtils.log("dalongTest", "responseCode:" + urlConnection.getResponseCode());
            // For a 4xx or 5xx status HttpURLConnection throws here, and the catch turns this into
            // a null result.
            input = urlConnection.getInputStream();
            if (input != null) {
                output = new FileOutputStream(tmp);
                byte[] buffer = new byte[4096];
                int len = 0;
                // Copies in 4096-byte chunks. If reading fails midway, the bytes already written
                // stay in the file.
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                    output.flush();
                }
                // Returns the same path it was given, and the finally block still closes the
                // streams and disconnects.
                return dir;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            closeQuietly(null);
            closeQuietly(output);
            closeQuietly(input);
        }

        return null;
    }

    /**
     * Like downloadFile, this makes every missing parent directory; the callback is never used.
     */
    public static String downloadFileWithCallback(String dir, String url,
                                                  Callback callback) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            URL url1 = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
            urlConnection.setConnectTimeout(20000);
            urlConnection.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            urlConnection.getContentLength();

            // The response is fetched before the parent directories are made, so a failed request
            // creates neither directories nor the file.
            input = urlConnection.getInputStream();
            File tmp = new File(dir);
            if (!tmp.getParentFile().exists()) {
                tmp.getParentFile().mkdirs();
            }

            output = new FileOutputStream(tmp);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
                output.flush();
            }

            // The returned path equals the argument. Every failure is printed and yields null
            // instead.
            return dir;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    public static String cookiesToString(List cookies) {
        // Joins cookies as name=value pairs, each followed by a semicolon, e.g. a=1 and b=2 become
        // a=1;b=2; and the trailing semicolon is then dropped, giving a=1;b=2. An empty list gives
        // an empty string.
        StringBuffer tmp = new StringBuffer();
        for (Cookie cookie : (List<Cookie>) cookies) {
            tmp.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
        }
        if (tmp.length() > 0) {
            tmp.deleteCharAt(tmp.length() - 1);
        }
        return tmp.toString();
    }

    /**
     * Ignores null and prints, rather than throws, any error from close.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Header[] toHeaderArray(Map map) {
        // The array is sized to the map and filled in its iteration order. Keys and values must be
        // Strings, or a ClassCastException is thrown.
        Header[] headers = new BasicHeader[map.size()];

        int index = 0;
        for (Object key : map.keySet()) {
            headers[index++] = new BasicHeader((String) key, (String) map.get(key));
        }

        return headers;
    }

    public static Map cookiesToMap(List cookies) {
        // When cookies share a name, such as the same name on two paths, only the value of the
        // later one in the list is kept.
        Map cookiesMap = new HashMap(cookies.size());

        for (Cookie cookie : (List<Cookie>) cookies) {
            cookiesMap.put(cookie.getName(), cookie.getValue());
        }
        return cookiesMap;
    }

    public final void shutdown() {
        if (client != null) {
            // Closes the connections held by the constructor's client, which shouldn't be used
            // afterwards.
            client.getConnectionManager().shutdown();
        }
    }
}
