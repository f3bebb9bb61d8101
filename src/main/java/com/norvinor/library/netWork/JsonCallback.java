/*
 * Turns a response body into T with fastjson. On failure it shows a toast chosen by the response's
 * b() code: -1 gives the network-unavailable message and any other value gives the
 * service-exception message.
 */
package com.norvinor.library.netWork;

import c.e.a.j.d_2;

import com.norvinor.StringRes;
import com.norvinor.library.ui.ToastUtils;
import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Json格式请求与返回
 * @noinspection unused
 */
public abstract class JsonCallback<T> extends c.e.a.d.a<T> {

    private Class<T> clazz;
    private Type explicitType;

    @Override
    public void b(d_2<T> response) {
        super.b(response);
        ToastUtils.showToast(response.b() == -1 ? StringRes.unavailable_network : StringRes.service_exception);
    }

    @Override
    public T g(Response response) {
        ResponseBody body = response.body();
        if (body == null) return null;

        T data = null;
        try {
            // explicitType wins over clazz. With neither set, the type argument of the direct
            // generic superclass is used, so new JsonCallback<List<User>>() {} parses as
            // List<User>.
            if (explicitType != null) {
                data = JSON.parseObject(body.string(), explicitType);
            } else if (clazz != null) {
                data = JSON.parseObject(body.string(), clazz);
            } else {
                // 未指定类型时，取子类声明的泛型参数
                Type genType = getClass().getGenericSuperclass();
                Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
                data = JSON.parseObject(body.string(), type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
