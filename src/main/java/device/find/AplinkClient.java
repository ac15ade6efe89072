/*
 * Carries encrypted text to a device-find server and back: encode runs AesUtils encryption then
 * Base64, and httpGet sends that text as one URL query parameter and passes the UTF-8 reply
 * through decode, which undoes those steps. buildParams formats the MAC, service key and time into
 * the string that encode protects. Checked I/O and encoding errors are printed and become null
 * returns.
 */
package device.find;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * 类说明：服务器客户端
 */
public class AplinkClient {
    public static final String SERVICE_TOKEN = "YOUR_SERVICE_KEY";
    /**
     * Read once at class load from the system property veltaren.devicefind.url, falling back to
     * the built-in default.
     */
    public static final String SERVER_URL = System.getProperty("veltaren.devicefind.url", "http://devicefind.example:8082");// 服务器地址
    private static final String PARAM_KEY = "aplink";// 请求参数

    /**
     * 解码
     */
    public static String decode(String data) {
        // Steps run in reverse order of encode; a null from either AesUtils call makes the whole
        // result null.
        byte[] decode_data = Base64.decode(data, Base64.DEFAULT);
        if (decode_data == null) return null;
        decode_data = AesUtils.decrypt(decode_data);
        if (decode_data == null) return null;
        decode_data = AesUtils.trimTrailingZeros(decode_data);
        try {
            return new String(decode_data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 编码
     */
    public static String encode(String data) {
        // Uses the default charset, which is UTF-8 on Android, matching the UTF-8 read in decode.
        byte[] b = data.getBytes();
        if (b == null) return null;
        b = AesUtils.encrypt(b);
        if (b == null) return null;
        // Base64.DEFAULT inserts line breaks, so the result must be URL-encoded before use in a
        // query, as httpGet does.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * 设置参数 并把参数转码成一串字符串
     *
     * @param MAC     设备 MAC
     * @param ServKey 服务密钥
     * @param Time    时间
     * @return 编码后的 "MAC=%MAC%&ServKey=%ServKey%&Time=%Time%"，任一参数为 null 时返回 null
     */
    public static String buildParams(String MAC, String ServKey, String Time) {
        if (MAC == null || ServKey == null || Time == null) return null;
        // For MAC "AA", ServKey "k" and Time "t" the plain text is "MAC=AA&ServKey=k&Time=t";
        // values go in unescaped before encryption.
        String para = "MAC=%MAC%&ServKey=%ServKey%&Time=%Time%"
                .replace("%MAC%", MAC)
                .replace("%ServKey%", ServKey)
                .replace("%Time%", Time);
        return encode(para);
    }

    /**
     * 服务请求
     *
     */
    public static String httpGet(String para) {
        try {
            String urlPara = SERVER_URL + "?" + PARAM_KEY + "=" + URLEncoder.encode(para, "utf-8");
            Log.i("httpGet", "urlPara=" + urlPara);
            URL url = new URL(urlPara);

            URLConnection conn = url.openConnection();
            conn.setRequestProperty("accept", "text/plain;charset=utf-8");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            conn.connect();

            String recv;
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), "utf-8"));

            StringBuffer sb = new StringBuffer();
            String line;

            // readLine drops line terminators, so a Base64 reply spread over several lines is
            // joined into one string before decode.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            recv = sb.toString();
            // An empty body counts as no answer and returns null without calling decode.
            if (recv == null || recv.equals("")) {
                return null;
            } else {
                return decode(recv);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
