/*
 * Copies an OkHttp request into a new builder and appends extra headers from a map, converting
 * each value with toString; the caller builds the final request from the returned builder.
 */
package app.network;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.Map;
import java.util.Objects;

import okhttp3.Request;

public class HeaderHelper {
    /**
     * 新增http请求头
     * @param headers 新增的请求头
     * @param request request请求
     * @return 请求构造器，request 为 null 时返回 null
     * */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static Request.Builder addHeaders(Request request, Map<String,Object> headers){

        if(request == null){
            return null;
        }

        Request.Builder requestBuilder = request.newBuilder();

        // A null or empty map skips the loop, so the returned builder just restates the original
        // request.
        if(headers != null && headers.size() >0){
            // 遍历所有请求头的键,取出键和值
            for (String key : headers.keySet()){
                // 调用Builder的addHeader方法，把Key和Value值添加进去
                String values = Objects.requireNonNull(headers.get(key)).toString();
                // A null map value makes requireNonNull throw NullPointerException; addHeader
                // appends rather than replaces, so a name already on the request keeps both
                // values.
                requestBuilder.addHeader(key, values);
            }
        }

        requestBuilder.method(request.method(), request.body());
        return requestBuilder;

    }
}
