package com.app.spacebarlk.sidadiya.activity;

import com.app.spacebarlk.sidadiya.model.Post;

/**
 * Shows one timeline post (model.Post) passed as the Serializable "post" extra, on the same screen
 * as a feed post.
 */
public class ActivitySearchPostDetail extends ActivityPostDetail {

    @Override
    protected void showPost() {
        Post post = (Post) getIntent().getSerializableExtra("post");
        show(post.getTitle(), post.getPosted_by(), post.getTimestamp(), null, post.getPrice(),
                post.getDescription(), post.getLocation(), post.getContact(), post.getLikes(), post.getShares(),
                post.getImage_1());
    }
}
