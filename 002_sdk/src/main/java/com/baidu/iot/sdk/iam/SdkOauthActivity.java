/*
 * Hosts an IAMWebView login and reports the result as a broadcast whose boolean extra
 * bind_new_device_succcess holds it. The credentials come from the client_id and client_secret
 * intent extras.
 */
package com.baidu.iot.sdk.iam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.iot.R;

public class SdkOauthActivity extends Activity{

    private boolean mIsLogined = false;

    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sdk_login_activity);
        IAMWebView webView = findViewById(R.id.webview);

        webView.setAkSk(getIntent().getStringExtra("client_id"),getIntent().getStringExtra("client_secret"));
        // Passing null as the waiting text still shows a progress dialog, just with no message.
        webView.login(new IAMWebView.LoginCallback() {
            @Override
            public void onFinish(boolean success) {
                Intent intent = new Intent("com.baidu.dueros.light.bind_new_device");
                intent.putExtra("bind_new_device_succcess",success);
                sendBroadcast(intent);
                // Set before finish so that onDestroy does not send a second broadcast with false.
                mIsLogined = true;
                finish();
            }
        },null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity is left before the callback runs, for example by pressing back, failure
        // is still reported.
        if(!mIsLogined){
            Intent intent = new Intent("com.baidu.dueros.light.bind_new_device");
            intent.putExtra("bind_new_device_succcess",false);
            sendBroadcast(intent);
        }
    }
}
