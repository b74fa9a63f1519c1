/*
 * Stand-in for the channel SDK's payment request (com.dcproxy): the real SDK is not served, and
 * billing is not rebuilt. See README, "Stand-ins".
 */
package com.dcproxy.framework.bean;

/**
 * Carries one payment request's fields, each set by its own setter; only cpBill, productDesc and
 * price can be read back, and the stub pay echoes cpBill.
 */
public class DcPayParam {
    private String cpBill;
    private String productId;
    private String productName;
    private String productDesc;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private float price;
    private String extension;

    public String getCpBill() {
        return cpBill;
    }

    public void setCpBill(String cpBill) {
        this.cpBill = cpBill;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
