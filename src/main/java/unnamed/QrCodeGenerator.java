/*
 * Renders a string as a black-on-white QR code bitmap with ZXing, using UTF-8, no margin and
 * error-correction level H. It returns null for empty input, on an encoding error, or when memory
 * runs out. In that last case the image loader's memory cache is cleared first.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {

    /**
     * shortSide is used as the width and longSide as the height of both the matrix and the bitmap.
     */
    public static Bitmap encode2(String data, int shortSide, int longSide) {
        Bitmap bitmap = null;
        try {
            if (StringUtils.isEmpty(data)) {
                return bitmap;
            }

            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 内容所使用字符集编码
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 二维码容错等级

            // 生成二维码矩阵信息
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(data, BarcodeFormat.QR_CODE, shortSide, longSide, hints);

            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[shortSide * longSide];
            // Pixels are stored row by row with stride shortSide, so (x, y) goes to index
            // y*shortSide+x. Example: width 200 puts (5, 2) at index 405.
            for (int y = 0; y < longSide; y++) {
                for (int x = 0; x < shortSide; x++) {
                    // 记录坐标x位置是否有像素点
                    if (matrix.get(x, y)) {
                        pixels[y * shortSide + x] = 0xff000000;
                    } else {
                        pixels[y * shortSide + x] = 0xffffffff;
                    }
                }
            }

            // 通过像素数组生成bitmap
            bitmap = Bitmap.createBitmap(shortSide, longSide, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, shortSide, 0, 0, shortSide, longSide);
            return bitmap;

        } catch (WriterException e) {
            LogUtils.logError(e);
        } catch (OutOfMemoryError error) {
            // Cached images are dropped after the failed allocation to free memory; the method
            // still returns null.
            ImageLoader.getInstance().clearMemoryCache();
            LogUtils.logError(error);
        }
        return bitmap;
    }

}
