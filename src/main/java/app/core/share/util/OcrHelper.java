/*
 * Sends a local image file to the Baidu OCR SDK's general basic text recognition and hands the
 * outcome back as one string through ResultCallback. On success the callback gets the raw JSON
 * response, and on failure it gets the error message. Both arrive through the same onResult
 * method, so a caller can only tell them apart by the string's content.
 */
package app.core.share.util;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.File;

public class OcrHelper {
    public static void recognizeText(Context context, String imagePath, final ResultCallback callback) {
        // 创建 OCR 请求参数
        GeneralBasicParams params = new GeneralBasicParams();
        // Asks the service to detect the orientation of the text in the image.
        params.setDetectDirection(true);

        // 设置识别的图片路径
        File file = new File(imagePath);
        params.setImageFile(file);
        // 发送 OCR 请求
        // 调用 OCR 接口
        OCR.getInstance(context).recognizeGeneralBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                // 处理识别结果
                StringBuilder textBuilder = new StringBuilder();
                for (WordSimple word : result.getWordList()) {
                    textBuilder.append(word.getWords()).append("\n");
                }
                // Callers receive the whole JSON response string and must parse it themselves.
                callback.onResult(result.getJsonRes());

            }

            @Override
            public void onError(OCRError error) {
                // 处理错误
                callback.onResult(error.getMessage());
            }
        });
    }

    /**
     * Called once per request, with either the JSON result or the error message.
     */
    public interface ResultCallback {
        void onResult(String result);
    }
}
