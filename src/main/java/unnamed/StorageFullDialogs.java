/*
 * Warns about low storage with a dialog that offers a jump to system settings, and shows short
 * toasts through the application context. The low-storage test itself comes from ApkInstaller;
 * this class only decides whether and how to display.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.ui.BaseActivity;

public class StorageFullDialogs {

    /**
     * 检查可用空间，不足时弹Dialog警告
     */
    public static void showStorageFullTip(BaseActivity activity) {
        // Nothing is shown unless ApkInstaller reports storage as low.
        if (ApkInstaller.isStorageLow()) {
            showStorageFullDialog(activity);
        }
    }

    private static void showStorageFullDialog(Activity activity) {
        showSettingsDialog(activity,"没有足够的空间缓存视频了\n建议您清理手机空间!");
    }

    public static void showToast(String tip) {
        // Uses the application context, so a toast can be shown with no activity at hand.
        ToastUtils.showToast(WaquApplication.getInstance(), tip, Toast.LENGTH_SHORT);
    }


    public static void showSettingsDialog(final Activity activity, String tipText) {
        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.app_tip);
        builder.setMessage(tipText);
        builder.setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opening settings is wrapped so that a device with no settings screen to resolve
                // only logs the error instead of crashing on the click.
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        });
        builder.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Showing a dialog for a finishing activity can fail with a bad window token, so it is
        // skipped in that case.
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }
}
