/*
 * Static helpers that need no instance and share no state beyond a log tag. Image helpers work as
 * a pipeline: a bounds-only decode picks a sample size, the bitmap is then decoded at that size,
 * and a rotation read from EXIF or MediaStore is applied with bitmapRotate. Call helpers build
 * CALL or CALL_PRIVILEGED tel: intents, wrap them for the default slot when two SIMs are active,
 * then start them. Other helpers toggle mobile data by reflection, size Glide's memory and disk
 * caches once before first use, and adjust the window.
 */
package com.vallalor.common.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.signature.StringSignature;
import com.vallalor.common.R;
import com.vallalor.common.dialhandling.DialIntentExtra;
import com.vallalor.common.dualsim.SimUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UtilFunctions {
    
    private static final String TAG = "UtilFunctions";

    /**
     * Decodes only the bounds, so no pixel memory is allocated, and uses the larger of the two
     * integer ratios. For 4000x3000 with a 1000x1000 target, max(4,3)=4 gives 4; a ratio of 3
     * becomes 2, and 20 becomes 16. An undecodable file reports -1 dimensions, so the ratio is at
     * most 0 and 1 is returned. width and height must be nonzero because they are divisors.
     */
    public static int computeSampleSizeLargerAccFilePath(String path, int width, int height) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int PhotoWidth = options.outWidth;
        int PhotoHeight = options.outHeight;
        int initialSize = Math.max(PhotoWidth / width, PhotoHeight / height);
        if (initialSize > 1) {
            if (initialSize <= 8) {
                return prevPowerOf2(initialSize);
            } else {
                return initialSize / 8 * 8;
            }
        }

        return 1;

    }

    /**
     * Unlike the path variant, this takes the smaller ratio, so each decoded dimension stays at or
     * above the target. For 4000x3000 with 1000x1000 the ratio is min(4,3)=3, which rounds to 2.
     * Any exception is swallowed and ret is returned as it stands, normally 1.
     */
    public static int getSimpleSizeAccordingToUri(Uri inUri,ContentResolver inContentResolver,int width,int height) {

        int ret = 1;
        InputStream inputStream = null;
        try {
            inputStream = inContentResolver.openInputStream(inUri);
            if(inputStream != null) {
                BitmapFactory.Options mOption = new BitmapFactory.Options();
                mOption.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream,null,mOption);
                ret = Math.min(mOption.outWidth/width,mOption.outHeight/height);
                if(ret <= 1) {
                    inputStream.close();
                    return 1;
                }
                // Ratios up to 8 round down to a power of two, and larger ones round down to a
                // multiple of 8, so 13 gives 8 and 20 gives 16.
                if (ret <= 8) {
                    ret = prevPowerOf2(ret);
                } else {
                    ret = ret / 8 * 8;
                }
                inputStream.close();
            }
        }
        catch (Exception e) {
        }

        return ret;
    }

    /**
     * highestOneBit returns the largest power of two not above n, so 6 gives 4 and 8 gives 8.
     * Callers reach this only with ratios above 1.
     */
    public static int prevPowerOf2(int n) {
        if (n <= 0) throw new IllegalArgumentException();
        return Integer.highestOneBit(n);
    }

    /**
     * Decodes the whole image at the given inSampleSize, typically a value from the sample-size
     * helpers. Returns null when the stream can't be opened, is null, or can't be decoded.
     */
    public static Bitmap getBitmapAccUriAndSimpleSize(Uri inUri,int inSimpleSize,ContentResolver inContentResolver) {
        Bitmap ret = null;
        InputStream inputStream = null;
        try {
            inputStream = inContentResolver.openInputStream(inUri);
            if(inputStream != null) {
                BitmapFactory.Options mOption = new BitmapFactory.Options();
                mOption.inSampleSize = inSimpleSize;
                ret = BitmapFactory.decodeStream(inputStream,null,mOption);
                inputStream.close();
            }
        }
        catch (Exception e) {
            Log.w(TAG,"Unable to open content: " + inUri,e);
        }
        return  ret;
    }

    /**
     * Reads the MediaStore orientation column from the first row only. Returns 0 when the query
     * throws or returns null, or when the result has no columns or no rows.
     */
    public static int getRotateDegreeAccUri(Uri inUri,ContentResolver inContentResolver) {

        int ret = 0;

        final String[] ORIENTATION_PROJECTION = new String[]{
                MediaStore.Images.ImageColumns.ORIENTATION
        };

        Cursor cursor = null;
        try {
            cursor = inContentResolver.query(inUri,ORIENTATION_PROJECTION,null,null,null);
        }
        catch (Throwable e) {
            // a failing query counts as no rotation
            return 0;
        }

        if(cursor == null) {
            return 0;
        }
        if(cursor.getColumnCount() > 0 && cursor.moveToNext()) {
            ret = cursor.getInt(0);
        }
        cursor.close();

        return  ret;

    }

    /**
     * Passing the matrix to createBitmap sizes the result to the rotated bounds, so 90 or 270
     * degrees swaps width and height. filter=true smooths the resampled pixels.
     */
    public static Bitmap bitmapRotate(Bitmap oriBitmap,int degree) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        return Bitmap.createBitmap(oriBitmap,0,0,oriBitmap.getWidth(),oriBitmap.getHeight(),matrix,true);
    }

    /**
     * Maps only the three plain rotation tags to degrees. Mirrored or transverse orientations, a
     * missing tag and an unreadable file all give 0.
     */
    public static int getBitmapDegree(String path) {

        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return degree;

    }


    public static boolean getCoverStatus() {
        return PrivateApis.getCoverStatus();
    }

    public static void empStartActivty(Context mContext, Intent mainIntent) {
        // The cast sits outside the try, so a non-Activity context throws ClassCastException to
        // the caller rather than being logged.
        Activity mActivity2 = (Activity) mContext;
        try {
            mContext.startActivity(mainIntent);
            // overridePendingTransition must follow startActivity immediately, otherwise the zoom
            // animation does not apply to this launch.
            mActivity2.overridePendingTransition(R.anim.zoomin, R.anim.zoomkeep);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Activity not found");
            ex.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "hELLO" gives "Hello". The
     * input must be non-null and non-empty, or substring throws.
     */
    public static String capitalizeFirstLetter(String sentece) {
        return sentece.substring(0, 1).toUpperCase() + sentece.substring(1).toLowerCase();
    }

    public static boolean isAirplaneOn(Context context) {
        return SystemStatus.isAirplaneOn(context);
    }

    public static boolean getDataConnectionStatus(Context context) {
        return PrivateApis.getDataConnectionStatus(context);
    }

    /**
     * From Lollipop the telephony service's setDataEnabled is used, and before that the
     * connectivity service's setMobileDataEnabled. getDeclaredMethod searches only the runtime
     * class, not its superclasses. Any failure, including a missing method or a denied call,
     * returns false.
     */
    public static boolean setMobileDataEnabled(Context context, boolean enabled) {
        boolean ok = true;

        Object mDataConnectivityProxy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ? context.getSystemService(Context.TELEPHONY_SERVICE)
                : context.getSystemService(Context.CONNECTIVITY_SERVICE);

        String methodName = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? "setDataEnabled" : "setMobileDataEnabled";

        try {
            Method setMobileDataEnable = mDataConnectivityProxy.getClass().
                    getDeclaredMethod(methodName, boolean.class);
            setMobileDataEnable.setAccessible(true);
            setMobileDataEnable.invoke(mDataConnectivityProxy, enabled);
        } catch (Exception e) {
            android.util.Log.e(TAG, "[setMobileDataEnable] error,exception:" + e.toString());
            e.printStackTrace();
            ok = false;
        }

        return ok;
    }

    public static void toggleState(final Context context, final boolean open) {
        // Nothing happens in airplane mode or when data is already in the requested state.
        // Otherwise the switch runs off the UI thread and this method returns at once.
        if (isAirplaneOn(context) || getDataConnectionStatus(context) == open) {
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean ok = true;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                try {
                    setMobileDataEnabled(context, open);
                } catch (Exception exception) {
                    Log.e(TAG, exception.toString());
                    ok = false;
                }
                return ok;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                Log.d(TAG, "onPostExecute");
            }
        }.execute();
    }

    public static boolean phoneIsInUse() {
        return PrivateApis.phoneIsInUse();
    }

    public static void goToOngoingCall() {
        PrivateApis.goToOngoingCall();
    }

    public static boolean isRestricted(Context context) {
        return PrivateApis.isRestricted(context);
    }

    public static Intent generateDialIntent(String intentAction, String number) {
        // Uri.encode escapes characters such as '#' and ',' so they survive inside the tel: URI.
        number = SafePrivateApis.PhoneNumberUtilsExposed.convertPreDial(number);
        Uri muri = Uri.parse("tel:" + Uri.encode(number));
        Intent mintent = new Intent(intentAction);
        mintent.setData(muri);
        return mintent;
    }

    public static Intent generateDialIntent(String number, boolean privileged) {
        // The privileged flag selects the CALL_PRIVILEGED action string; otherwise ACTION_CALL is
        // used.
        return generateDialIntent(privileged ? "android.intent.action.CALL_PRIVILEGED" : Intent.ACTION_CALL, number);
    }

    public static Intent generateDialIntent(String number) {
        return generateDialIntent(number, true);
    }

    /**
     * Asks for CALL_PRIVILEGED only when that permission is granted, and falls back to ACTION_CALL
     * otherwise. With two active SIMs, the intent is wrapped for the default call slot.
     */
    public static Intent generateDialIntent(Context context, String number) {
        boolean privileged = isPermissionGranted(context, "android.permission.CALL_PRIVILEGED");
        Intent intent = generateDialIntent(number, privileged);
        if (SimUtils.isDoubleActiveSim(context)) {
            int defaultSlot = SimUtils.getDefaultCallSlotId(context);
            intent = SimUtils.generateDialIntent(context, defaultSlot, intent, null);
        }
        return intent;
    }

    /**
     * Exceptions from startActivity reach the caller, so true only means the call returned.
     */
    public static boolean createDialIntent(Context context, String number) {
        context.startActivity(generateDialIntent(context, number));
        return true;
    }

    /**
     * Each flag is OR-ed onto the intent. Any exception, including a null flag list, is caught and
     * yields false.
     */
    public static boolean createDialIntent(Context context, String number, List<Integer> flags) {
        boolean success = true;
        try {
            Intent intent = generateDialIntent(context, number);
            for (int flag : flags) {
                intent.addFlags(flag);
            }
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Only the CALL_PRIVILEGED action takes the permission-checked path, which may fall back to
     * ACTION_CALL; any other action is used as given, with the same dual-SIM wrapping. Flags are
     * added before extras. A null action or list throws inside the try and returns false.
     */
    public static boolean createDialIntent(Context context, String number, String action, List<Integer> flags, List<DialIntentExtra> intentExtras) {
        boolean success = true;
        try {
            Intent intent;
            if (action.equals("android.intent.action.CALL_PRIVILEGED")) {
                intent = generateDialIntent(context, number);
            } else {
                intent = generateDialIntent(action, number);
                if (SimUtils.isDoubleActiveSim(context)) {
                    int defaultSlot = SimUtils.getDefaultCallSlotId(context);
                    intent = SimUtils.generateDialIntent(context, defaultSlot, intent, null);
                }
            }
            for (int flag : flags) {
                intent.addFlags(flag);
            }
            for (int index = 0; index < intentExtras.size(); index++) {
                DialIntentExtra intentExtra = intentExtras.get(index);
                intent.putExtra(intentExtra.keyExtra, intentExtra.valueExtra);
            }
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
            success = false;
        }
        return success;
    }

    public static boolean isMobileDataEnabled(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? PrivateApis.isDataEnabled(context) : PrivateApis.isMobileDataEnabled(context);
    }

    /**
     * For example, "a/b/photo" yields "a/b".
     */
    public static String fixTheContactPhotoPath(String path) {
        // only paths ending in "/photo" are fixed, all others yield null
        String fixedPath = null;
        if (path != null && path.endsWith("/photo")) {
            int separatorIndex = path.lastIndexOf('/');
            fixedPath = path.substring(0, separatorIndex); // remove the '/photo' suffix
        }
        return fixedPath;
    }

    /**
     * Logs only the extras' keys, not their values.
     */
    public static void printDebugIntent(final String TAG, final Intent intent) {
        Log.d(TAG, "intent:" + intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Log.d(TAG, "intent keys:" + bundle.keySet().toString());
            }
        }
    }

    /**
     * Glide can be set up only once, so later calls change nothing. The divider turns the heap
     * limit into a memory cache size.
     */
    public static void setupGlide(final Context context, final int memoryCacheSizeDivider, final int diskCacheSizeMegaBytes) {
        if (!Glide.isSetup()){
            GlideBuilder builder = new GlideBuilder(context);
            setBuilder(context, builder, idealMemoryCacheSize(memoryCacheSizeDivider), diskCacheSizeMegaBytes);
            Glide.setup(builder);
        }
    }

    /**
     * Converts the heap limit to whole megabytes and divides it, so a 256 MB heap with a divider
     * of 8 gives 32 MB. The divider must not be zero.
     */
    public static int idealMemoryCacheSize(final int memoryCacheSizeDivider) {
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1048576L) ;
        return maxMemory/memoryCacheSizeDivider;
    }

    private static void setBuilder(final Context context, final GlideBuilder builder, final int memoryCacheMegaBytes, final int diskCacheMegaBytes) {
        builder.setMemoryCache(createMemoryCache(memoryCacheMegaBytes));
        builder.setDiskCache(createInternalDiskCacheFactory(context, diskCacheMegaBytes));
    }

    public static InternalCacheDiskCacheFactory createInternalDiskCacheFactory(final Context context, final int megaBytes) {
        final int cacheSizeInBytes = megaBytesToBytes(megaBytes);
        return new InternalCacheDiskCacheFactory(context, cacheSizeInBytes);
    }

    public static LruResourceCache createMemoryCache(final int megaBytes) {
        final int cacheSizeInBytes = megaBytesToBytes(megaBytes);
        Log.d(TAG, "createMemoryCache:" + megaBytes);
        return new LruResourceCache(cacheSizeInBytes);
    }

    /**
     * Stays within int range only for values below 2048.
     */
    private static int megaBytesToBytes(final int mb) {
        return mb * 1024 * 1024;
    }

    public static void goToSleep(final Context context) {
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // uptimeMillis serves as the event time for the sleep request.
        PrivateApis.PowerManagerExposed.goToSleep(pm, SystemClock.uptimeMillis());
    }

    /**
     * On success, each operation's result appears in batch order. Any exception gives null
     * instead, so callers must null-check.
     */
    public static ContentProviderResult[] executeOperations(ContentResolver cs, ArrayList<ContentProviderOperation> ops, String authority) {

        ContentProviderResult[] result = null;
        try {
            result = cs.applyBatch(authority, ops);
        } catch (Exception e) {
            Log.d(TAG, "executeOperations ERROR", e);
        }

        return result;
    }

    @Deprecated
    private static BitmapRequestBuilder<Uri, Bitmap> glidePhotoBuilder(final Context context,
                                                                       final String photoUri,
                                                                       final Integer photoWidth,
                                                                       final Integer photoHeight,
                                                                       final String cacheSignature){
        // centerCrop and dontAnimate apply to every request, while a size override needs both
        // dimensions. A string signature makes the cache treat a changed signature as a new entry
        // for the same URI.
        BitmapRequestBuilder<Uri, Bitmap> builder = Glide.with(context)
                .load(Uri.parse(photoUri))
                .asBitmap() //must do asBitmap
                .centerCrop()
                .dontAnimate();
        if (photoWidth != null && photoHeight != null){
            builder = builder.override(photoWidth, photoHeight);
        }
        if (cacheSignature != null) {
            builder = builder.signature(new StringSignature(cacheSignature));
        }
        Log.d(TAG, "glideContactPhotoBuilder url:" + photoUri);
        return builder;
    }

    /**
     * Opens the URI read-only through an asset file descriptor and decodes it at full size on the
     * calling thread. Returns false if no descriptor or stream is obtained or opening throws.
     * Otherwise it returns true after setting the decoded bitmap, which may be null.
     */
    public static boolean displayPhotoListItem(final Context context,
                                               final String photoUri,
                                               final ImageView imageView,
                                               final String cacheSignature) {
        Log.d(TAG, "displayContactPhoto url:" + photoUri);

        InputStream input = null;
        boolean success = false;
        try {
            ContentResolver cr = context.getContentResolver();
            AssetFileDescriptor afd = cr.openAssetFileDescriptor(Uri.parse(photoUri), "r");
            if (afd != null) {
                input = afd.createInputStream();
            }
            if (input == null) {
                return success;
            }
        } catch (IOException e) {
            Log.e(TAG, "displayPhotoListItem: " + e.toString());
            return success;
        }

        Bitmap bm = BitmapFactory.decodeStream(input);
        imageView.setImageBitmap(bm);
        success = true;
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    public static boolean displayPhotoListItem(final Context context, final Uri photoUri, final ImageView imageView, final String cacheSignature){
        return displayPhotoListItem(context, photoUri.toString(), imageView, cacheSignature);
    }
    public static boolean displayPhotoListItem(final Context context, final Uri photoUri, final ImageView imageView){
        return displayPhotoListItem(context, photoUri, imageView, null);
    }

    /**
     * A null id gives a null signature, so no signature is applied.
     */
    public static String photoIdCacheSignature(final Long photoId){
        return photoId == null ? null : String.valueOf(photoId);
    }

    public static int getDeviceDensity(Resources resources){
        return resources.getDisplayMetrics().densityDpi;
    }

    public static void hideStatusBar(final Activity activity){
        hideStatusBarAPI16(activity);
    }

    /**
     * SYSTEM_UI_FLAG_FULLSCREEN hides the status bar. getActionBar returns null when the theme has
     * no action bar, hence the check.
     */
    private static void hideStatusBarAPI16(final Activity activity){
        View decorView = activity.getWindow().getDecorView();
        // hide the status bar
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        // remove the action bar
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null)
            actionBar.hide();
    }

    /**
     * ContextCompat gives the same granted-or-denied answer on every API level.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
