/*
 * Answer-submit reply; is_right mirrors the JSON key, 0 when absent.
 */
package net.fenrelix.wifi.model;

/**
 * Payload of answerSubmit. Its fields are public and have no accessors.
 */
public class AnswerResult {

    public int is_right;

}
