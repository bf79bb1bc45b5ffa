/*
 * Keeps one process-wide breadcrumb store behind the shared instance. addBreadcrumb hands each
 * breadcrumb to a job launched on the store's scope. getStore returns what the store's forServices
 * gives for the given services, so a breadcrumb added just before a read may not yet be visible
 * there.
 */
package com.appodeal.ads.analytics.breadcrumbs;

import com.appodeal.ads.modules.common.internal.service.Service;

import unnamed.CoroutineLaunchers;
import unnamed.ParamChecks;

public final class BreadcrumbTracker implements BreadcrumbProvider {

    public static final BreadcrumbTracker instance = new BreadcrumbTracker();

    public final BreadcrumbStore store = new BreadcrumbStore(0);

    public final void addBreadcrumb(Breadcrumb breadcrumb) {
        ParamChecks.checkParameter(breadcrumb, "breadcrumb");
        BreadcrumbStore store = this.store;
        // The breadcrumb is stored asynchronously on the store's coroutine scope
        CoroutineLaunchers.launch(store.scope, null, null, new AddBreadcrumbJob(store, breadcrumb, null), 3, null);
    }

    @Override
    public final BreadcrumbStore getStore(Service... service) {
        ParamChecks.checkParameter(service, "service");
        return this.store.forServices(service);
    }
}
