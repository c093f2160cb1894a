package com.nearme.gamecenter.open.core;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

/**
 * Shows the web page in the extra "url" for the current account; back ends the login request.
 */
public class WebViewBarActivity extends LogOrRegBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		String token = getAccessToken() == null ? "" : getAccessToken().getToken();
		try {
			web.loadUrl(getIntent().getStringExtra("url") + "?token=" + URLEncoder.encode(token, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		callbackOk();
	}
}
