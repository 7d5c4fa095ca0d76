// Stand-in for the Android Gradle Plugin's TransformManager: the content types and scopes that transforms ask for.
package com.android.build.gradle.internal.pipeline;

import com.android.build.api.transform.QualifiedContent;
import java.util.Set;

public class TransformManager {
    public static final Set<QualifiedContent.ContentType> CONTENT_JARS =
            Set.of(QualifiedContent.DefaultContentType.CLASSES, QualifiedContent.DefaultContentType.RESOURCES);
    public static final Set<QualifiedContent.ScopeType> SCOPE_FULL_PROJECT = Set.of(QualifiedContent.Scope.PROJECT,
            QualifiedContent.Scope.SUB_PROJECTS, QualifiedContent.Scope.EXTERNAL_LIBRARIES);
}
