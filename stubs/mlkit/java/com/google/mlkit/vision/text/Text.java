/*
 * Stand-in for the ML Kit class com.google.mlkit.vision.text.Text (the served ML Kit text recognition has only the
 * newer API; the app calls the older TextRecognition.getClient()). Written from the app's one caller,
 * activity/UploadReceiptActivity, not from the library's source: the text found in an image, as blocks of lines
 * of elements (words).
 */
package com.google.mlkit.vision.text;

import java.util.Collections;
import java.util.List;

public class Text {

    private final List<TextBlock> textBlocks;

    Text(List<TextBlock> textBlocks) {
        this.textBlocks = Collections.unmodifiableList(textBlocks);
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    /** A paragraph-like block of lines. */
    public static class TextBlock {

        private final List<Line> lines;

        TextBlock(List<Line> lines) {
            this.lines = Collections.unmodifiableList(lines);
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    /** One line of elements. */
    public static class Line {

        private final List<Element> elements;

        Line(List<Element> elements) {
            this.elements = Collections.unmodifiableList(elements);
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    /** One word. */
    public static class Element {

        private final String text;

        Element(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
