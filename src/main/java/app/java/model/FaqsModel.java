/*
 * One question and its answer, fixed at construction and only read afterwards.
 */
package app.java.model;

public class FaqsModel {

    private String question;
    private String answer;

    public FaqsModel(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
