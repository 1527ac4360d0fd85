/*
 * Holds the comment text echoed back after submitting advice.
 */
package com.gc.gamemonitor.parent.domain;

public class CommitCommentAdviceResult {

    public String comment;
}
