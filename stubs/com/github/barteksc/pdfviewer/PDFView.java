/*
 * Stand-in for the PDF view library (not served by a registry): shows the pages of a PDF one
 * under the other (or side by side, a page a screen, when they swipe horizontally), with a gap
 * between them. The pages are rendered with PdfBox in the background, at the width of the view,
 * and added as they come. fromUri(...) gives the Configurator the screens set up and load().
 * A file that needs a password it wasn't given (or was given a wrong one) is reported to the
 * error listener as "Password required or incorrect password.".
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.InputStream;

/**
 * Unlike the library's view, which draws the pages itself and can zoom them by pinching or double
 * tapping, this stub puts each page in an ImageView inside a plain scroll view and has no zoom at
 * all.
 */
public class PDFView extends FrameLayout {

    private LinearLayout pages;
    private int pageCount;
    private int currentPage = -1;
    private Configurator configurator;
    private AsyncTask<Void, Object, Throwable> renderTask;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    private void load(Configurator config) {
        if (renderTask != null) {
            renderTask.cancel(true);
        }
        configurator = config;
        pageCount = 0;
        currentPage = -1;
        removeAllViews();
        pages = new LinearLayout(getContext());
        pages.setOrientation(config.swipeHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        FrameLayout scroller = config.swipeHorizontal ? new HorizontalScrollView(getContext()) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                showPageAt(l + getWidth() / 2);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return configurator.enableSwipe && super.onTouchEvent(ev);
            }
        } : new ScrollView(getContext()) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                showPageAt(t + getHeight() / 2);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return configurator.enableSwipe && super.onTouchEvent(ev);
            }
        };
        scroller.addView(pages);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (config.scrollHandle != null) {
            config.scrollHandle.setupLayout(this, config.swipeHorizontal);
        }
        // Before layout the view's own width is 0, so the screen width is used instead, whereas
        // the library holds the load back until the view has a size.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Every page is rendered up front as one bitmap at the view's width, whereas the library
        // renders only the visible parts of pages, on demand, at the current zoom.
        renderTask = new RenderTask(config, width).execute();
    }

    /** Makes the page under the given scroll position (along the pages) the current one. */
    private void showPageAt(int position) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            int end = configurator.swipeHorizontal ? page.getRight() : page.getBottom();
            if (position < end || i == pages.getChildCount() - 1) {
                setCurrentPage(i);
                return;
            }
        }
    }

    private void setCurrentPage(int page) {
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        if (configurator.scrollHandle != null) {
            configurator.scrollHandle.setPageNum(page + 1);
        }
        if (configurator.onPageChangeListener != null) {
            configurator.onPageChangeListener.onPageChanged(page, pageCount);
        }
    }

    private void addPage(Bitmap bitmap) {
        ImageView page = new ImageView(getContext());
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setFilterBitmap(configurator.enableAntialiasing);
        drawable.setAntiAlias(configurator.enableAntialiasing);
        page.setImageDrawable(drawable);
        page.setAdjustViewBounds(true);
        int gap = (int) (configurator.spacing * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (pages.getChildCount() > 0) {
            if (configurator.swipeHorizontal) {
                params.leftMargin = gap;
            } else {
                params.topMargin = gap;
            }
        }
        pages.addView(page, params);
        int index = pages.getChildCount() - 1;
        if (index == Math.min(configurator.defaultPage, pageCount - 1)) {
            // Scrolls to the first page to show once it is laid out.
            page.post(() -> {
                View scroller = (View) pages.getParent();
                scroller.scrollTo(configurator.swipeHorizontal ? page.getLeft() : 0, configurator.swipeHorizontal ? 0 : page.getTop());
                setCurrentPage(index);
            });
        }
    }

    /** Opens the document and renders its pages one by one; the result is the error, if any. */
    private class RenderTask extends AsyncTask<Void, Object, Throwable> {
        private final Configurator config;
        private final int width;

        RenderTask(Configurator config, int width) {
            this.config = config;
            this.width = width;
        }

        @Override
        protected Throwable doInBackground(Void... voids) {
            PDFBoxResourceLoader.init(getContext().getApplicationContext());
            try (InputStream in = getContext().getContentResolver().openInputStream(config.uri);
                 PDDocument document = PDDocument.load(in, config.password == null ? "" : config.password)) {
                int count = document.getNumberOfPages();
                publishProgress(count);
                PDFRenderer renderer = new PDFRenderer(document);
                if (!config.annotationRendering) {
                    renderer.setAnnotationsFilter(annotation -> false);
                }
                for (int i = 0; i < count && !isCancelled(); i++) {
                    try {
                        PDPage page = document.getPage(i);
                        float pageWidth = page.getCropBox().getWidth();
                        publishProgress(renderer.renderImage(i, width / pageWidth, ImageType.RGB));
                    } catch (Exception e) {
                        publishProgress(i, e);
                    }
                }
                return null;
            } catch (InvalidPasswordException e) {
                // A missing or wrong password reaches the error listener as a plain Exception with
                // PdfBox's InvalidPasswordException as its cause, not as the Pdfium password
                // exception the library passes on.
                return new Exception("Password required or incorrect password.", e);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (values.length == 2) {
                if (config.onPageErrorListener != null) {
                    config.onPageErrorListener.onPageError((Integer) values[0], (Throwable) values[1]);
                }
            } else if (values[0] instanceof Integer) {
                pageCount = (Integer) values[0];
                if (config.onLoadCompleteListener != null) {
                    config.onLoadCompleteListener.loadComplete(pageCount);
                }
            } else {
                addPage((Bitmap) values[0]);
            }
        }

        @Override
        protected void onPostExecute(Throwable error) {
            if (error != null && config.onErrorListener != null) {
                config.onErrorListener.onError(error);
            }
        }
    }

    /** The settings of one load: made by fromUri, applied by load(). */
    public class Configurator {
        private final Uri uri;
        private int defaultPage = 0;
        private boolean annotationRendering = false;
        private boolean swipeHorizontal = false;
        private DefaultScrollHandle scrollHandle;
        private int spacing = 0;
        private boolean enableAntialiasing = true;
        private boolean enableSwipe = true;
        private String password;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageErrorListener onPageErrorListener;
        private OnErrorListener onErrorListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /** The gap between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator enableAntialiasing(boolean enableAntialiasing) {
            this.enableAntialiasing = enableAntialiasing;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
