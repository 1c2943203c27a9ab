// Stand-in for the Twitter Kit: API services answered, without network, from the signed-in stand-in account (which has no followers).
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Services are retrofit-style interfaces: a @GET path, @Query parameters and a Callback last.
 * A call is answered as JSON from the session's account and read into the callback's type, on
 * the main thread.
 */
public class TwitterApiClient {

    private final TwitterSession session;
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return getService(AccountService.class);
    }

    protected <T> T getService(Class<T> service) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        // Each call that is not an Object method is answered here without network,
                        // unlike the kit's Retrofit client. The proxy returns null, so a service
                        // method must return void and take its Callback last.
                        call(method, args);
                        return null;
                    }
                }));
    }

    @SuppressWarnings("unchecked")
    private void call(Method method, Object[] args) {
        Map<String, Object> query = new HashMap<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Query && args[i] != null) {
                    query.put(((Query) annotation).value(), args[i]);
                }
            }
        }
        int last = args.length - 1;
        final Callback<Object> callback = (Callback<Object>) args[last];
        Type answerType = ((ParameterizedType) method.getGenericParameterTypes()[last]).getActualTypeArguments()[0];
        String path = method.getAnnotation(GET.class).value();

        String json = answer(path, query);
        final Object data = json == null ? null : gson.fromJson(json, answerType);
        // A path this client has no answer for fails through the callback, where the kit would
        // send the request to Twitter.
        final String failure = "The stand-in has no answer for " + path + " " + query;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    callback.failure(new TwitterException(failure));
                } else {
                    callback.success(new Result<Object>(data));
                }
            }
        });
    }

    /** The JSON the account gives for a path, or null when it has none. */
    private String answer(String path, Map<String, Object> query) {
        if (path.equals("/1.1/account/verify_credentials.json")) {
            return gson.toJson(accountUser());
        }
        if (path.equals("/1.1/followers/list.json") && isAccount(query)) {
            JsonObject page = new JsonObject();
            page.add("users", gson.toJsonTree(followers()));
            return page.toString();
        }
        return null;
    }

    private boolean isAccount(Map<String, Object> query) {
        return String.valueOf(session.getUserId()).equals(String.valueOf(query.get("user_id")))
                || session.getUserName().equals(query.get("screen_name"));
    }

    private List<User> followers() {
        return new ArrayList<>();
    }

    private User accountUser() {
        // The account's creation date is the moment of the call, and its description and image URL
        // are fixed, where the API gives the real account's values.
        String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
        return new User(String.valueOf(session.getUserId()), session.getUserName(), "Stand-in Twitter account", "",
                followers().size(), createdAt);
    }
}
