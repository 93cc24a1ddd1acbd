/*
 * Downloads a guideline document by id into a cache file on a background thread, opens it with
 * PdfRenderer, and hands the renderer and its file descriptor to the main thread, which renders
 * one page at a time into a bitmap shown in the page view. The renderer, descriptor, current
 * bitmap, page index and cache file are fields shared by load, showPage and onDestroy. The prev
 * and next buttons call showPage, which clamps the index, so navigation works only once loading
 * has set the renderer. Any failure in loading goes to fail, which shows an error and disables
 * navigation.
 */
package com.renvaren.attendance;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Guideline document viewer with page zoom and pan. */
public class GuidelineViewerActivity extends AppCompatActivity {

    /**
     * Main-thread handler; the loading thread posts through it so the renderer fields and views
     * are set from the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private ZoomImageView pageView;
    private TextView pager;
    private TextView error;
    private ProgressBar progress;
    private MaterialButton prev;
    private MaterialButton next;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private File cacheFile;
    /**
     * Zero-based index of the page on screen; prev and next compute their target from it.
     */
    private int pageIndex;
    /**
     * Bitmap currently on screen, kept so it can be recycled when replaced or when the activity is
     * destroyed.
     */
    private Bitmap pageBitmap;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_guideline_viewer);

        String id = getIntent().getStringExtra("guideline_id");
        String guidelineTitle = getIntent().getStringExtra("guideline_title");

        ((TextView) findViewById(R.id.guideTitle)).setText(
                guidelineTitle != null && !guidelineTitle.isEmpty() ? guidelineTitle : "Clinical guideline");

        pageView = findViewById(R.id.guidePage);
        pager = findViewById(R.id.guidePager);
        error = findViewById(R.id.guideError);
        progress = findViewById(R.id.guideProgress);
        prev = findViewById(R.id.guidePrev);
        next = findViewById(R.id.guideNext);

        findViewById(R.id.guideClose).setOnClickListener(v -> finish());
        // Targets past either end are clamped by showPage, so a click at the first or last page
        // just redraws that page.
        prev.setOnClickListener(v -> showPage(pageIndex - 1));
        next.setOnClickListener(v -> showPage(pageIndex + 1));

        pager.setText("Opening…");

        if (id == null || id.isEmpty()) {
            fail("That guideline is not available.");
            return;
        }
        load(id);
    }

    private void load(String guidelineId) {
        ApiClient api = new ApiClient(this);
        // The file name is fixed, so each load overwrites the same cache file, which onDestroy
        // deletes.
        cacheFile = new File(getCacheDir(), "guideline-view.pdf");

        // The download, the file open and the renderer construction all run off the main thread;
        // an exception from any of them reaches fail with its message, or a generic one when the
        // message is null. The executor is shut down once the load is queued, so its thread ends
        // with it.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        worker.execute(() -> {
            try {
                api.downloadGuideline(guidelineId, cacheFile);
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(
                        cacheFile, ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer pdf;
                try {
                    pdf = new PdfRenderer(pfd);
                } catch (Exception e) {
                    // A file that is not a PDF leaves no renderer to close the descriptor later.
                    pfd.close();
                    throw e;
                }

                main.post(() -> {
                    // Closed before loading finished: onDestroy has run, so nothing else will
                    // close these or show the page.
                    if (isDestroyed()) {
                        pdf.close();
                        try {
                            pfd.close();
                        } catch (Exception ignored) {
                        }
                        return;
                    }
                    descriptor = pfd;
                    renderer = pdf;
                    progress.setVisibility(View.GONE);
                    // Posting through pageView queues the first render behind the view's pending
                    // work, giving its width and height a chance to be set.
                    pageView.post(() -> showPage(0));
                });
            } catch (Exception e) {
                main.post(() -> fail(e.getMessage() == null
                        ? "Could not open this guideline."
                        : e.getMessage()));
            }
        });
        worker.shutdown();
    }

    private void showPage(int index) {
        // Before loading finishes, or after it fails, renderer is null and clicks do nothing.
        if (renderer == null || renderer.getPageCount() == 0) {
            return;
        }
        int total = renderer.getPageCount();
        // With 5 pages, index -1 becomes 0 and 7 becomes 4.
        index = Math.max(0, Math.min(index, total - 1));

        PdfRenderer.Page page = renderer.openPage(index);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Taking the larger of the view size and the screen size keeps the target usable when the
        // view still measures 0.
        int viewW = Math.max(pageView.getWidth(), dm.widthPixels);
        int viewH = Math.max(pageView.getHeight(), Math.round(dm.heightPixels * 0.7f));

        // Fit scale that keeps the aspect ratio; the max(1, …) guards a zero-sized page. For a
        // 612x792 page and a 1080x1680 target: min(1.765, 2.121) = 1.765.
        float baseScale = Math.min(
                (float) viewW / Math.max(1, page.getWidth()),
                (float) viewH / Math.max(1, page.getHeight()));

        // Fit the page to the view, then render at a higher resolution so zooming stays sharp.
        // Oversamples by the larger of screen density and 2.4; with density 2.75 the 612x792 page
        // becomes 1.765*2.75 ≈ 4.853, so the bitmap is 2970x3844.
        float renderScale = Math.max(baseScale * dm.density, baseScale * 2.4f);

        int targetW = Math.max(1, Math.round(page.getWidth() * renderScale));
        int targetH = Math.max(1, Math.round(page.getHeight() * renderScale));

        // Cap bitmap size to avoid OOM on very large pages.
        float maxDim = 4096f;
        // Shrinks both sides by the same factor when the longer one exceeds 4096, keeping the
        // aspect: 5000x3000 gives 0.8192 and 4096x2458.
        float capScale = maxDim / Math.max(targetW, targetH);
        if (capScale < 1f) {
            targetW = Math.max(1, Math.round(targetW * capScale));
            targetH = Math.max(1, Math.round(targetH * capScale));
        }

        Bitmap bitmap = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
        // Fills the bitmap with white first, so areas the page does not paint show white rather
        // than transparent.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so the page is closed before any later
        // openPage.
        page.close();

        // The previous page's bitmap is released only after the new one has been rendered.
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            pageBitmap.recycle();
        }
        pageBitmap = bitmap;
        pageIndex = index;

        pageView.setImageBitmap(bitmap);
        pager.setText("Page " + (index + 1) + " of " + renderer.getPageCount()
                + "  ·  pinch to zoom");
        prev.setEnabled(index > 0);
        next.setEnabled(index < renderer.getPageCount() - 1);
    }

    /**
     * Renderer stays null after a failed load, so showPage ignores any later clicks.
     */
    private void fail(String message) {
        progress.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
        error.setText(message);
        pager.setText("");
        prev.setEnabled(false);
        next.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // Detaches the bitmap from the view and closes the renderer before the descriptor it reads
        // from.
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            pageBitmap.recycle();
        }
        if (pageView != null) {
            pageView.setImageBitmap(null);
        }
        if (renderer != null) {
            renderer.close();
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (Exception ignored) {
            }
        }
        // The result of delete is not checked.
        if (cacheFile != null && cacheFile.exists()) {
            cacheFile.delete();
        }
        super.onDestroy();
    }
}
