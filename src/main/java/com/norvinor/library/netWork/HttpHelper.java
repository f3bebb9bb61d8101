/*
 * Builds requests on one lazily created OkHttpClient that every call shares, attaching a tag and
 * the app's version code under the name VersionCode. The client uses 15-second read, write and
 * connect timeouts. It runs a host-rewriting interceptor before a logging interceptor, so the log
 * shows the rewritten URL.
 */
package com.norvinor.library.netWork;

import android.content.Context;

import com.norvinor.library.AiwuApplication;
import com.norvinor.library.OperateManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHelper {

    private static OkHttpClient client;

    /**
     * 本机联调：系统属性，例如 -Dnorvinor.hosts=http://127.0.0.1:8765，把代码里写的这些主机指向该地址；
     * 未设置时照原地址请求。每次请求时读取。
     */
    public static final String HOSTS_PROPERTY = "norvinor.hosts";
    /**
     * Only requests whose host exactly equals one of these names are redirected; subdomains and
     * other hosts pass through unchanged.
     */
    private static final List<String> HOSTS = Arrays.asList("api.example", "service.cheat-stats.example", "web.example");

    public static <T> c.e.a.k.a<T> buildRequest(String url, Object tag) {
        return new c.e.a.k.a<T>(url).x(tag).d(getClient())
                .t("VersionCode", getVersionCode(AiwuApplication.getContext()));
    }

    public static <T> c.e.a.k.a<T> buildRequest(String url, Context context) {
        return new c.e.a.k.a<T>(url).x(context).d(getClient())
                .t("VersionCode", getVersionCode(context));
    }

    private static OkHttpClient getClient() {
        // The client, its timeouts and the logging level are fixed when the first request is
        // built, so a later change in the paused state does not change logging.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            //全局的读取超时时间
            builder.readTimeout(15L, TimeUnit.SECONDS);
            //全局的写入超时时间
            builder.writeTimeout(15L, TimeUnit.SECONDS);
            //全局的连接超时时间
            builder.connectTimeout(15L, TimeUnit.SECONDS);
            //日志拦截器，tag为OkGo
            c.e.a.i.a loggingInterceptor = new c.e.a.i.a("OkGo");
            //log打印级别，决定了log显示的详细程度
            loggingInterceptor.h(OperateManager.isPaused() ? c.e.a.i.a.a_2.BODY : c.e.a.i.a.a_2.NONE);
            //log颜色级别，决定了log在控制台显示的颜色
            loggingInterceptor.g(Level.INFO);
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // When the property is unset or is not a parsable http or https URL, parse
                    // yields null and the request goes out unchanged.
                    HttpUrl base = HttpUrl.parse(System.getProperty(HOSTS_PROPERTY, ""));
                    if (base != null && HOSTS.contains(request.url().host())) {
                        HttpUrl url = request.url().newBuilder()
                                .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                        request = request.newBuilder().url(url).build();
                    }
                    return chain.proceed(request);
                }
            });
            builder.addInterceptor(loggingInterceptor);

            client = builder.build();
        }

        return client;
    }

    public static int getVersionCode(Context context) {
        // Returns 0 if the package lookup throws.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
