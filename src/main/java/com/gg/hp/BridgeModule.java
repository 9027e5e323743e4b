/*
 * Base for bridge modules keyed by moduleName; the default handle answers with code 103 for any
 * message.
 */
package com.gg.hp;

import app.bridge.CallMessage;

public abstract class BridgeModule {

    public abstract String moduleName();

    public JsbResponse.ResponseBuilder handle(CallMessage message) {
        return new JsbResponse.ResponseBuilder(103); // 子模块无对应处理方法
    }

}
