/*
 * Part of the replacement for Firebase ML Kit's vision API, which no package registry serves: the
 * text read from an image, as the blocks of text found on it in reading order.
 */
package com.google.firebase.ml.vision.text;

import java.util.List;

public class FirebaseVisionText {

    private final List<TextBlock> textBlocks;

    FirebaseVisionText(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    /**
     * One block of text (a column or paragraph), its lines joined by line breaks.
     */
    public static class TextBlock {

        private final String text;

        TextBlock(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
