/*
 * Replacement for the drawing library's DrawingActivity, as this app starts it: it shows the page
 * image whose file the "path" extra names and lets the user draw freehand strokes over it in
 * black, red or blue, undo the last stroke and save. Saving draws the strokes onto the image at the
 * image's own resolution, writes it back to the same file and returns RESULT_OK with the "path".
 */
package com.divyanshu.draw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the image that the "path" extra names, scales the strokes drawn over it to fit the view,
 * and on Save maps them back to image pixels and overwrites that file. The library's activity
 * instead starts on a blank canvas and returns the drawing as a byte array in a "bitmap" extra,
 * with more colours and an adjustable stroke width. This stub has three colours and a fixed width,
 * and it finishes without a result when the image cannot be decoded.
 */
public class DrawingActivity extends AppCompatActivity {

    private DrawView drawView;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        Bitmap page = path == null ? null : BitmapFactory.decodeFile(path);
        if (page == null) {
            Toast.makeText(this, "No image to draw on", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        drawView = new DrawView(this, page);
        LinearLayout bar = new LinearLayout(this);
        addButton(bar, "Black", Color.BLACK, v -> drawView.color = Color.BLACK);
        addButton(bar, "Red", Color.RED, v -> drawView.color = Color.RED);
        addButton(bar, "Blue", Color.BLUE, v -> drawView.color = Color.BLUE);
        addButton(bar, "Undo", Color.DKGRAY, v -> drawView.undo());
        addButton(bar, "Save", Color.DKGRAY, v -> save());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(drawView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
    }

    private void addButton(LinearLayout bar, String text, int color, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(color);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    private void save() {
        Bitmap result = drawView.drawOnImage();
        String name = path.toLowerCase();
        try (OutputStream out = new FileOutputStream(path)) {
            result.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the drawing", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("path", path));
        finish();
    }

    /** The page fitted into the view, with the strokes drawn so far on top. */
    static class DrawView extends View {
        private final Bitmap image;
        private final Matrix imageToView = new Matrix();
        private final List<Path> paths = new ArrayList<>();
        private final List<Paint> paints = new ArrayList<>();
        private final float strokeWidth;
        int color = Color.BLACK;

        DrawView(Context context, Bitmap image) {
            super(context);
            this.image = image;
            strokeWidth = 4 * context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            imageToView.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(image, imageToView, new Paint(Paint.FILTER_BITMAP_FLAG));
            for (int i = 0; i < paths.size(); i++) {
                canvas.drawPath(paths.get(i), paints.get(i));
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                Path path = new Path();
                path.moveTo(x, y);
                paths.add(path);
                paints.add(paint);
            } else if (!paths.isEmpty()) {
                paths.get(paths.size() - 1).lineTo(x, y);
            }
            invalidate();
            return true;
        }

        void undo() {
            if (!paths.isEmpty()) {
                paths.remove(paths.size() - 1);
                paints.remove(paints.size() - 1);
                invalidate();
            }
        }

        /** A copy of the image with the strokes mapped from the view onto it. */
        Bitmap drawOnImage() {
            Bitmap out = image.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(out);
            Matrix viewToImage = new Matrix();
            imageToView.invert(viewToImage);
            canvas.concat(viewToImage);
            for (int i = 0; i < paths.size(); i++) {
                canvas.drawPath(paths.get(i), paints.get(i));
            }
            return out;
        }
    }
}
