/*
 * Reads a short identifier text from a raw resource named "uid" inside another installed package.
 * getLauncherPackage tries three package names in a fixed order and returns the first non-null
 * result. loadRawFileFromPackage chains createPackageContext, getResourceId, openRawResource and
 * readStreamText, and returns null at the first step that yields nothing.
 */
package com.sytadex.go.dynamicscreen.egg.core;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从启动器包的raw/uid资源中读取标识信息.
 */
public final class LauncherResolver {

    /**
     * 依次从各启动器包中读取raw/uid资源的内容.
     * @param context 上下文
     * @return 读取到的内容，均未读取到时为null
     */
    public static String getLauncherPackage(Context context) {
        // A later package is consulted only when the earlier one is missing or lacks the resource.
        // An existing but empty resource yields "" rather than null, so it still ends the search.
        String launcherPackageName = loadRawFileFromPackage(context, "com.sytadex.go.launcherex.os");
        if (launcherPackageName == null) {
            launcherPackageName = loadRawFileFromPackage(context, "com.launcher");
            if (launcherPackageName == null) {
                launcherPackageName = loadRawFileFromPackage(context, "com.sytadex.go.launcherex");
                if (launcherPackageName == null) {
                    launcherPackageName = null;
                }
            }
        }
        return launcherPackageName;
    }

    /**
     * 读取指定资源包的“raw/uid”资源文件.
     * @param hostContext 宿主上下文
     * @param targetPackage 表示要读取的包名
     * @return 字符串结果，无法读取时为null
     */
    public static String loadRawFileFromPackage(Context hostContext, String targetPackage) {
        String fileContent = null;

        // 1. 读取目标包资源包上下文（contextPkg）
        Context packageContext = createPackageContext(hostContext, targetPackage);
        if (packageContext != null) {

            // 2. 基于上下文，获取目标资源包中的指定资源文件名ID（指定包名.raw.uid）
            int resourceId = getResourceId(packageContext, "uid", "raw", targetPackage);
            // getIdentifier returns 0 for an absent resource, so this check rejects both that case
            // and the -1 returned for bad arguments.
            if (resourceId > 0) {

                // 3. 从targetPackage资源包中读取文件raw/uid
                InputStream inputStream = packageContext.getResources().openRawResource(resourceId);
                if (inputStream != null) {

                    // 4. 读取流字符结果（如文件内容）
                    fileContent = readStreamText(inputStream);
                }
            }
        }

        return fileContent;
    }

    /**
     * 获取指定包中资源的ID.
     * @param context 表示提供的上下文
     * @param name 表示资源名称
     * @param defType 表示资源类型名（如raw）
     * @param defPackage 表示资源所在的包名
     * @return 资源ID，任一参数为null或空时返回-1
     */
    public static int getResourceId(Context context, String name, String defType, String defPackage) {
        // Returns -1 without touching resources if any argument is null or empty; otherwise
        // returns getIdentifier's result, which is 0 when nothing matches.
        return context != null && name != null && !"".equals(name) && defType != null && !"".equals(defType)
                && defPackage != null && !"".equals(defPackage) ? context.getResources().getIdentifier(name, defType, defPackage) : -1;
    }

    public static Context createPackageContext(Context ctx, String pkg) {
        Context newContext = null;

        if (ctx != null && pkg != null && !"".equals(pkg)) {
            try {
                // CONTEXT_INCLUDE_CODE together with CONTEXT_IGNORE_SECURITY lets the context be
                // created for a package signed differently from the host. A package that is not
                // installed is logged and yields null.
                newContext = ctx.createPackageContext(pkg, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return newContext;
    }

    /**
     * Makes a single read into a 64-byte buffer, so longer content is cut off; for example, a
     * 100-byte resource yields at most its first 64 bytes. The bytes are decoded with the platform
     * default charset and trimmed. No data or an IOException gives "", and the finally block
     * closes the stream in every case.
     */
    public static String readStreamText(InputStream inputStream) {
        String result = "";

        try {
            byte[] buffer = new byte[64];

            int byteCount = inputStream.read(buffer);
            if (byteCount > 0) {
                result = new String(buffer, 0, byteCount).trim();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
