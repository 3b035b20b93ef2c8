/*
 * Shows a fixed FAQ web page in a WebView with JavaScript on, a wide viewport fitted to the
 * screen, and zoom allowed without the built-in zoom controls. The return button closes the
 * screen.
 */
package com.lanlelix.zcleaner;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class FaqActivity extends AppCompatActivity {
    final String faqUrl = "https://faq.example/faqs.html";
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_layout);

        //使用webview显示html代码
        mWebView = findViewById(R.id.webview);
        loadWebView(faqUrl,mWebView);

        ImageButton returnBtn = findViewById(R.id.returnBtn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadWebView(String url,WebView webView){
        //启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        //支持缩放
        settings.setSupportZoom(true);
        //设置是否使用内置的缩放机制
        settings.setBuiltInZoomControls(false);
        //使用宽视口
        settings.setUseWideViewPort(true);
        //单列布局
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //自适应屏幕
        settings.setLoadWithOverviewMode(true);

        // Returning false from both overloads keeps link taps inside this WebView instead of
        // handing them to another app. The String version covers older Android releases that never
        // call the request version.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }


        });

        //加载需要显示的网页
        webView.loadUrl(url);
    }


}
