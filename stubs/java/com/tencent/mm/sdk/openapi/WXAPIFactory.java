// Stand-in for the WeChat SDK's API factory. No WeChat is involved: a login request (SendAuth.Req) is answered at
// once by starting the app's .wxapi.WXEntryActivity with a successful SendAuth.Resp (a new code each time); a payment
// request (PayReq) by starting .wxapi.WXPayEntryActivity with a PayResp of errCode -2 (cancelled, unpaid).
// handleIntent rebuilds the response from the intent's extras and passes it to the handler.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each handle shares only the static code counter, so login codes count up across every handle
 * created in the process.
 */
public class WXAPIFactory {

    private static final String EXTRA_TYPE = "wx_stub_type";
    private static final String EXTRA_ERR_CODE = "wx_stub_err_code";
    private static final String EXTRA_CODE = "wx_stub_code";
    private static final AtomicInteger CODES = new AtomicInteger();

    /**
     * The appId is ignored in this stub, whereas the real SDK ties the handle to that app id.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static final class Api implements IWXAPI {

        private final Context mContext;

        Api(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        /**
         * This stub always answers true and registerApp always succeeds, whereas the real SDK
         * checks the installed WeChat app.
         */
        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent();
            if (req instanceof SendAuth.Req) {
                intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_TYPE, 1);
                intent.putExtra(EXTRA_ERR_CODE, 0);
                intent.putExtra(EXTRA_CODE, "wxcode-" + CODES.incrementAndGet());
            } else if (req instanceof PayReq) {
                intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_TYPE, 5);
                intent.putExtra(EXTRA_ERR_CODE, -2);
            } else {
                return false;
            }
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == 1) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
            } else if (type == 5) {
                resp = new PayResp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            handler.onResp(resp);
            return true;
        }
    }
}
