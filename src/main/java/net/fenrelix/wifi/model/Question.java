/*
 * Holds the answer API's question payload: one question with its answer choices, plus the current
 * game level and play count.
 */
package net.fenrelix.wifi.model;

import java.util.List;

public class Question {

    public QuestionItem question;

    public int game_level;

    public int play_num;

    public static class QuestionItem {
        public String id;
        public String title;
        public List<AnswerItem> answer_list;
    }

    public static class AnswerItem {
        public String id;
        public String answer;
        public int is_right;
    }

}
