package com.velbedor.busiManager;

/** implemented by the game's Activity to receive the server's answers **/
public interface BusiClient {
	// 获取广告配置回调
	void busiGetAdConfig(String adConfig);
}
