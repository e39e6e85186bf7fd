package com.valdatra.models;

/** One response filter condition: a question, its type, the condition and the chosen answer. */
public class ConditionCreation {

    public String question_id;
    public String question_type;
    public String condition_id;
    public String answer_id;

    public ConditionCreation(String question_id, String question_type, String condition_id, String answer_id) {
        this.question_id = question_id;
        this.question_type = question_type;
        this.condition_id = condition_id;
        this.answer_id = answer_id;
    }
}
