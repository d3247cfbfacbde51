/*
 * onCreate builds the WebView in code, loads the page and registers the receiver. onDestroy
 * unregisters the receiver and then destroys the WebView, so neither outlives the screen.
 */
package com.ixbenix.photoprinter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.Common.LogTemp;

/**
 * Pay screen: shows the shop page (ComVal.URL_WEBPAY) in a WebView and closes on the
 * ComVal.BROADCAST_WEB_PAY broadcast with result "finish". MainActivity starts it with the
 * "start_point" extra.
 */
public class WebPay extends Activity {
    private WebView m_webView;
    private String m_startPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is only logged here; a missing extra gives null.
        m_startPoint = getIntent().getStringExtra("start_point");
        LogTemp.info("WebPay start_point: " + m_startPoint);

        m_webView = new WebView(this);
        m_webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        m_webView.setWebViewClient(new WebViewClient());
        setContentView(m_webView);
        m_webView.loadUrl(ComVal.URL_WEBPAY);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ComVal.BROADCAST_WEB_PAY);
        // The receiver is registered for the screen's whole life and only removed in onDestroy.
        registerReceiver(m_webPay, filter);
    }

    private BroadcastReceiver m_webPay = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            // A broadcast without a result extra is ignored, as is any result other than "finish".
            if (result == null) {
                return;
            }
            if (result.equals("finish")) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Nulling the field means the receiver is unregistered at most once. The catch logs
            // the IllegalArgumentException that unregisterReceiver throws for a receiver that is
            // not registered.
            if (m_webPay != null) {
                unregisterReceiver(m_webPay);
                m_webPay = null;
            }
        } catch (Exception e) {
            LogTemp.error(e.toString());
        }

        // destroy frees the WebView's resources; the field is cleared so it is not used again.
        if (m_webView != null) {
            m_webView.destroy();
            m_webView = null;
        }
    }
}
