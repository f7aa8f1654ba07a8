package com.jalrolor.app.patch;

import android.content.Context;

/**
 * 通过 native 库 PatchDroid 将补丁包应用到当前已安装的 apk 上，生成新的包。
 */
public class PatchClient {
    /**
     * The int result is passed back unchanged by applyPatchFromContext; its meaning is defined in
     * the native library.
     */
    public static native int applyPatch(String oldFile, String patchFile,
                                        String outputFile);

    /**
     *
     * @param context 上下文得到app的安装目录
     * @param patchFile 补丁包
     * @param outputFile 补丁包应用到目标app之后生成的新的包
     * @return native 方法 applyPatch 的返回值
     */
    public static int applyPatchFromContext(Context context, String patchFile,
                                        String outputFile) {
        // sourceDir is the installed base apk path, so callers supply only the patch and output
        // paths.
        String oldFile = context.getApplicationInfo().sourceDir;
        return applyPatch(oldFile, patchFile, outputFile);
    }

    static {
        // This runs once at class load, so the native method is bound before any call reaches it.
        System.loadLibrary("PatchDroid");
    }
}
