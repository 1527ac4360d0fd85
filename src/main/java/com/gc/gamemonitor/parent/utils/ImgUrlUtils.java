/*
 * Normalizes an image URL so that it points at port 8000, then passes it through
 * BaseHttpProtocol.withServerUrl. Relative paths get a fixed http host put in front. Absolute URLs
 * without ":8000" get the port inserted after the host. Null or empty input returns an empty
 * string before that final call.
 */
package com.gc.gamemonitor.parent.utils;

import android.text.TextUtils;

import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

public class ImgUrlUtils {

    /**
     * 相对路径前拼接服务器地址；完整url中没有端口8000时添加端口8000
     * @param oldUrl 原url
     * @return 返回ip端口和url拼接后的字符串
     */
    public static String getUrl(String oldUrl) {
        String url = "";
        if (TextUtils.isEmpty(oldUrl)) {
            return url;
        } else {
            url = oldUrl;
            if (!oldUrl.startsWith("http://") && !oldUrl.startsWith("https://")) {
                if (!oldUrl.startsWith("/")) {
                    oldUrl = "/" + oldUrl;
                }
                String domain = "http://203.0.113.10:8000";
                if (!domain.endsWith(":8000")) {
                    domain += ":8000";
                }
                url = domain + oldUrl;
            } else if (!oldUrl.contains(":8000")) {
                int index = oldUrl.indexOf("/", 8); //从第8个字符位置后开始寻找"/"所在的index
                if (index < 0) {
                    url = oldUrl + ":8000";
                } else {
                    url = oldUrl.substring(0, index) + ":8000" + oldUrl.substring(index, oldUrl.length());
                }
            }
        }
        return BaseHttpProtocol.withServerUrl(url);
    }


}
