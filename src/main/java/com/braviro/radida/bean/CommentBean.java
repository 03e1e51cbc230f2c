/*
 * Holds one patient comment's name, content, score and time as strings. Each starts empty, so the
 * comment adapter can put them on text views without null checks. The score stays a string and is
 * shown as stored after its label.
 */
package com.braviro.radida.bean;

public class CommentBean {

    private String commentName = "";
    private String commentContent = "";
    /**
     * Kept as text, so any value the server sends is displayed without being parsed or checked for
     * a range.
     */
    private String commentScore = "";
    private String commentTime = "";

    public String getCommentName() {
        return commentName;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(String commentScore) {
        this.commentScore = commentScore;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }
}
