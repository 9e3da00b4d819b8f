/*
 * Displays one about page in a WebView, chosen by the integer "type" extra sent from
 * AboutActivity. Types 1, 2, 3 and 5 load a page from the configured server, whose base URL is
 * built from the HOST and HTTP_PORT preferences. Type 4 instead loads bundled HTML from a raw
 * resource. A custom WebViewClient sends tel and http(s) links the user follows to external apps
 * and loads any other scheme in place.
 */
package com.cms.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;

import java.io.IOException;
import java.io.InputStream;

public class AboutTextActivity extends BaseFragmentActivity {

    private WebView about_text_content_wv;
    private boolean isfrist = true;
    private ProgressBar loading_progressbar;
    private SharedPreferencesUtils sharedPrefsUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_text);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
        UIHeaderBarView header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
            }
        });
        about_text_content_wv = (WebView) findViewById(R.id.about_text_content_wv);
        WebSettings webSettings = about_text_content_wv.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        about_text_content_wv.setWebViewClient(new HelloWebViewClient());

        String host = sharedPrefsUtils.getParam("HOST", "") ;
        String port = sharedPrefsUtils.getParam("HTTP_PORT","80");
        String HTTP_BASE = "http://" + host + ":" + port;
        String content = "";
        String url = null;
        int type = getIntent().getIntExtra("type",0);
        if(type == 1){
            url = HTTP_BASE + "/Custom/PageCmsIos";
            header.setTitle("产品介绍");
        } else if(type == 2){
            header.setTitle("联系我们");
            url = HTTP_BASE + "/Custom/PageAboutUs";
        } else if(type == 3){
            header.setTitle("使用条款和隐私政策");
            url = HTTP_BASE + "/Custom/PageUseCMSIos";
        } else if(type == 4){
            header.setTitle("帮助与反馈");
            InputStream is = getResources().openRawResource(R.raw.help);
            content = loadContent(is);
        } else if(type == 5){
            header.setTitle("使用说明");
            url = HTTP_BASE + "/index.html";
        }

        // The raw help resource is passed as HTML text through loadData, with UTF-8 named in the
        // MIME type so non-ASCII text decodes correctly. Every other type goes through loadUrl.
        if(type == 4){
            about_text_content_wv.loadData(content,"text/html; charset=UTF-8", null);
        } else{
            about_text_content_wv.loadUrl(url);
        }
        initEvents();
    }




    private void initEvents() {

    }

    /**
     * Reads the whole stream in one read of available() bytes, decodes them as UTF-8 and closes
     * the stream in finally whether or not reading succeeded. When an exception occurs it is
     * printed and null is returned.
     */
    private String loadContent(InputStream is) {
        String content = null;
        try {
            int lenght = is.available();
            byte[] bytes = new byte[lenght];
            is.read(bytes);
            content = new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    private class HelloWebViewClient extends WebViewClient {

        /**
         * Returning true on every branch tells the WebView the app has handled the navigation.
         * URLs starting with "tel" or with http:/https: go to whichever app handles ACTION_VIEW,
         * so web links leave this screen, and only other schemes are loaded in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.startsWith("tel")){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                startActivity(intent);
            }else if(url.startsWith("http:") || url.startsWith("https:") ) {

                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

}
