/*
 * Static helpers for three jobs: adding a launcher shortcut for the app, copying text to the
 * clipboard, and showing or hiding the soft keyboard. createDesktopShortcut checks a stored
 * preference flag first, then asks the launcher's favorites content provider whether an entry
 * titled with the app name exists. Only then does it send an uninstall and then an install
 * broadcast and set the flag. The provider is located by scanning installed packages for a
 * provider guarded by the launcher read-settings permission. The keyboard helpers act only when
 * the input method service is returned.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;

import java.util.List;

public class DeviceUiHelper {

    /**
     * With force true, both existence checks are skipped and the shortcut is always re-sent. Any
     * exception from the lookup or the broadcasts is logged here, so on failure the preference
     * flag stays unset.
     */
    public static void createDesktopShortcut(Context context, boolean force) {
        try {
            // The cheap preference check comes first, so the scan of every installed package in
            // hasDesktopShortcut runs only while the flag is false.
            if (!force && (isShortcutCreated() || hasDesktopShortcut(context))) {
                return;
            }
            // The uninstall broadcast carries the same name and launch intent as the install
            // below, so a launcher that honours it drops the old icon before the new one arrives.
            removeDesktopShortcut(context);
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.app_icon);
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // "duplicate" false asks the launcher not to add a second icon with the same name.
            intent.putExtra("duplicate", false);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(com.belvilor.android.R.string.app_name));
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            context.sendBroadcast(intent);
            // The flag is set as soon as the broadcast is sent, without any confirmation from the
            // launcher. After that, every non-forced call returns early.
            markShortcutCreated();
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Null or empty text does nothing and shows no toast. Otherwise the trimmed text is stored and
     * the toast is shown even when the clipboard service is null. The application context is used,
     * so no Activity is needed.
     */
    public static void copyToClipboard(String text) {
        if (!StringUtils.isEmpty(text)) {
            ClipboardManager clipboard = (ClipboardManager) WaquApplication.getInstance()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setText(text.trim());
            }
            ToastUtils.showToast(WaquApplication.getInstance(), "已复制到剪贴板", Toast.LENGTH_SHORT);
        }
    }

    private static void removeDesktopShortcut(Context context) throws Exception {
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(com.belvilor.android.R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        context.sendBroadcast(intent);
    }

    /**
     * Returns true when the favorites table has at least one row whose title equals the app name.
     * The cursor is closed on both paths, and query exceptions propagate to
     * createDesktopShortcut's catch block.
     */
    private static boolean hasDesktopShortcut(Context context) throws Exception {
        String authority = findLauncherAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
        String url = "content://" + authority + "/favorites?notify=true";
        Cursor cursor = context.getContentResolver().query(Uri.parse(url), new String[]{"title"}, "title=?",
                new String[]{context.getString(com.belvilor.android.R.string.app_name)}, null);
        if (cursor != null && cursor.moveToNext()) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * Returns the first matching authority in the order getInstalledPackages lists packages. A
     * provider matches when perm is its read or write permission and its authority contains
     * "launcher". Returns null for an empty perm or when nothing matches.
     */
    private static String findLauncherAuthority(Context context, String perm) throws Exception {
        if (TextUtils.isEmpty(perm)) {
            return null;
        }
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (!ToastUtils.isEmpty(packs)) {
            for (PackageInfo pack : packs) {
                ProviderInfo[] providers = pack.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if ((perm.equals(provider.readPermission) || perm.equals(provider.writePermission))
                                && provider.authority.contains("launcher")) {
                            return provider.authority;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static boolean isShortcutCreated() {
        // Reads and writes share the key "create_shortcuts"; false until markShortcutCreated has
        // run once.
        return PrefUtils.getBoolean("create_shortcuts", false);
    }

    private static void markShortcutCreated() {
        PrefUtils.putBoolean("create_shortcuts", true);
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT makes this a non-forced request, so the system may choose not to show
            // the keyboard.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token comes from view, so view must be attached to a window for the hide
            // to reach it.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
