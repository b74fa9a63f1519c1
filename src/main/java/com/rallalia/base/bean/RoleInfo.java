/*
 * Holds one game role's details as plain strings that match the parameters of
 * IMainActivity.jsSubmitRoleData. SubmitGameRoleInfoUtils.submit reads every getter and copies the
 * values into a JSON object for the SDK. Nothing here parses or checks a value, so any text, or
 * null, passes through unchanged.
 */
package com.rallalia.base.bean;

/** 角色信息 */
public class RoleInfo {
    private String serverId;
    private String serverName;
    /**
     * Sent to the SDK under the key roleId, not playerId.
     */
    private String playerId;
    /**
     * Sent under the key roleName.
     */
    private String playerName;
    private String roleLevel;
    /**
     * Sent under the key serverTime; its format is whatever the caller supplied.
     */
    private String curServerTime;
    private String vipLevel;
    private String dataType;
    /**
     * Sent under the key roleCreateTime.
     */
    private String createRoleTime;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCurServerTime() {
        return curServerTime;
    }

    public void setCurServerTime(String curServerTime) {
        this.curServerTime = curServerTime;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getCreateRoleTime() {
        return createRoleTime;
    }

    public void setCreateRoleTime(String createRoleTime) {
        this.createRoleTime = createRoleTime;
    }
}
