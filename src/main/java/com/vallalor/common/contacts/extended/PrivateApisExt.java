/*
 * Exposes hidden or non-public platform members through constants and reflection. It holds string
 * constants for intent and call-log keys, sets a libphonenumber formatter into a
 * PhoneNumberFormattingTextWatcher, reads storage volumes through the inherited
 * PrivateApis.callMethod and callClass helpers, and resolves resource ids by name. setProperty and
 * getProperty both search the object's class and then each superclass for the first one that
 * declares the named field.
 */
package com.vallalor.common.contacts.extended;

import android.content.Context;
import android.os.storage.StorageManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;

import com.vallalor.common.util.Log;
import com.vallalor.common.util.PrivateApis;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.lang.reflect.Field;

public class PrivateApisExt extends PrivateApis {
    
    private static final String TAG = PrivateApisExt.class.getSimpleName();
    
    /**
     * String constants used as an intent extra key and value; they are given as literals here
     * rather than read from platform classes.
     */
    public static class IccCardConstantsExposed {
        public static final String INTENT_KEY_ICC_STATE = "ss";
        public static final String INTENT_VALUE_ICC_READY = "READY";
    }
    
    public static class TextUtilsExposed {
        /**
         * valueOf throws IllegalArgumentException when the enum has no END_SMALL constant, and
         * that would surface while TextUtilsExposed is being initialized on first access.
         */
        public static final TextUtils.TruncateAt TruncateAt_END_SMALL = 
                TextUtils.TruncateAt.valueOf("END_SMALL");
    }
    
    public static class CallLogExposed {
        public static class Calls {
            public static final String ALLOW_VOICEMAILS_PARAM_KEY = "allow_voicemails";
        }
    }
    
    public static class PhoneNumberFormattingTextWatcherExposed {
        /**
         * Builds an AsYouTypeFormatter for countryCode with libphonenumber and stores it in the
         * watcher's field named mFormatter via setProperty, which searches superclasses too.
         */
        public static void init(PhoneNumberFormattingTextWatcher holder, String countryCode) {
            AsYouTypeFormatter mFormatter = PhoneNumberUtil.getInstance()
                    .getAsYouTypeFormatter(countryCode);
            setProperty(holder, "mFormatter", mFormatter);
        }
    }
    
    // Sets the field on the first class in the hierarchy that declares it
    public static boolean setProperty(Object object, String fieldName, Object fieldValue) {
        Class<?> clazz = object.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(object, fieldValue);
                return true;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                String msg = "Error setting property:" + fieldName + " for:" + clazz;
                Log.d(TAG, msg, e);
                return false;
            }
        }
        return false;
    }

    // Reads the field from the first class in the hierarchy that declares it
    @SuppressWarnings("unchecked")
    public static <V> V getProperty(Object object, String fieldName) {
        Class<?> clazz = object.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return (V) field.get(object);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    public static class StorageManagerExposed {
        /**
         * Invokes StorageManager.getVolumeList through PrivateApis.callMethod and casts the result
         * to Object[]; its elements are what StorageVolumeExposed's methods expect.
         */
        public static Object[] getVolumeList(StorageManager storageManager) {
            return (Object[])callMethod(StorageManager.class, storageManager, "getVolumeList");
        }
    }
    
    public static class StorageVolumeExposed {
        /**
         * Looks the class up by name on every call; nothing is cached.
         */
        private static Class<?> getExposedClass() {
            return PrivateApis.callClass("android.os.storage.StorageVolume");
        }
        public static String getPath(Object storageVolume) {
            return (String)(PrivateApis.callMethod(getExposedClass(), storageVolume, "getPath"));
        }
        public static String getDescription(Object storageVolume, Context context) {
            return (String)(PrivateApis.callMethod(getExposedClass(), storageVolume, "getDescription", 
                    new Class[]{Context.class}, new Object[]{context}));
        }
    }

    /**
     * getIdentifier returns 0 when the package has no resource of that name and type, so callers
     * must check for 0 before using the id.
     */
    public static class RExposed {
        public static int getId_Styleable_VallalorCommon(Context context, String name, String packageName) {
            return context.getResources().getIdentifier(name, "styleable", packageName);
        }
        public static int getId_Drawable_VallalorCommon(Context context, String name, String packageName) {
            return context.getResources().getIdentifier(name, "drawable", packageName);
        }
        public static int getId_Id_VallalorCommon(Context context, String name, String packageName) {
            return context.getResources().getIdentifier(name, "id", packageName);
        }
        public static int getId_Style_VallalorCommon(Context context, String name, String packageName) {
            return context.getResources().getIdentifier(name, "style", packageName);
        }
        public static int getId_Layout_VallalorCommon(Context context, String name, String packageName) {
            return context.getResources().getIdentifier(name, "layout", packageName);
        }
        public static int getId_String_VallalorCommon(Context context, String name, String packageName) {
            return context.getResources().getIdentifier(name, "string", packageName);
        }
    }

}
