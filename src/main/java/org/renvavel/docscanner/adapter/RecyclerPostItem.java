/*
 * Holds one mutable post-content string; the constructor sets it through the setter.
 */
package org.renvavel.docscanner.adapter;

public class RecyclerPostItem {

    private String postContent;

    public RecyclerPostItem(String postContent) {
        setPostContent(postContent);
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }
}
