/*
 * Points router setting requests at index.php on the router IP from RouterUtils; handleErrorResult
 * forwards their errors to callers.
 */
package com.gc.gamemonitor.parent.protocol.http.base;

import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.RouterUtils;

public abstract class BaseRouterSettingProtocol<T> extends BaseHttpProtocol<T> {

    @Override
    public String getUrlString() {
        LogKit.v("RouterUtils.getRouterIp():" + RouterUtils.getRouterIp());
        return "http://" + RouterUtils.getRouterIp() + "/index.php";
    }
}
