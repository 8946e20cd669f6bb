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
    private static final String RSA2_PRIVATE = "YOUR_ALIPAY_RSA2_PRIVATE_KEY";

    protected final Activity activity;
    private final String sn;
    private final String price;
    private final String notifyUrl;
    private final String subject;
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
                final Map<String, String> result = new PayTask(activity).payV2(orderStr, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result == null ? null : result.get("resultStatus"));
                    }
                });
            }
        }).start();
    }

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
        if (type == 1) {
            activity.startActivity(new Intent(activity, O2oDingdan.class));
        } else {
            CheBiActivity.index = 1;
        }
        activity.finish();
    }

    private String buildOrder() throws GeneralSecurityException, UnsupportedEncodingException {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("app_id", APPID);
        JSONObject biz = new JSONObject();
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
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        StringBuilder content = new StringBuilder();
        StringBuilder order = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
                order.append('&');
            }
            content.append(e.getKey()).append('=').append(e.getValue());
            order.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(RSA2_PRIVATE, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA256WithRSA");
        signature.initSign(key);
        signature.update(content.toString().getBytes("UTF-8"));
        String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        return order.append("&sign=").append(URLEncoder.encode(sign, "UTF-8")).toString();
    }
}
