package ru.garvezo.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Вспомогательный класс для получения информации о пакете
 */
public class Package {

    /**
     * Проверка, является ли пакет отладочным
     *
     * @param context контекст
     * @return true, если пакет отладочный
     */
    public static boolean isDebuggable(Context context) {
        if (context != null) {
            String packageName = context.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                return packageName.endsWith(".debug");
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Проверка наличия пакета в системе
     *
     * @param context     контекст
     * @param packageName пакет
     * @return true, если пакет найден
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                return info != null;
            } else
                return false;
        } catch (PackageManager.NameNotFoundException exc) {
            return false;
        }
    }

    /**
     * Получение кода версии пакета
     *
     * @param context контекст
     * @return код версии
     */
    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * Получение кода версии пакета пакета
     *
     * @param context     контекст
     * @param packageName имя пакета
     * @return код версии
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo pnfo = context.getPackageManager().
                    getPackageInfo(packageName, 0);
            return pnfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Получение номера версии пакета
     *
     * @param context контекст
     * @return номер версии
     */
    public static String getVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    /**
     * Получение номера версии пакета
     *
     * @param context     контекст
     * @param packageName имя пакета
     * @return номер версии
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            PackageInfo pnfo = context.getPackageManager().
                    getPackageInfo(packageName, 0);
            return pnfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Получение названия пакета
     *
     * @param context     контекст
     * @param packageName пакет
     * @param localeName  префикс локали, например, "ru"
     * @return название пакета
     */
    public static String getLabel(Context context, String packageName, String localeName) {
        PackageManager pm = context.getPackageManager();
        String applicationLabel;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Configuration conf = new Configuration();
                Locale locale = new Locale(localeName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    conf.setLocale(locale);
                else
                    conf.locale = locale;
                Resources resources = pm.getResourcesForApplication(packageName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    resources = context.createPackageContext(packageName, 0).createConfigurationContext(conf).getResources();
                else
                    resources.updateConfiguration(conf, context.getResources().getDisplayMetrics());
                applicationLabel = resources.getString(applicationInfo.labelRes);
            } else
                applicationLabel = "";
            return applicationLabel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Получение названия текущего пакета
     *
     * @param context контекст
     * @return название пакета
     */
    public static String getLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        String applicationLabel;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null)
                applicationLabel = String.valueOf(pm.getApplicationLabel(applicationInfo));
            else
                applicationLabel = "";
            return applicationLabel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Получение подписи пакета
     *
     * @param context     контекст
     * @param packageName имя пакета
     * @return подпись
     */
    public static Signature[] getSignatures(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Signature[] sign;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            sign = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            sign = null;
        }
        return sign;
    }

    /**
     * Получение подписи текущего пакета
     *
     * @param context контекст
     * @return подпись
     */
    public static Signature[] getSignatures(Context context) {
        return getSignatures(context, context.getPackageName());
    }

    /**
     * Получение версии SDK пакета
     *
     * @param context     контекст
     * @param packageName имя пакета
     * @return версия SDK пакета
     */
    public static int getTargetSdkVersion(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        int targetSdkVersion;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            targetSdkVersion = appInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            targetSdkVersion = 0;
        }
        return targetSdkVersion;
    }

    /**
     * Получение версии SDK текущего пакета
     *
     * @param context контекст
     * @return версия SDK текущего пакета
     */
    public static int getTargetSdkVersion(Context context) {
        return getTargetSdkVersion(context, context.getPackageName());
    }

    /**
     * Получение deviceID пакета
     *
     * @param context     контекст
     * @param packageName имя пакета
     * @return device ID
     */
    public static String getDeviceId(Context context, String packageName) {
        String devId;
        TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tmgr != null) {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, packageName) == PackageManager.PERMISSION_GRANTED)
                devId = tmgr.getDeviceId();
            else
                devId = null;
        } else
            devId = null;
        return devId;
    }

    /**
     * Получение deviceID текущего пакета
     *
     * @param context контекст
     * @return device ID
     */
    public static String getDeviceId(Context context) {
        return getDeviceId(context, context.getPackageName());
    }
}
