/*
 * Adapts Retrofit's callback to two simpler hooks: subclasses get the unwrapped data on success,
 * or a throwable with a code and message on failure. A reply counts as success only when it has a
 * body and its holder code is 200; a missing body, any other holder code and transport errors all
 * end in onFailure.
 */
package net.fenrelix.wifi.app.model;

import com.blankj.utilcode.util.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class IDataBack<T> implements Callback<JsonObjectHolder<T>> {

    @Override
    public void onResponse(Call<JsonObjectHolder<T>> call, Response<JsonObjectHolder<T>> response) {
        // Non-2xx responses carry no parsed body
        if (response.body() == null) {
            LogUtils.e("Api Err", "Http Code: " + response.code() + ", " + call.request().url());
            onFailure(new Exception(response.message()), response.code(), response.message());
            return;
        }
        // For example, HTTP 200 with holder code 500 still goes to onFailure, with code 500 and
        // the holder's message.
        if (response.body().getCode() == 200) {
            onSuccess(response.body().getData());
        } else {
            LogUtils.e("Api Err", "Http Code: " + response.code() + ", Api Code: " + response.body().getCode() + ", " + call.request().url());
            onFailure(new Exception(response.body().getMsg()), response.body().getCode(), response.body().getMsg());
        }
    }

    @Override
    public void onFailure(Call<JsonObjectHolder<T>> call, Throwable t) {
        LogUtils.e("Api Err", t.getMessage() + ", " + call.request().url());
        // A transport error has no response to read a code from, so the fixed code 103 is
        // reported.
        onFailure(t, 103, t.getMessage());
    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(Throwable t, int code, String msg);

}
