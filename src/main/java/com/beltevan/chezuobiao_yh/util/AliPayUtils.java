/*
 * Starts an Alipay app payment for one recharge or order and handles its result on the UI thread.
 * payV2 builds and signs the order string on the device and passes it to payV2S, which can also be
 * called directly with a string already signed elsewhere. payV2S runs PayTask on a new thread
 * because its payV2 blocks until the user finishes. onResult turns the resultStatus code into a
 * toast, and only code 9000 reaches onPaid, which branches on type and then finishes the activity.
 */
package com.beltevan.chezuobiao_yh.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.beltevan.chezuobiao_yh.CheBiActivity;
import com.beltevan.chezuobiao_yh.O2oDingdan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付宝支付。type 0 充值，1 服务订单。
 */
public class AliPayUtils {

    private static final String APPID = "YOUR_ALIPAY_APP_ID";
    // A key made for this build (PKCS#8, base64); the merchant's own RSA2 private key goes here.
    private static final String RSA2_PRIVATE = "MIIEnwWRRLKFSzwgykbY6u5IUXKUBVKFOWtvntJhVyVSAcQDYHEBQESHTdtcfna4DC4ZVQobTpCxWgDY3ObDwUQ84HwhDghB"
            + "dB+Am60zqJ/6MS7G8NeJuaUU3MiD7uGVHhZZDp73+pKVp8CHgC7b3mkNkdMw93qm+7fSTzBztF2UTZEmrzgukUom5Vy18sUa"
            + "VSaH7X5d2ETueSxjOuwncMFQE/OXSw23DWBcTRQgUzr3lsYecW8EuSSmIIB3udHi+qT5FahiJVlGo51mHUmwIES4o07DGjM2"
            + "+o1ZdDCPxH39vsFCfMcOnCNsTmwutpX+wp/r3HOIrA7uKQhcvqYwSUnzy4EwrMGzPs/Q+Wzj/lB28lA/W6xA6PAsFflQybVJ"
            + "xbQcr0tiRsMLQXYQepQGVDdW/Izd1T17AZjvoF6Puxoxij4EYNY/6ck2SYYEllw93rtv0l/1GtKceycLJswrnku75dRw1a+L"
            + "hjop+B1DblG5bvnaqIoSsQ9VOqlej3yJINfe0BM/cE65M4EXez73QH1vUeooNVfe/SaiZ0gnPLr6Bcrtn6c53k2lEteh+Fmw"
            + "BTiTtZpevykbI1khxgAO7dNimiTAE5+3BY/3lwjflPV7cDC+mPZ7d9T6SvSUewAjrYJzJVlEtj20GJreoSg4oMhvynbkce3l"
            + "oOyOBeolvQNEpr+MI8Mn53QyeyAAh/Vqmji+rnPxbvBNJ2qQxgI7ocrDhvcxDf2D6gaXRUpFgHVFpELqS2e7aqUvhFTBTG7K"
            + "HCMeUIjOciGBaS5IcfFYw5r4rxD+G6NRrbWphsieKlAFJmdSMVdfy+OXwY7/dkxCWb6+fK1X0Hkewvu8KhV5KHyEDi9/seCd"
            + "pB+CsPnP5XeTdE29pkE4RTKVFfTnr2h0QhN6V8VRutMAD+mu6W3BOCebpHFCbUEMMG4kz7JbX40xOhX6/M5TV/3Fu+Ga9RBn"
            + "SF8+yOvrGe+1D78b5po4r4lh4iM3shKlm20++4IbH2QYaK3mheG5+baxB9nwV/zE6W3jRyhIpSgcysB7k7p3zSok6U+5J0+V"
            + "3v30Bj+5p/1vg3BqnMV7pDY8wU3jhNgHO4xxxGjULrEEfSGioU4uNji6wxb/RzA9oHgJLeBGPa1+hKKKQtT8htoQ5uQo1dRr"
            + "UeWKdqUV3grwPLBSwbxpKY9vLBlHfkBOTdCx3C8SHwRQCQzTja8t71eiIFZQ59Jugk5A9NAYY0yXra458O8CDXsNLIozZPay"
            + "bhSLESrk1z/wy9Wy2GE4fB8nFSTLjENC40nMgOtZg17Qvohj6uYbxzByafxxLfSwmzKXXPxUbDOMu3raPjzmUN+R0Gd+FPHr"
            + "raBj6oHXh9CWol42ZsQ6nZb8BXNYBUnUBKzsmD/q3nUVbiES2T9q/XkqdruWb8pcTlgfCD5ozqfug3Vo1JCJyqT+2qbbGXrZ"
            + "chV21OBuofPIjMG3zfgiBlZJd0EE5Cig54jZuv6SrjG4H4E9kGIhbHY1DQO7eR3sjOWljtb0anSevVj9CULfuO7K86831+B8"
            + "j1EDCXa5fmuUhJdQ6YlBDiKfU5SKTG6SaF8+gGOneSkv+EgYO6aTN8ejOpjhGGSniCqc53mWmzishcdOMHReOASz";

