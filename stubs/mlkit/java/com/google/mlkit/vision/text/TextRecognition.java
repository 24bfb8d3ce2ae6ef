/*
 * Stand-in for the ML Kit class com.google.mlkit.vision.text.TextRecognition (the served ML Kit text recognition has
 * only the newer API; the app calls the older no-argument TextRecognition.getClient()). Written from the app's one
 * caller, activity/UploadReceiptActivity, not from the library's source. Recognising text in a photo needs the
 * on-device model, which cannot be had here: the recognizer honestly reports that it found nothing (a result
 * with no text blocks), so the app's own path for an unreadable receipt runs.
 */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;

public final class TextRecognition {

    private TextRecognition() {
    }

    public static TextRecognizer getClient() {
        return new NoModelTextRecognizer();
    }

    /** A recognizer without a recognition model: every image yields no text. */
    private static final class NoModelTextRecognizer implements TextRecognizer {

        @Override
        public Task<Text> process(InputImage image) {
            if (image == null) {
                return Tasks.forException(new IllegalArgumentException("image is null"));
            }
            return Tasks.forResult(new Text(Collections.<Text.TextBlock>emptyList()));
        }

        @Override
        public void close() {
        }
    }
}
