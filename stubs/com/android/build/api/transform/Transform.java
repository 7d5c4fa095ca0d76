// Stand-in for the Android Gradle Plugin's Transform (legacy Transform API): a step run over the app's classes before dexing.
package com.android.build.api.transform;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

public abstract class Transform {
    public abstract String getName();

    public abstract Set<QualifiedContent.ContentType> getInputTypes();

    public abstract Set<QualifiedContent.ScopeType> getScopes();

    public Set<QualifiedContent.Scope> getReferencedScopes() {
        return Collections.emptySet();
    }

    public abstract boolean isIncremental();

    public void transform(TransformInvocation transformInvocation) throws IOException, InterruptedException {
    }
}