    protected final Activity activity;
    private final String sn;
    /**
     * Sent verbatim as total_amount; nothing here formats or validates it.
     */
    private final String price;
    private final String notifyUrl;
    private final String subject;
    /**
     * 1 makes onPaid open the order list; any other value, not only 0, takes the recharge branch.
     */
    private final int type;

    public AliPayUtils(Activity activity, String sn, String price, String notifyUrl, String subject, int type) {
        this.activity = activity;
        this.sn = sn;
        this.price = price;
        this.notifyUrl = notifyUrl;
        this.subject = subject;
        this.type = type;
    }

    // 用本地签名的订单支付
    public void payV2() {
        String orderStr;
        try {
            orderStr = buildOrder();
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(activity, "订单签名失败", Toast.LENGTH_SHORT).show();
            return;
        }
        payV2S(orderStr);
    }

    // 用服务器签好的订单支付
    public void payV2S(final String orderStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The true argument asks the SDK to show its loading indicator while the call
                // blocks this worker thread.
                final Map<String, String> result = new PayTask(activity).payV2(orderStr, true);
                // Toasts and activity changes must run on the UI thread; a null result map becomes
                // a null status, which falls through to the failure toast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result == null ? null : result.get("resultStatus"));
                    }
                });
            }
        }).start();
    }

    /**
     * 9000 is success, 8000 means the outcome is still being confirmed and 6001 means the user
     * cancelled; every other code, and null, shows the failure toast.
     */
    private void onResult(String resultStatus) {
        if ("9000".equals(resultStatus)) {
            onPaid();
        } else if ("8000".equals(resultStatus)) {
            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
        } else if ("6001".equals(resultStatus)) {
            Toast.makeText(activity, "支付已取消", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    // As the callers' own balance-payment paths: an order opens the order list, a recharge closes the screen.
    protected void onPaid() {
        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
        // Protected, so a subclass can replace this success handling.
        if (type == 1) {
            activity.startActivity(new Intent(activity, O2oDingdan.class));
        } else {
            // Recharge only sets the static CheBiActivity.index to 1; both branches then finish
            // the current activity, after startActivity in the order case.
            CheBiActivity.index = 1;
        }
        activity.finish();
    }

    private String buildOrder() throws GeneralSecurityException, UnsupportedEncodingException {
        // A TreeMap iterates keys in ascending order, giving the sorted parameter order the signed
        // string needs; for example app_id comes before biz_content, and sign_type before
        // timestamp.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("app_id", APPID);
        JSONObject biz = new JSONObject();
        // biz_content is a JSON object holding a 30-minute timeout, the app-pay product code, the
        // amount, the subject and sn as out_trade_no.
        biz.put("timeout_express", "30m");
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        biz.put("total_amount", price);
        biz.put("subject", subject);
        biz.put("out_trade_no", sn);
        params.put("biz_content", biz.toJSONString());
        params.put("charset", "utf-8");
        params.put("format", "json");
        params.put("method", "alipay.trade.app.pay");
        params.put("notify_url", notifyUrl);
        params.put("sign_type", "RSA2");
        // Uses the device clock in its default time zone; Locale.CHINA only fixes the symbols used
        // in formatting.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        StringBuilder content = new StringBuilder();
        StringBuilder order = new StringBuilder();
        // Two strings are built from the same sorted pairs: content with raw values, which is what
        // gets signed, and order with each value URL-encoded, which is what PayTask receives.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
                order.append('&');
            }
            content.append(e.getKey()).append('=').append(e.getValue());
            order.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // RSA2_PRIVATE is decoded from base64 as a PKCS#8 key; a malformed string throws here and
        // is caught in payV2.
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(RSA2_PRIVATE, Base64.DEFAULT)));
        // SHA256WithRSA matches sign_type RSA2 above, and the signed bytes are the UTF-8 form of
        // the raw content string.
        Signature signature = Signature.getInstance("SHA256WithRSA");
        signature.initSign(key);
        signature.update(content.toString().getBytes("UTF-8"));
        // NO_WRAP keeps the base64 signature on one line, so no newline enters the sign parameter.
        String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        // sign is appended last and is itself URL-encoded, because base64 output can contain +, /
        // and =.
        return order.append("&sign=").append(URLEncoder.encode(sign, "UTF-8")).toString();
    }
}
