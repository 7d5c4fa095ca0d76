// Stand-in for the Android Gradle Plugin's QualifiedContent: a transform's jar or folder input, with its content types and scopes.
package com.android.build.api.transform;

import java.io.File;
import java.util.Set;

public interface QualifiedContent {
    String getName();

    File getFile();

    Set<ContentType> getContentTypes();

    Set<ScopeType> getScopes();

    interface ContentType {
    }

    interface ScopeType {
    }

    enum DefaultContentType implements ContentType { CLASSES, RESOURCES }

    enum Scope implements ScopeType { PROJECT, SUB_PROJECTS, EXTERNAL_LIBRARIES }
}
