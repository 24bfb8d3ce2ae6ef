/*
 * Stand-in for the ML Kit interface com.google.mlkit.vision.text.TextRecognizer (the served ML Kit text
 * recognition has only the newer API; the app calls the older TextRecognition.getClient()). Written from the app's
 * one caller, activity/UploadReceiptActivity, not from the library's source.
 */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

public interface TextRecognizer {

    /** Finds the text in the image; the task's result is what was found. */
    Task<Text> process(InputImage image);

    /** Releases what the recognizer holds; it takes no more images after. */
    void close();
}
