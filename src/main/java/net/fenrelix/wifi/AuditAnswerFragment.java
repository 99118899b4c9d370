/*
 * Runs a two-choice quiz loop against the answer API. Once the view exists, it fetches a question,
 * fills in the title, both answer buttons and the progress counters, and wires each button to
 * submit that answer's id. The submit result opens a right-or-wrong dialog whose confirm button
 * fetches the next question, so the screen cycles through load, answer, result and load again.
 * mQuestion carries the loaded question from the fetch to the submit call.
 */
package net.fenrelix.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import net.fenrelix.wifi.app.AnswerApiClient;
import net.fenrelix.wifi.app.model.IDataBack;
import net.fenrelix.wifi.databinding.AuditFragmentAnswerBinding;
import net.fenrelix.wifi.dialog.MsgDialog;
import net.fenrelix.wifi.model.AnswerResult;
import net.fenrelix.wifi.model.Question;

public class AuditAnswerFragment extends BaseFragment {
    static final String TAG = "luckyanswer";

    AuditFragmentAnswerBinding mBinding;
    /**
     * Set only by a successful load, before the answer buttons get their listeners, so submit
     * never runs with it null.
     */
    Question mQuestion;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = AuditFragmentAnswerBinding.inflate(inflater);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits for onViewCreated because the success callback writes into mBinding's
        // views.
        loadQuestion();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void loadQuestion() {
        AnswerApiClient.getChargeApi().answerQuestion().enqueue(new IDataBack<Question>() {
            @Override
            public void onSuccess(Question result) {
                mQuestion = result;
                // The layout has exactly two answer buttons, so answer_list needs at least two
                // entries, and get(1) throws on a shorter list.
                mBinding.questionTitle.setText(result.question.title);
                mBinding.answer1.setText(result.question.answer_list.get(0).answer);
                mBinding.answer2.setText(result.question.answer_list.get(1).answer);
                // play_num counts the questions already played, so adding one gives the number
                // shown: a play_num of 0 shows question 1. game_level is shown unchanged as the
                // count of right answers.
                mBinding.questionIndex.setText(String.format("第 %s 题", result.play_num + 1));
                mBinding.questionRight.setText(String.format("答对 %s 次", result.game_level));
                // These listeners capture this load's result, so each reload replaces them and a
                // click always submits an id from the question currently shown.
                mBinding.answer1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit(result.question.answer_list.get(0).id);
                    }
                });

                mBinding.answer2.setOnClickListener(v -> {
                    submit(result.question.answer_list.get(1).id);
                });
            }

            @Override
            public void onFailure(Throwable err, int code, String msg) {
                // On failure the previous question and its listeners stay in place, and nothing
                // retries the fetch.
                ToastUtils.showShort("获取题目失败，请检查网络设置");
            }
        });
    }

    void submit(String answer_id) {
        Map<String, Object> map = new HashMap<>();
        // The body pairs the loaded question's id with the chosen answer id, and createBody turns
        // the map into the request body.
        map.put("question_id", mQuestion.question.id);
        map.put("answer_id", answer_id);
        AnswerApiClient.getChargeApi().answerSubmit(AnswerApiClient.createBody(map))
                .enqueue(new IDataBack<AnswerResult>() {
                    @Override
                    public void onSuccess(AnswerResult ret) {
                        // Any is_right above zero counts as correct, and zero or a negative value
                        // shows the wrong-answer dialog. Both dialogs offer only the confirm
                        // button, which dismisses the dialog and loads the next question.
                        if (ret.is_right > 0) {
                            MsgDialog dialog = MsgDialog.create(getChildFragmentManager())
                                    .setTitle("恭喜答对")
                                    .setMsg("很厉害哦，继续下一题吧")
                                    .showCancel(false)
                                    .showConfirm(true)
                                    .setConfirmText("下一题");
                            dialog.setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    loadQuestion();
                                }
                            }).show();
                        } else {
                            MsgDialog dialog = MsgDialog.create(getChildFragmentManager())
                                    .setTitle("答错了")
                                    .setMsg("很遗憾你打错了，试试下一题吧")
                                    .showCancel(false)
                                    .showConfirm(true)
                                    .setConfirmText("下一题");
                            dialog.setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    loadQuestion();
                                }
                            }).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable err, int code, String msg) {
                        ToastUtils.showShort("提交答案失败，请检查网络设置");
                    }
                });
    }
}
