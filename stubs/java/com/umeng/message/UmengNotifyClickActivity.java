// Stand-in for the Umeng activity that receives vendor-channel push clicks; a plain Activity here, since no push
// arrives, onMessage is never called by the stand-in.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

public class UmengNotifyClickActivity extends Activity {

    public void onMessage(Intent intent) {
    }
}
