/*
 * A host and port pair that Gson fills from the master's reply and that ClusterInfo stores per
 * service.
 */
package com.belvinia.im.base;

public class RunningServer extends BaseObject {
    private String  host;
    private Integer port;

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof RunningServer)) {
            return false;
        }
        RunningServer other = (RunningServer) obj;
        // Because && binds tighter than ?:, equality needs both hosts and both ports to be
        // non-null and equal. For example, host "a" with port 80 compared with host "a" and a null
        // port gives false.
        return other.getHost() != null && this.getHost() != null && other.getHost().equals(this.getHost()) && other.getPort() != null
                && this.getPort() != null ? other.getPort().equals(this.getPort()) : false;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
