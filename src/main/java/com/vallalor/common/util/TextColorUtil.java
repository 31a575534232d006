/*
 * Picks a text or icon color that contrasts with the part of a background ImageView's image lying
 * behind each given view. updateViewsColorBasedOnBackground waits for the background's layout and
 * then each view's layout, then starts a worker thread per view. The worker crops the bitmap
 * region under the view (getRelativePosition and relativeTo give a rect, which is scaled to bitmap
 * pixels). It averages the region's luminance over sampled pixels and compares it with two
 * resource colors. The chosen colors are posted back to the view's UI thread and applied
 * recursively through ViewGroups. Luminance uses the sRGB relative-luminance formula.
 */
package com.vallalor.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalor.common.R;

public class TextColorUtil {

    private TextColorUtil() {}

    /**
     * 根据指定view的背景图（backgroundPhoto）来更新对应的文字或者其他装饰的颜色。
     * 本方法监听backgroundPhoto和各个view的layout完成情况，layout完成后再异步计算
     * 并更新对应view的颜色。（注意：调用前需要先为backgroundPhoto设置图片！）
     */
    public static void updateViewsColorBasedOnBackground(final ImageView backgroundPhoto, final View[] views, final Context context) {
        // Each listener removes itself on its first callback, so the work runs once per call and
        // not on every later layout pass.
        backgroundPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                backgroundPhoto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                for (final View view : views) {
                    // Per-view listeners are only registered after the background has been laid
                    // out, so both sizes and positions are known when the worker runs.
                    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        public void onGlobalLayout() {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Bitmap copying and pixel sampling run off the UI thread. Only the
                            // final color change is posted back to the view.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    updateViewColorsBasedOnBackground(backgroundPhoto, view, context);
                                }
                            }).start();
                        }
                    });
                }
            }
        });
    }

    private static void updateViewColorsBasedOnBackground(final ImageView backgroundPhoto, final View view, final Context context) {
        // One-element arrays hold the chosen colors so the posted Runnable can read them.
        final int[] color1 = new int[1];
        final int[] shadowColor = new int[1];

        final int lightColor = ContextCompat.getColor(context, R.color.cm_text_2);
        final int darkColor = ContextCompat.getColor(context, R.color.cm_text_1);
        // A view with no size yet is skipped and keeps its current colors. The same holds when the
        // cropped region comes back null or empty.
        if (view.getWidth() < 1 || view.getHeight() < 1) return;
        Bitmap tmpBmp = getBackgroundOfView(backgroundPhoto, view);
        if (tmpBmp == null || tmpBmp.getWidth() < 1 || tmpBmp.getHeight() < 1) return;
        double luminance = averageLuminance(tmpBmp);
        final double[] luminanceDifference = getLuminanceDifference(luminance, lightColor, darkColor);
        final double lightColorLuminanceDifference = luminanceDifference[0];
        final double darkColorLuminanceDifference = luminanceDifference[1];
        // The color with the larger luminance gap from the background wins. Example: background
        // 0.9, light color 0.8 (gap 0.1), dark color 0.05 (gap 0.85) gives dark text with the
        // cm_backround shadow. A tie also picks dark.
        if (lightColorLuminanceDifference > darkColorLuminanceDifference) {
            color1[0] = lightColor;
            shadowColor[0] = darkColor;
        } else {
            color1[0] = darkColor;
            shadowColor[0] = context.getResources().getColor(R.color.cm_backround);
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                // The boolean repeats the comparison so setTextColorAndShadowColor can choose the
                // heavier shadow for light text.
                updateColorOnView(view, color1[0], shadowColor[0], lightColorLuminanceDifference > darkColorLuminanceDifference);
            }
        });
    }

    private static Bitmap getBackgroundOfView(ImageView backgroundPhoto, View view) {
        Bitmap original = drawableToBitmap(backgroundPhoto.getDrawable());

        // backgroundPhoto's drawable, and so the original bitmap, may be null.
        if (original == null || original.getWidth() < 1 || original.getHeight() < 1) return null;

        // We have to make the rect offset the same ratio as the bitmap, otherwise, the loaded bitmap
        // will be different from what we can see in the backgroundPhoto. (If backgroundPhoto's scale
        // type is fitXY or centerCrop).
        double wallpaperWidthRatio = (double) original.getWidth() / backgroundPhoto.getWidth();
        // Example: a 2160-pixel-wide bitmap shown in a 1080-wide view gives a ratio of 2.0, so a
        // view edge at x=100 maps to bitmap column 200.
        double wallpaperHeightRatio = (double) original.getHeight() / backgroundPhoto.getHeight();

        Rect rect = getRelativePosition(backgroundPhoto, view);

        rect.left = (int) (rect.left * wallpaperWidthRatio);
        rect.right = (int) (rect.right * wallpaperWidthRatio);
        rect.bottom = (int) (rect.bottom * wallpaperHeightRatio);
        rect.top = (int) (rect.top * wallpaperHeightRatio);

        // Scaling can shrink a thin rect to zero size. Returning null makes the caller skip the
        // view.
        if (rect.width() < 1 || rect.height() < 1) return null;

        // Right and bottom are clamped to the bitmap edges so the crop stays within the bitmap.
        if(rect.left + rect.width()> original.getWidth()) {
            rect.right = original.getWidth();
        }
        if(rect.top + rect.height()> original.getHeight()) {
            rect.bottom = original.getHeight();
        }
        if(rect.bottom > original.getHeight()) {
            return getBitmapPart(original, rect);
        } else {
            return getBitmapPart(original, rect);
        }

    }

    public static Bitmap drawableToBitmap(Drawable drawable) {

        // A null drawable yields null, which the caller treats as no background.
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // A drawable with no intrinsic size, such as a plain color, is rendered into a single
        // pixel. That pixel then stands for the whole background.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // 单个像素
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Draw a separate copy so the displayed drawable's bounds and state stay untouched.
        Drawable.ConstantState state = drawable.getConstantState();
        if (state != null) {
            drawable = state.newDrawable().mutate();
        }
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private static Rect getRelativePosition(ImageView photo, View view) {
        Rect parent = new Rect();
        // Both rects are visible areas in screen coordinates, so only the on-screen parts are
        // compared.
        photo.getGlobalVisibleRect(parent);
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Shifts rect in place into coordinates relative to the photo's top-left corner.
        relativeTo(parent, rect);
        return rect;
    }

    private static void updateColorOnView(View view, int color, int shadowColor, boolean isColorLight) {
        // TextView is tested first, so TextView subclasses get text and shadow colors rather than
        // a color filter.
        if (view instanceof TextView) {
            setTextColorAndShadowColor((TextView) view, color, shadowColor, isColorLight);
        } else if (view instanceof ImageView){
            ((ImageView) view).setColorFilter(color);
        } else if (view instanceof ViewGroup) {
            // Within a ViewGroup, only TextView and ImageView leaves and nested groups are
            // recolored. Other leaf children are passed over silently.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child instanceof ViewGroup) {
                    updateColorOnView(child, color, shadowColor, isColorLight);
                } else if (child instanceof TextView) {
                    setTextColorAndShadowColor((TextView) child, color, shadowColor, isColorLight);
                } else if (child instanceof ImageView) {
                    ((ImageView) child).setColorFilter(color);
                }
            }
        } else {
            // Only a top-level view of an unsupported type throws. Because this runs inside
            // view.post, the exception surfaces on the UI thread.
            throw new IllegalArgumentException("YOU HAVE PROVIDE UNSUPPORTED VIEW!!!");
        }
    }

    private static void setTextColorAndShadowColor(TextView textView, int color, int shadowColor, boolean isColorLight) {
        // Light text gets a larger shadow (radius 2, offset 1) than dark text (radius 0.5, offset
        // 0.5).
        if (isColorLight) {
            textView.setShadowLayer(2, 0, 1, shadowColor);
        } else {
            textView.setShadowLayer(0.5f, 0, 0.5f, shadowColor);
        }
        textView.setTextColor(color);
    }

    private static double[] getLuminanceDifference(double luminance, int lightColor, int darkColor) {
        // Absolute gaps, so it does not matter which side of the background each color lies on.
        double lightColorLuminanceDifference = Math.abs(luminance - luminance(lightColor));

        double darkColorLuminanceDifference = Math.abs(luminance - luminance(darkColor));
        return new double[]{lightColorLuminanceDifference, darkColorLuminanceDifference};
    }

    /**
     * Converts rect1 to coordinates relative to rect's top-left, then clamps it inside rect.
     * Example: parent (0,100,1080,2000) and child (50,150,300,200) give (50,50,300,100), which
     * needs no clamping.
     */
    protected static void relativeTo(Rect rect, Rect rect1) {
        rect1.left -= rect.left;
        rect1.right -= rect.left;
        rect1.top -= rect.top;
        rect1.bottom -= rect.top;

        // A left edge at or before the parent's left, or past its right, is reset to 1. A top at
        // or above the parent's top is reset to 1.
        if (rect1.left <= 0 || rect1.left >= rect.right) rect1.left = 1;
        if (rect1.top <= 0) rect1.top = 1;
        // Right and bottom are capped one pixel inside the parent's width and height.
        if (rect1.right >= rect.width()) rect1.right = rect.width() - 1;
        if (rect1.bottom >= rect.height()) rect1.bottom = rect.height() - 1;
    }

    private static Bitmap getBitmapPart(Bitmap bitmap, Rect rect) {
        // Creates a bitmap from the given region of the source. The region must lie within the
        // source.
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    private static double averageLuminance(Bitmap image) {
        long totalRed = 0, totalBlue = 0, totalGreen = 0, loopTimes = 0;
        // sample every 5th pixel in both directions
        int mod = 5;
        for (int i = 0; i < image.getHeight(); i += mod) {
            for (int j = 0; j < image.getWidth(); j += mod) {
                loopTimes++;
                int pixel = image.getPixel(j, i);
                totalBlue += Color.blue(pixel);
                totalGreen += Color.green(pixel);
                totalRed += Color.red(pixel);

            }
        }
        // Integer division truncates each channel average. loopTimes is at least 1 because callers
        // reject empty bitmaps.
        totalBlue /= loopTimes;
        totalGreen /= loopTimes;
        totalRed /= loopTimes;
		/* adding in the luminance factor */
        double lum = luminance((int) totalRed, (int) totalGreen, (int) totalBlue);
        //L(sRGB) = 0.2126 R + 0.7152 G + 0.0722 B
        image.recycle();
        return lum;
    }

    // Relative luminance of an sRGB color
    protected static double luminance(int red, int green, int blue) {
        double redLum;
        double blueLum;
        double greenLum;
        // Each channel below 0.03928 of full scale uses the linear segment, otherwise the 2.4
        // power curve. White (255,255,255) gives 1.0 and black gives 0.0. The sum is rounded
        // through float before being returned.
        if ((red / 255.0 ) < 0.03928 ) {
            redLum =red / 255.0 / 12.92;
        } else {
            redLum= Math.pow( (red / 255.0 + 0.055)/1.055,2.4);
        }
        if ((green / 255.0 ) < 0.03928 ) {
            greenLum = green / 255.0 / 12.92;
        } else {
            greenLum= Math.pow( (green / 255.0 + 0.055) / 1.055, 2.4);
        }
        if ((blue / 255.0 ) < 0.03928 ) {
            blueLum = blue / 255.0 / 12.92;
        } else {
            blueLum= Math.pow((blue / 255.0 + 0.055)/1.055,2.4);
        }
        return (float) (0.2126 * redLum + 0.7152 * greenLum + 0.0722 * blueLum);
    }

    private static double luminance(int color) {
        // Unpacks the packed color into red, green and blue. Alpha is ignored.
        return luminance(Color.red(color), Color.green(color), Color.blue(color));
    }
}
