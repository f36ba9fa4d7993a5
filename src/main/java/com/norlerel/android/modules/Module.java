package com.norlerel.android.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * A module run by ModulesService: it gets the service's worker handler once, then each intent
 * addressed to its id under "EXTRA_MODULE_ID".
 */
public interface Module {
    String getId();

    void init(Context ctx, Handler workHandler);

    void destroy();

    void process(Intent intent);
}
