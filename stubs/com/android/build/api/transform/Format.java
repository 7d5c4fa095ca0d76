// Stand-in for the Android Gradle Plugin's Format: whether a transform output is a jar or a folder.
package com.android.build.api.transform;

public enum Format { JAR, DIRECTORY }
