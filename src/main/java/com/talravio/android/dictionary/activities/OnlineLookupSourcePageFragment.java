package com.talravio.android.dictionary.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talravio.android.dictionary.R;

/**
 * One page of OnlineLookupScreen: the web page of one online source, from the "url" argument.
 */
public class OnlineLookupSourcePageFragment extends Fragment {

    public OnlineLookupSourcePageFragment() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.online_lookup_page, container, false);
        WebView webView = (WebView) view.findViewById(R.id.online_lookup_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay inside the page instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return view;
    }
}
