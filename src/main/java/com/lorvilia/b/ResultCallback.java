/*
 * Single-method callback through which MediaLoader delivers a finished list.
 */
package com.lorvilia.b;

public interface ResultCallback<T> {

    void onResult(T result);

}
