/*
 * Holds the method, path, query and header map that VisualApiClient.buildCanonicalRequest joins
 * for signing. Fields start as empty strings and an empty HashMap, so reading them before they are
 * set yields empty text.
 */
package app.feature.cartoon.volcengine;

import java.util.HashMap;
import java.util.Map;

/**
 * 标准化请求的组成部分
 */
public class CanonicalRequest {
    private String method = "";
    private String path = "";
    private String query = "";
    private Map<String, String> headers = new HashMap<>();

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The map itself is stored, not copied. Later changes to it, or to the map returned by
     * getHeaders, show up in the next canonical request.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
