/*
 * End-to-end tests of the quiz against the local quiz server: login stores a token that later
 * calls send, the first question fills the page, right and wrong answers show their dialogs and
 * confirm loads the next question, and failures reach IDataBack.onFailure with their codes.
 */
package net.fenrelix.wifi;

import android.view.View;
import android.widget.TextView;

import net.fenrelix.wifi.app.AnswerApiClient;
import net.fenrelix.wifi.app.DataHelper;
import net.fenrelix.wifi.app.model.IDataBack;
import net.fenrelix.wifi.dialog.MsgDialog;
import net.fenrelix.wifi.model.AnswerResult;
import net.fenrelix.wifi.model.Question;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tg.net.TGData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class QuizTest {

    @Rule
    public AppRule app = new AppRule();

    private AuditAnswerFragment fragment;

    /** Launches the app and waits for the login's token and the first question. */
    private AuditAnswerFragment launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = activity.wifiFragment;
        // Both must hold: the login has stored a token and the answer fragment has its first
        // question.
        assertTrue(AppRule.waitFor(() -> !DataHelper.getToken().isEmpty() && fragment.mQuestion != null));
        return fragment;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Taps the answer that is right or wrong and returns the result dialog. */
    private MsgDialog answer(boolean right) {
        // Picks by the first answer's is_right: wanting right when the first is right taps
        // answer1, and wanting wrong taps answer2, so this assumes two answers of which one is
        // right.
        Question.AnswerItem first = fragment.mQuestion.question.answer_list.get(0);
        (first.is_right > 0 == right ? fragment.mBinding.answer1 : fragment.mBinding.answer2).performClick();
        // The result dialog goes to the fragment's child manager and appears asynchronously, hence
        // the wait.
        assertTrue(AppRule.waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("msg-dialog") != null));
        return (MsgDialog) fragment.getChildFragmentManager().findFragmentByTag("msg-dialog");
    }

    /** Confirms the dialog and waits for the next question. */
    private void next(MsgDialog dialog) {
        Question shown = fragment.mQuestion;
        dialog.requireView().findViewById(R.id.btn_confirm).performClick();
        // Compares references, so any newly parsed question counts, even one with the same
        // content.
        assertTrue(AppRule.waitFor(() -> fragment.mQuestion != shown));
    }

    @Test
    public void loginTokenIsStoredAndSentWithLaterCalls() throws Exception {
        launch();
        String token = DataHelper.getToken();
        // Answers one question right through the app, then asks the server directly with the saved
        // token and expects game_level 1 in the reply.
        next(answer(true));

        Request request = new Request.Builder()
                .url(System.getProperty(TGData.BASE_URL_PROPERTY) + "/api/v2/answer/question")
                .header("token", token)
                .post(RequestBody.create(new byte[0], null))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = new Gson().fromJson(response.body().string(), JsonObject.class);
            assertEquals(1, reply.getAsJsonObject("data").get("game_level").getAsInt());
        }
    }

    @Test
    public void questionShowsTitleAnswersIndexAndRightCount() {
        launch();
        // Expects the first question's title and its two answers, then index 1 and a right count
        // of 0.
        assertEquals("中国的首都是哪座城市？", text(fragment.mBinding.questionTitle));
        assertEquals("北京", text(fragment.mBinding.answer1));
        assertEquals("上海", text(fragment.mBinding.answer2));
        assertEquals("第 1 题", text(fragment.mBinding.questionIndex));
        assertEquals("答对 0 次", text(fragment.mBinding.questionRight));
    }

    @Test
    public void rightAndWrongAnswersGiveTheirDialogAndConfirmLoadsTheNext() {
        launch();
        MsgDialog right = answer(true);
        assertEquals("恭喜答对", text(right.requireView().findViewById(R.id.tv_title)));
        assertEquals("下一题", text(right.requireView().findViewById(R.id.btn_confirm)));
        next(right);
        assertEquals("一年有几个月？", text(fragment.mBinding.questionTitle));
        // After a right answer the index moves to 2 and the right count to 1; after the wrong one
        // the index moves to 3 while the count stays at 1.
        assertEquals("第 2 题", text(fragment.mBinding.questionIndex));
        assertEquals("答对 1 次", text(fragment.mBinding.questionRight));

        MsgDialog wrong = answer(false);
        assertEquals("答错了", text(wrong.requireView().findViewById(R.id.tv_title)));
        // The wrong-answer dialog hides cancel, so confirm is the only way on.
        assertEquals(View.GONE, wrong.requireView().findViewById(R.id.btn_cancel).getVisibility());
        next(wrong);
        assertEquals("第 3 题", text(fragment.mBinding.questionIndex));
        assertEquals("答对 1 次", text(fragment.mBinding.questionRight));
    }

    /** Records the one outcome of a call. */
    static class Outcome<T> extends IDataBack<T> {
        /**
         * code stays null until one callback runs, which is what the waits poll; onSuccess records
         * 200 as its code.
         */
        T data;
        Integer code;
        String msg;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            code = 200;
        }

        @Override
        public void onFailure(Throwable t, int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    @Test
    public void unreachableServerGivesTheFailureToastAndCode103() throws Exception {
        // Repoints the base URL at a port with nothing listening before launching, so the question
        // load fails and shows a toast.
        AppRule.pointAt(AppRule.closedPort());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppRule.waitFor(() -> ShadowToast.getLatestToast() != null));
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("获取题目失败，请检查网络设置", text(message));

        // A direct call to the same dead port must report failure code 103 through onFailure.
        Outcome<Question> outcome = new Outcome<>();
        AnswerApiClient.getChargeApi().answerQuestion().enqueue(outcome);
        assertTrue(AppRule.waitFor(() -> outcome.code != null));
        assertEquals(103, (int) outcome.code);
    }

    @Test
    public void apiCodeAndHttpErrorsReachOnFailure() {
        launch();
        Map<String, Object> body = new HashMap<>();
        body.put("question_id", "1");
        // An answer id the server does not know comes back as code 404 with its message.
        body.put("answer_id", "99");
        Outcome<AnswerResult> unknown = new Outcome<>();
        AnswerApiClient.getChargeApi().answerSubmit(AnswerApiClient.createBody(body)).enqueue(unknown);
        assertTrue(AppRule.waitFor(() -> unknown.code != null));
        assertEquals(404, (int) unknown.code);
        assertEquals("unknown answer 99", unknown.msg);

        Outcome<AnswerResult> malformed = new Outcome<>();
        AnswerApiClient.getChargeApi().answerSubmit(
                RequestBody.create("{", MediaType.get("application/json"))).enqueue(malformed);
        assertTrue(AppRule.waitFor(() -> malformed.code != null));
        assertEquals(400, (int) malformed.code);
    }
}
