/*
 * Shows a URL in a WebView that is built in code for each view. The URL and whether to show the
 * back button come from arguments set by newInstance. The WebViewClient hands tel:, sms: and
 * mailto: links to other apps, shows and hides a loading bar, and cancels or proceeds on SSL
 * errors according to a flag; the WebChromeClient moves the bar's progress. A host Activity that
 * implements WebViewCallback can supply a JavaScript interface and receive titles, page-finished
 * and download events; without such a host, downloads open in the browser. The host can call
 * delegateOnBackPressed to step back through the WebView's history.
 */
package com.branezo.toolkit.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branezo.toolkit.R;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.databinding.WebviewFragmentBinding;
import com.branezo.toolkit.utils.ContextUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.vm.BaseFragment;
import com.branezo.toolkit.vm.NoViewModel;

public class WebViewFragment extends BaseFragment<NoViewModel, WebviewFragmentBinding> {

    public static final String PARA_URL = "url";

    public static final String PARA_USE_DEFAULT_BACK = "para_use_default_back";

    private static final String TAG = "WebViewFragment";

    private String mUrl;

    private boolean useDefaultBack;

    /**
     * While this is false, every SSL error cancels the request.
     */
    private boolean isAccessSSL = false;

    private WebView webView;

    private WebViewCallback webViewCallback;

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL taken by handleViewAction returns true so the WebView does not load it; any
            // other URL gets the default behaviour.
            if (handleViewAction(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        // The request-based overload runs the same handleViewAction check, so links behave the
        // same whichever overload the platform calls.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request == null || request.getUrl() == null) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            if (handleViewAction(request.getUrl().toString())) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hiding the bar here covers pages whose progress never reports 100.
            binding.pbLoad.setVisibility(View.GONE);
            if (webViewCallback != null) {
                webViewCallback.onPageFinished();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            binding.pbLoad.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // proceed lets the page load despite the certificate error; cancel stops that load.
            if (isAccessSSL) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a host Activity that implements the interface becomes the callback. It is picked up
        // in onAttach, before onViewCreated runs initWebView, so its JavaScript interface can be
        // added when the WebView is set up.
        if (context instanceof WebViewCallback) {
            this.webViewCallback = (WebViewCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
        // initUI has to run first, because it reads useDefaultBack from the arguments and
        // setupListeners uses that value.
        setupListeners();
    }

    @Override
    public void onDestroyView() {
        // The WebView is built here per view, so it goes with the view.
        binding.flWebroot.removeView(webView);
        // After this, webView still points at the destroyed WebView until the next onViewCreated
        // builds a new one, so getWebView and delegateOnBackPressed should not be called in
        // between.
        webView.destroy();
        super.onDestroyView();
    }

    private void setupListeners() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        binding.ivBack.setVisibility(useDefaultBack ? View.VISIBLE : View.INVISIBLE);
        binding.ivBack.setOnClickListener(view -> {
            if (ContextUtils.checkContext(getActivity())) {
                getActivity().onBackPressed();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        // The WebView is built from the application context through getFixedContext, so it holds
        // no reference to the Activity.
        this.webView = new WebView(getFixedContext(ToolKitApp.getApplication()));
        binding.flWebroot.addView(this.webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // getArguments is read without a null check, so the fragment must come from newInstance or
        // carry the same keys; a missing PARA_USE_DEFAULT_BACK reads as false.
        mUrl = getArguments().getString(PARA_URL);
        useDefaultBack = getArguments().getBoolean(PARA_USE_DEFAULT_BACK);
        // Clients and settings are applied before loadUrl so they already hold for the first page.
        initWebView();
        this.webView.loadUrl(mUrl);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        webView.setWebViewClient(this.webViewClient);
        webView.setDownloadListener(new WebViewDownloadListener());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden instead of updated; onPageStarted shows it again for
                // the next load.
                if (newProgress == 100) {
                    binding.pbLoad.setVisibility(View.GONE);
                } else {
                    binding.pbLoad.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (webViewCallback != null) {
                    webViewCallback.onReceivedTitle(title);
                }
                super.onReceivedTitle(view, title);
            }
        });

        WebSettings settings = this.webView.getSettings();

        // 将图片调整到适合WebView的大小
        settings.setUseWideViewPort(true);
        // 缩放至屏幕大小
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 保存表单数据
        settings.setSaveFormData(true);
        // 设置初始焦点
        settings.setNeedInitialFocus(true);
        // 支持js
        settings.setJavaScriptEnabled(true);
        // 不支持多窗口
        settings.setSupportMultipleWindows(false);

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        // 设置可以访问文件
        settings.setAllowFileAccess(true);
        // 不使用内置缩放控件
        settings.setBuiltInZoomControls(false);
        // 禁止JavaScript自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // 是否支持DomStorage
        settings.setDomStorageEnabled(true);
        // 设置允许地理定位
        settings.setGeolocationEnabled(true);

        // 禁止file协议跨域访问
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // 支持自动加载图片
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowContentAccess(true);

        // https页面不加载http的混合内容
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 支持缩放
        settings.setSupportZoom(true);
        // 显示缩放工具
        settings.setDisplayZoomControls(true);

        // 默认字体大小是16
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(16);
        // 最小字体大小
        settings.setMinimumFontSize(8);
        settings.setMinimumLogicalFontSize(8);
        // 设置文字大小比例
        settings.setTextZoom(100);

        // An interface is added only when a host callback exists and returns a non-null object,
        // under the name the host supplies.
        Object javascriptInterface = null;
        if (webViewCallback != null) {
            javascriptInterface = webViewCallback.getWebJavascriptInterface();
        }
        if (javascriptInterface != null) {
            webView.addJavascriptInterface(javascriptInterface, webViewCallback.getWebJavascriptInterfaceName());
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * 处理交互action，如拨号, 发送邮件，短信等
     *
     * @param url 请求url
     * @return 是否已经处理
     */
    public boolean handleViewAction(String url) {
        // Returns true for the three schemes even when no app can take them, so the WebView never
        // tries to load such a URL itself. For example, "tel:123" is sent out as an ACTION_VIEW
        // intent, and if nothing handles it the link simply does nothing.
        if (url == null) {
            return false;
        }
        // 电话，短信和邮箱操作
        if (url.startsWith("tel:") ||
                url.startsWith("sms:") ||
                url.startsWith("mailto:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException exp) {
                // 没有可处理的应用时忽略
            }
            return true;
        }
        return false;
    }

    /**
     * With a host callback, downloads go to its onDownloadStart, whose default also opens the
     * browser; without one, downloadByBrowser is called directly.
     */
    private class WebViewDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            LogUtils.d(TAG, "--- onDownloadStart --- url = " + url + ", userAgent = " + userAgent +
                    ", contentDisposition = " + contentDisposition + ", mimetype = " + mimetype + ", contentLength = " + contentLength);
            if (webViewCallback != null) {
                webViewCallback.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            } else {
                downloadByBrowser(url);
            }
        }
    }

    /**
     * 使用默认的浏览器下载
     *
     * @param url 下载的地址
     */
    public static void downloadByBrowser(String url) {
        // The intent is started from the application context, and a context that is not an
        // Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ToolKitApp.getApplication().startActivity(intent);
    }

    /**
     * @return true 处理成功 false 处理失败
     */
    public boolean delegateOnBackPressed() {
        // true tells the host the back press stepped back in WebView history; false means there
        // was no history, so the host should handle the press itself.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * 使用新的Configuration创建用于WebView的Context
     */
    private Context getFixedContext(Context context) {
        return context.createConfigurationContext(new Configuration());
    }

    /**
     * This overload shows the default back button.
     */
    public static WebViewFragment newInstance(String url) {
        return newInstance(url, true);
    }

    public static WebViewFragment newInstance(String url, boolean useDefaultBack) {
        Bundle bundle = new Bundle();
        bundle.putString(PARA_URL, url);
        bundle.putBoolean(PARA_USE_DEFAULT_BACK, useDefaultBack);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.webview_fragment;
    }

    /**
     * Every method has a default, so a host overrides only what it needs. By default, downloads
     * open in the browser, no JavaScript interface is added, and titles and page-finished events
     * are ignored.
     */
    public interface WebViewCallback {

        default void onDownloadStart(String url, String userAgent, String contentDisposition,
                          String mimetype, long contentLength) {
            downloadByBrowser(url);
        }

        default String getWebJavascriptInterfaceName() {
            return "";
        }

        default Object getWebJavascriptInterface() {
            return null;
        }

        default void onReceivedTitle(String title) {
        }

        default void onPageFinished() {
        }
    }
}
