/*
 * Holds a router network config reply: code, message and a nested Data object with addressing,
 * DNS, gateway, netmask, proto and PPPoE credentials. When data is absent, the nested object is
 * null.
 */
package com.gc.gamemonitor.parent.domain;

public class RouterNetworkConfigBean {

    public int code;
    public String message;

    public Data data;

    public class Data {
        public String ip;
        public String dns;
        public String gateway;
        public String netmask;
        /**
         * proto names the connection mode, such as static, DHCP or PPPoE.
         */
        public String proto;    //并不知道是啥 静态lan wan dhcp pppoe
        public String pppoe_user;
        public String pppoe_pass;

    }

}
