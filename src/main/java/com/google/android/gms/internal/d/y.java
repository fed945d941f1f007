/*
 * Keeps an optional connection object in `b` and sends hits through it. `d()` fills `b` from
 * `a.a()`, `a(bi)` sends one hit through `b`, `b()` reports whether `b` is set, and `e()` passes
 * `a` to the stats helper and clears `b`. Every public method calls `r.b()` and `k()` before it
 * touches `b`. After a connect and after each successful send, `c()` calls `d.a()` and hands `c` a
 * value from `bd.A`. `c` is a `z`, whose `a()` calls `e()` while `b()` is true.
 */
package com.google.android.gms.internal.d;

import android.os.RemoteException;

import java.util.Collections;
import java.util.List;

public final class y extends s {
    final aa a;
    private final ax c;
    private final bz d;
    bj b;

    protected y(u analyticsServiceConnection) {
        super(analyticsServiceConnection);
        this.d = new bz(analyticsServiceConnection.c);
        this.a = new aa(this);
        this.c = new z(this, analyticsServiceConnection);
    }

    @Override
    protected final void a() {
    }

    /**
     * Returns false without sending when `b` is null, because this method never connects on its
     * own. The hit's `f` flag picks `av.h()` or `av.i()` for the third argument.
     */
    public final boolean a(bi hit) {
        com.google.android.gms.common.internal.o.a(hit);
        com.google.android.gms.analytics.r.b();
        k();
        bj service = this.b;
        if (service == null) {
            return false;
        }
        String hitParams = hit.f ? av.h() : av.i();
        List<ap> list = Collections.emptyList();
        try {
            service.a(hit.a, hit.d, hitParams, list);
            // Only a successful send reaches `c()`. On a `RemoteException` the method returns
            // false and `b` stays set.
            c();
            return true;
        } catch (RemoteException e) {
            b("Failed to send hits to AnalyticsService");
            return false;
        }
    }

    public final boolean b() {
        com.google.android.gms.analytics.r.b();
        k();
        return this.b != null;
    }

    final void c() {
        this.d.a();
        this.c.a(bd.A.a_4.longValue());
    }

    public final boolean d() {
        com.google.android.gms.analytics.r.b();
        k();
        if (this.b != null) {
            return true;
        }
        // `b` is assigned only from a non-null result, so a failed attempt leaves it null and a
        // later call can try again.
        bj service = this.a.a();
        if (service == null) {
            return false;
        }
        this.b = service;
        c();
        return true;
    }

    public final void e() {
        com.google.android.gms.analytics.r.b();
        k();
        try {
            com.google.android.gms.common.stats.a.a();
            com.google.android.gms.common.stats.a.a(f.a, this.a);
        } catch (IllegalStateException | IllegalArgumentException e) {
        }
        // `f.c().d()` runs only when `b` was set, so repeated `e()` calls reach it once.
        if (this.b != null) {
            this.b = null;
            f.c().d();
        }
    }
}
