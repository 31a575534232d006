/*
 * Stand-in for com.sdsmdg.harjot.vectormaster.VectorMasterView of the VectorMaster view library
 * (not served by Maven Central). A View that draws the vector drawable XML given as android:src,
 * keeps each <path> as a PathModel found by its android:name, and redraws on update() so changed
 * fill colours show.
 */
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.graphics.PathParser;
import android.util.AttributeSet;
import android.view.View;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the vector only from android:src and draws just each path's fill, scaled to fit and
 * centred. The library's view takes its vector from its own vector_src attribute, and it also
 * draws strokes, trimming, groups and clip paths. This stub skips those, so a path inside a group
 * is still drawn, but without the group's transforms.
 */
public class VectorMasterView extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final List<PathModel> pathModels = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float viewportWidth;
    private float viewportHeight;

    public VectorMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        int vectorResId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (vectorResId != 0) {
            loadVector(vectorResId);
        }
    }

    public PathModel getPathModelByName(String name) {
        for (PathModel pathModel : pathModels) {
            if (name.equals(pathModel.getName())) {
                return pathModel;
            }
        }
        return null;
    }

    public void update() {
        invalidate();
    }

    private void loadVector(int vectorResId) {
        XmlResourceParser parser = getResources().getXml(vectorResId);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("vector".equals(parser.getName())) {
                    viewportWidth = parser.getAttributeFloatValue(ANDROID_NS, "viewportWidth", 0f);
                    viewportHeight = parser.getAttributeFloatValue(ANDROID_NS, "viewportHeight", 0f);
                } else if ("path".equals(parser.getName())) {
                    String pathData = parser.getAttributeValue(ANDROID_NS, "pathData");
                    pathModels.add(new PathModel(
                            parser.getAttributeValue(ANDROID_NS, "name"),
                            PathParser.createPathFromPathData(pathData),
                            parser.getAttributeIntValue(ANDROID_NS, "fillColor", Color.TRANSPARENT)));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read vector " + getResources().getResourceName(vectorResId), e);
        } finally {
            parser.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(width / viewportWidth, height / viewportHeight);
        canvas.save();
        // Centred, keeping the vector's aspect ratio.
        canvas.translate(getPaddingLeft() + (width - viewportWidth * scale) / 2f,
                getPaddingTop() + (height - viewportHeight * scale) / 2f);
        canvas.scale(scale, scale);
        for (PathModel pathModel : pathModels) {
            paint.setColor(pathModel.getFillColor());
            canvas.drawPath(pathModel.getPath(), paint);
        }
        canvas.restore();
    }
}
