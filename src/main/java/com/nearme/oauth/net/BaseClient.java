/*
 * Sends a single HTTP request for the account SDK and returns the response body as a string.
 * loadURL builds a GET, POST or DELETE request from AccountParams, adds headers, and sends it
 * through a client from createHttpClient, which routes through the system proxy when
 * isMobileActive reports a mobile connection. A status other than 200, or any failure, ends in a
 * NearMeException. POST requests read and may reset the static AccountAgent.imsiInd, so its value
 * is shared between calls.
 */
package com.nearme.oauth.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;

import com.nearme.oauth.log.LogUtil;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.model.Token;
import com.nearme.oauth.open.AccountAgent;
import com.nearme.oauth.provider.HeaderFactory;
import com.nearme.oauth.util.Constants;
import com.nearme.oauth.util.ErrorUtil;
import com.nearme.oauth.util.InternalUtils;
import com.nearme.oauth.util.RsaCoder;
import com.nearme.oauth.util.Util;
import com.oppo.statistics.open.MobileClickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class BaseClient {

    public static String loadURL(Context context, String url, String method, AccountParams params, Token token, HeaderFactory headerFactory) throws NearMeException {
        LogUtil.i(Constants.TAG, "url=" + url);
        try {
            DefaultHttpClient client = createHttpClient(context);
            HttpUriRequest request = null;
            if (method.equals("GET")) {

                url += "?" + NetWorkHelper.encodeUrl(params);

                request = new HttpGet(url);
            } else if (method.equals("POST")) {
                HttpPost post = new HttpPost(url);

                // 50 KiB is only the starting capacity; the buffer grows if the form body is
                // larger.
                ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024);

                // Encrypted requests carry an RSA-encrypted encryptContent as a text/xml body plus
                // statistics headers; the NetWorkHelper.setHeader step below is skipped for them.
                if (params.needEncrypt) {
                    StringEntity entity = new StringEntity(RsaCoder.encrypt(params.encryptContent), "UTF-8");
                    entity.setContentType("text/xml; charset=UTF-8");
                    post.setEntity(entity);
                    post.addHeader("Ext-App", "gamecenter_sdk/1.0");//统计添加
                    post.addHeader(MobileClickAgent.getExtSystemTag(), MobileClickAgent.getExtSystem(context, Constants.APP_CODE));
                    post.addHeader(MobileClickAgent.getExtUserTag(), MobileClickAgent.getExtUser(context, Constants.APP_CODE));
                } else {
                    // Form path: the parameters are URL-encoded and sent as UTF-8 bytes.
                    post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                    String postParam = NetWorkHelper.encodeParameters(params);
                    byte[] data;
                    data = postParam.getBytes("UTF-8");
                    bos.write(data);
                    data = bos.toByteArray();
                    bos.close();
                    post.setEntity(new ByteArrayEntity(data));
                }
                String imsi;
                // A non-zero AccountAgent.imsiInd makes only this request read the subscriber id
                // through InternalUtils with argument 1. The flag is then reset to 0, so later
                // POSTs fall back to Util.getPhoneImsi.
                if (0 == AccountAgent.imsiInd) {
                    imsi = Util.getPhoneImsi(context);
                    LogUtil.i(Constants.TAG, "imsi=" + imsi + "/imsiInd=" + AccountAgent.imsiInd);
                } else {
                    AccountAgent.imsiInd = 0;
                    imsi = InternalUtils.getSubscriberId(context, 1);
                    LogUtil.i(Constants.TAG, "imsi=" + imsi + "/imsiInd=1");
                }

                // Joins six fields with "/". With the default constants, the middle and end look
                // like ".../1.6.7/<model>/<channel>/1001".
                String extHead = Util.getPhoneImei(context) + "/" + imsi + "/" + Constants.SDK_VERSION + "/" + Build.MODEL + "/" + Util.getChannel(context) + "/" + Constants.APP_CODE;
                post.addHeader("Ext-System", extHead);
                LogUtil.i(Constants.TAG, "Ext-System=" + extHead);
                request = post;
            } else if (method.equals("DELETE")) {
                request = new HttpDelete(url);
            }

            // Unencrypted requests, including every GET and DELETE, get their headers from
            // NetWorkHelper.setHeader.
            if (!params.needEncrypt) {
                NetWorkHelper.setHeader(method, request, params, url, token, headerFactory, context);
            }

            //设置额外的头
            addHead(request, params.getHead());

            HttpResponse response = client.execute(request);

            // The body is read before the status is checked, so an error body is still available
            // to ErrorUtil.checkResult.
            String result = NetWorkHelper.read(response);

            StatusLine status = response.getStatusLine();

            LogUtil.i(Constants.TAG, "statusline=" + status.toString() + " result=" + result);

            int statusCode = status.getStatusCode();
            // ErrorUtil.checkResult may throw its own exception from the body. Otherwise the
            // status line text and the code become the NearMeException.
            if (statusCode != HttpStatus.SC_OK) {
                ErrorUtil.checkResult(result);
                throw new NearMeException(String.format(status.toString()), statusCode);
            }
            return result;
        } catch (Exception e) {
            // A NearMeException is rethrown unchanged so its status code survives; any other
            // exception is wrapped.
            if (e instanceof NearMeException) {
                throw (NearMeException) e;
            }
            throw new NearMeException(e);
        }
    }

    /**
     * Uses addHeader, so a name already set by setHeader gets a second value instead of being
     * replaced. A null or empty map adds nothing.
     */
    private static void addHead(HttpUriRequest request, HashMap<String, String> heads) {
        if (null == heads || 0 == heads.size())
            return;

        for (String name : heads.keySet())
            request.addHeader(name, heads.get(name));
    }

    /**
     * Each call builds a new client with its own connection pool. The same timeout, 15000 ms by
     * default, applies to connecting and to reading.
     */
    protected static DefaultHttpClient createHttpClient(Context context) {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            HttpParams params = new BasicHttpParams();

            // The proxy is set only on a mobile network and only when the system reports a default
            // proxy host.
            if (isMobileActive(context)) { // 用代理
                final String proxyHost = Proxy.getDefaultHost();
                final int proxyPort = Proxy.getDefaultPort();
                if (proxyHost != null) {
                    HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                    params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            // With Expect: 100-continue off, a POST body goes out together with its headers
            // instead of waiting for a server go-ahead.
            HttpProtocolParams.setUseExpectContinue(params, false);
            HttpConnectionParams.setConnectionTimeout(params, Constants.request_time_out);
            HttpConnectionParams.setSoTimeout(params, Constants.request_time_out);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Reads the entity stream in 2048-byte chunks until read returns -1. Returns null on any
     * exception.
     */
    byte[] getResponseBody(HttpEntity entity) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            InputStream is = entity.getContent();
            for (int count = 0; count != -1; ) {
                count = is.read(buf);
                if (count != -1) {
                    baos.write(buf, 0, count);
                }
            }
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes the bytes as UTF-8. If getResponseBody returned null, the resulting exception is
     * caught and null is returned.
     */
    String getResponseBodyAsString(HttpEntity entity) {
        try {
            return new String(getResponseBody(entity), "UTF-8");
        } catch (final Exception e) {

        }
        return null;
    }

    /**
     * Returns false when there is no active network, as well as for Wi-Fi and other non-mobile
     * types.
     */
    public static boolean isMobileActive(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
