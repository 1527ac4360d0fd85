/*
 * Asks the router, through the router-settings base, for its network configuration with a
 * "getnetwork" action and a token, and decodes the reply as a RouterNetworkConfigBean.
 * checkJsonResult treats only one specific code as confirming that the WAN port is in internet
 * mode.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.RouterNetworkConfigBean;
import com.gc.gamemonitor.parent.protocol.http.base.BaseRouterSettingProtocol;
import com.google.gson.JsonObject;

/**
 * 查询路由器是否将WAN口设置为上网模式的协议
 */

public class RouterCheckNetworkSettingSuccessProtocol extends BaseRouterSettingProtocol<RouterNetworkConfigBean>{
    private String token;

    public RouterCheckNetworkSettingSuccessProtocol(String token) {
        this.token = token;
    }

    @Override
    public String getParametersJsonString() {
        JsonObject joRoot = new JsonObject();
        // The action and token are the only fields. This class has no isNeedAddToken override,
        // unlike RouterChangePwdProtocol, so the base default applies.
        joRoot.addProperty("action","getnetwork");
        joRoot.addProperty("token",token);
        String json = getGson().toJson(joRoot);
        return json;
    }

    @Override
    public Class<RouterNetworkConfigBean> getClassOfT() {
        return RouterNetworkConfigBean.class;
    }

    /**
     * The body is parsed into RouterNetworkConfigBean, and the method returns true only when code
     * equals 605. Any other code, a parse failure, or a null result from an empty body makes it
     * return false, with the exception's stack trace printed.
     */
    @Override
    public boolean checkJsonResult(String bodyString){
        boolean result = false;
        try {
            RouterNetworkConfigBean routerNetworkConfigBean =
                    getGson().fromJson(bodyString, RouterNetworkConfigBean.class);

            if(routerNetworkConfigBean.code == 605){
                result = true;
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return  result;
    }
}
