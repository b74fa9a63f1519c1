/*
 * Methods that the page's JavaScript calls through X5WebView.JsBridge, which forwards each one
 * unchanged; every argument arrives as a string, and the calls come in on a WebView background
 * thread, not the main thread.
 */
package com.rallalia.base.listener;

/** The calls that the game page makes into the app. */
public interface IMainActivity {
    void loginGame();

    void jsCallCharge(String serverId, String serverName, String roleId, String roleName, String itemId,
                      String itemName, String money, String itemDesc, String roleLevel, String roleVip);

    void jsSubmitRoleData(String serverId, String serverName, String playerId, String playerName,
                          String roleLevel, String curServerTime, String vipLevel, String createRoleTime, String dataType);

    void onClickEgretInput(String text);
}
