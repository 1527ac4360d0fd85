/*
 * Releases a router by sending a PUT with an empty body to a path that embeds the router id, and
 * decodes the reply as a ReleaseRouterResult.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.ReleaseRouterResult;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

public class ReleaseRouterProtocol extends BaseHttpProtocol<ReleaseRouterResult> {
    private long routerId;

    public ReleaseRouterProtocol(long routerId) {
        this.routerId = routerId;
    }

    @Override
    public String getUrlString() {
        // For example, routerId 15 gives a path ending in router-detail/15/.
        return "http://203.0.113.10:8000/router/router-detail/" + routerId + "/";
    }

    @Override
    public String getParametersJsonString(){
        return "";
    }

    @Override
    public Class<ReleaseRouterResult> getClassOfT() {
        return ReleaseRouterResult.class;
    }

    @Override
    public String getMethodType(){
        return "PUT";
    }
}
