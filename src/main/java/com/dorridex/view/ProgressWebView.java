/*
 * A WebView that carries its own thin horizontal ProgressBar as a child view and drives it from
 * the load progress reported to the WebChromeClient set in the constructor. onScrollChanged moves
 * the bar with the scroll so it stays at the visible top. A caller that sets another
 * WebChromeClient replaces this one, and the bar then stops updating.
 */
package com.dorridex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dorridex.hnfm.finance.R;

/**
 * 顶部带加载进度条的 WebView。
 */
public class ProgressWebView extends WebView {
    private ProgressBar progressBar;

    @SuppressWarnings("deprecation")
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Converts 3 dp to pixels with rounding: at density 2.0 this gives (int)(6 + 0.5) = 6, and
        // at 1.5 it gives (int)(4.5 + 0.5) = 5.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        // WebView's absolute-position params place the bar at x 0, y 0, full width.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        try {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.web_progress_bar_states));
        } catch (Exception e) {
        }
        progressBar.setMax(100);
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 加载完成后隐藏进度条
                if (newProgress >= 100) {
                    // At 100 the bar is hidden; a later load that reports less than 100 shows it
                    // again.
                    progressBar.setVisibility(GONE);
                } else {
                    if (progressBar.getVisibility() == GONE)
                        progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 进度条跟随滚动，始终停在顶部
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        // The scroll offsets become the bar's position in content coordinates, which keeps it at
        // the top left of what is visible.
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
