// Stand-in for the Bestpay payment task: no payment is made; the calling activity's onActivityResult receives, on
// the main thread, request code 1000 with RESULT_CANCELED and a "result" extra (unpaid).
package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class PaymentTask {

    private static final int REQUEST_CODE = 1000;

    private final Activity mActivity;

    public PaymentTask(Activity activity) {
        mActivity = activity;
    }

    public void pay(String orderStr) {
        final Intent data = new Intent().putExtra("result", "支付取消");
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
                        Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(mActivity, REQUEST_CODE, Activity.RESULT_CANCELED, data);
            } catch (ReflectiveOperationException e) {
                Log.w("PaymentTask", e);
            }
        });
    }
}
