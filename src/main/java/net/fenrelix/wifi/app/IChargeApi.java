/*
 * Declares the Retrofit endpoints the app calls, each a POST whose JSON reply is wrapped in
 * JsonObjectHolder; the HOST annotation lists separate base URLs for test, pre-release and release
 * builds.
 */
package net.fenrelix.wifi.app;

import com.tg.net.HOST;

import net.fenrelix.wifi.app.model.JsonObjectHolder;
import net.fenrelix.wifi.model.AnswerResult;
import net.fenrelix.wifi.model.Question;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

@HOST(
        testUrl = "https://qa-api.example",
        preUrl = "http://dev-api.example",
        releaseUrl = "https://api.example"
)
public interface IChargeApi {

    //--------------------------------------------账号操作----------------------------------------------

    /**
     * 登录
     */
    @POST("/api/v1/user/login")
    Call<JsonObjectHolder<User>> userLogin();

    @POST("/api/v2/answer/question")
    Call<JsonObjectHolder<Question>> answerQuestion();

    /**
     * The caller builds the whole request body, including its content type.
     */
    @POST("/api/v2/answer/submit")
    Call<JsonObjectHolder<AnswerResult>> answerSubmit(@Body RequestBody body);

}
