/*
 * Adds the configured headers to every outgoing request, then reads the whole response body into a
 * string. It tries a JSON parse of that string only to log failures. It returns a copy of the
 * response whose body is rebuilt from the string. The header map is the only state, and it is read
 * again on every intercept call.
 */
package app.network;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 读取响应体并以其字符串重新构造响应<br/>
 * 如果有请求头需要添加请求头
 * */
public class HeaderInterceptor  implements Interceptor {
    /**
     * The field is public and mutable. Assigning a new map changes the headers of every later
     * request handled by this interceptor.
     */
    public Map<String,Object> headers = null;

    public HeaderInterceptor(Map<String,Object> headers){
        this.headers = headers;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public Response intercept(Chain chain) throws IOException {
//   在请求之前的拦截，只做header的修改
        Request request = chain.request();
        // Headers go on before proceed so the server receives them; a null map leaves the request
        // unchanged.
        request = HeaderHelper.addHeaders(request, headers).build();
        //添加完后继续执行请求
        Response originalResponse = chain.proceed(request);

        // The empty string is kept when there is no body, so the returned response always carries
        // a body, empty in that case.
        String responseBodyData = "";
        if(originalResponse != null){
            //读取返回的响应体
            ResponseBody responseBody = originalResponse.body();

            if(responseBody != null){
                // string() consumes the body, which can be read only once, so the response has to
                // be rebuilt from this string.
                responseBodyData = responseBody.string();
                try{
                    // 检查是否为JSON格式，失败时只打印异常
                    new JSONObject(responseBodyData);
                }catch (JSONException e){
                    // A body that is not JSON is only logged and is still passed on unchanged.
                    e.printStackTrace();
                }
            }
        }

        //重新构造ResponseBody
        Response.Builder builder = originalResponse.newBuilder();
        //设置body
        builder.body(ResponseBody.create(null,responseBodyData));

        // Status, headers and the other fields are copied by newBuilder, and only the body is
        // replaced. Passing null as the media type means the new body reports no content type of
        // its own.
        return builder.build();
    }
}
