/*
 * Adapts TemplateManager's config callbacks to the request's message flow. A loaded config is
 * stored on the holder before the success message is posted, so the MSG_ID_TMP_CONFIG_SUCCESSFUL
 * step can read it from there. A failure just posts MSG_ID_TMP_CONFIG_FAIL.
 */
package com.mibetix.base.core;

import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.manager.TemplateManager;

final class ConfigCallback implements TemplateManager.TemplateCallback {

    final RequestHandler handler;

    ConfigCallback(RequestHandler requestHandler) {
        this.handler = requestHandler;
    }

    @Override
    public final void onConfigLoaded(TemplateConfig templateConfig) {
        this.handler.holder.setAdTemplateConfig(templateConfig);
        this.handler.dispatchMsg(MsgEnum.MSG_ID_TMP_CONFIG_SUCCESSFUL);
    }

    @Override
    public final void onConfigFailed() {
        this.handler.dispatchMsg(MsgEnum.MSG_ID_TMP_CONFIG_FAIL);
    }

}
