/*
 * Gives the callback interface an implementation that does nothing for most of its eight methods.
 * b prints the stack trace of whatever the response's d() returns, and g parses nothing and
 * returns null.
 */
package com.norvinor.library.netWork;

import c.e.a.j.d_2;

import okhttp3.Response;

public class DefaultCallback<T> implements c.e.a.d.b_2<T> {
    @Override
    public void a(c.e.a.j.c_2 progress) {

    }

    @Override
    public void b(d_2<T> response) {
        response.d().printStackTrace();
    }

    @Override
    public void c(d_2<T> response) {

    }

    @Override
    public void d() {

    }

    @Override
    public void e(c.e.a.k.b.c_2<T, ? extends c.e.a.k.b.c_2> request) {

    }

    @Override
    public void f(c.e.a.j.c_2 progress) {

    }

    @Override
    public T g(Response response) {
        return null;
    }

    @Override
    public void h(d_2<T> response) {

    }
}
