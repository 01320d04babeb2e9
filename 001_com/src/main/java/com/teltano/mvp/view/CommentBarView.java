package com.teltano.mvp.view;

/**
 * The bar to write a comment in.
 */
public interface CommentBarView extends IView {
}
