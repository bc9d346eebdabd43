/*
 * Serializable snapshot of a bridge's id, name, model, IP address and user. Its identity is the IP
 * address alone: equals and hashCode ignore every other field.
 */
package com.torvalix.hue.scene;

import java.io.Serializable;

public class BridgeShadow implements Serializable {

    private String id;
    private String name;
    private String model;
    private String ip;
    private String user;

    public BridgeShadow(String id, String name, String model, String ip, String user) {
        this.id = id;
        this.name = name;
        this.model = model;
        this.ip = ip;
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getUser() {
        return user;
    }

    /**
     * True only when the stored model string equals this literal exactly; a null model gives
     * false.
     */
    public boolean isV1Model() {
        return "BSB001".equals(model);
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BridgeShadow that = (BridgeShadow) o;

        // Two shadows with different ids or users but the same IP are equal; two null IPs also
        // compare equal.
        return ip != null ? ip.equals(that.ip) : that.ip == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal shadows always hash alike.
        return ip != null ? ip.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "BridgeShadow{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", model='" + model + '\'' +
                ", ip='" + ip + '\'' +
                ", user='" + user + '\'' +
                '}';
    }
}
