/*
 * Binds the legal-text activity's views and its back button for ButterKnife. bind looks up the
 * title, web view and loading bar by id, casts each to its field type and stores it on the target.
 * It then puts a debounced click listener on backButton that calls onBackClick. unbind clears the
 * three view fields.
 */
package com.veltarix.onelink.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltarix.onelink.R;
import com.veltarix.onelink.utils.OLHTextView;

public class JardenLegalTextWebViewActivity$$ViewBinder<T extends JardenLegalTextWebViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title, "field 'titleTextView'");
        target.titleTextView = (OLHTextView) finder.castView(view, R.id.title, "field 'titleTextView'");
        view = finder.findRequiredView(source, R.id.legalTextWebView, "field 'legalTextWebView'");
        target.legalTextWebView = (WebView) finder.castView(view, R.id.legalTextWebView, "field 'legalTextWebView'");
        view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
        target.loading = (ProgressBar) finder.castView(view, R.id.loading, "field 'loading'");
        // findRequiredView fails when an id is missing from the layout, and names the field or
        // method in its message.
        view = finder.findRequiredView(source, R.id.backButton, "method 'onBackClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onBackClick();
            }
        });
    }

    @Override public void unbind(T target) {
        target.titleTextView = null;
        target.legalTextWebView = null;
        target.loading = null;
    }
}
