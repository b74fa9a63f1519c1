/*
 * Turns a RoleInfo into the JSON object that the SDK's submitRoleData takes and passes it on with
 * the activity; a separate static slot holds the latest RoleInfo handed to setRoleInfo.
 */
package com.rallalia.base.bean;

import android.app.Activity;

import com.dcproxy.openapi.JyslSDK;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports the game role to the channel SDK. */
public class SubmitGameRoleInfoUtils {
    private static RoleInfo sRoleInfo;

    public static void submit(Activity activity, RoleInfo info) {
        // Several keys differ from the bean's names, for example playerId goes out as roleId; a
        // null field leaves its key out, because JSONObject.put with a null value removes the
        // mapping.
        JSONObject role = new JSONObject();
        try {
            role.put("serverId", info.getServerId());
            role.put("serverName", info.getServerName());
            role.put("roleId", info.getPlayerId());
            role.put("roleName", info.getPlayerName());
            role.put("roleLevel", info.getRoleLevel());
            role.put("serverTime", info.getCurServerTime());
            role.put("vipLevel", info.getVipLevel());
            role.put("roleCreateTime", info.getCreateRoleTime());
            role.put("dataType", info.getDataType());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        JyslSDK.getInstance().submitRoleData(activity, role);
    }

    /** Keeps the latest role. */
    public static void setRoleInfo(RoleInfo info) {
        sRoleInfo = info;
    }
}
