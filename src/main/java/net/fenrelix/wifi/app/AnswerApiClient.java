/*
 * Hands out the IChargeApi service from TGData and turns a map into a UTF-8 JSON body, e.g.
 * question_id=1 becomes {"question_id":"1"}.
 */
package net.fenrelix.wifi.app;

import com.google.gson.Gson;
import com.tg.net.TGData;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Hands out the API service built by the network library, and JSON request bodies.
 */
public class AnswerApiClient {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public static IChargeApi getChargeApi() {
        return TGData.create(IChargeApi.class);
    }

    public static RequestBody createBody(Map<String, Object> map) {
        return RequestBody.create(new Gson().toJson(map), JSON);
    }
}
