/*
 * Every Context call on an instance goes to the wrapped base context, because it extends
 * ContextWrapper. Subclasses add only the callback that receives the report text.
 */
package com.xiaomi.metoknlp;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context that device discovery reports to: the library's caller wraps its own context in
 * one and hands it to n.a(Context).
 */
public abstract class a_2 extends ContextWrapper {
    public a_2(Context base) {
        super(base);
    }

    /** Receives the finished discovery report, as JSON text. */
    public abstract void a(String report);
}
