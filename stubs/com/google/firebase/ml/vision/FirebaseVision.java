/*
 * Part of the replacement for Firebase ML Kit's vision API, which no package registry serves: the
 * entry point that hands out the text recognizer. The on-device and the cloud recognizer are the
 * same one here, reading text with Tesseract on this device.
 */
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

public class FirebaseVision {

    private static final FirebaseVision INSTANCE = new FirebaseVision();

    private final FirebaseVisionTextRecognizer textRecognizer = new FirebaseVisionTextRecognizer();

    private FirebaseVision() {
    }

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    public FirebaseVisionTextRecognizer getOnDeviceTextRecognizer() {
        return textRecognizer;
    }

    public FirebaseVisionTextRecognizer getCloudTextRecognizer() {
        return textRecognizer;
    }
}
