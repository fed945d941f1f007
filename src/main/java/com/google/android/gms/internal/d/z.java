/*
 * When `a()` runs and its `y` reports a set connection, it logs an inactivity message and calls
 * `y.e()`, which clears `y.b`.
 */
package com.google.android.gms.internal.d;

final class z extends ax {
    private final y a;

    z(y service, u analyticsServiceConnection) {
        super(analyticsServiceConnection);
        this.a = service;
    }

    @Override
    public final void a() {
        com.google.android.gms.analytics.r.b();
        if (this.a.b()) {
            this.a.b("Inactivity, disconnecting from device AnalyticsService");
            this.a.e();
        }
    }
}
