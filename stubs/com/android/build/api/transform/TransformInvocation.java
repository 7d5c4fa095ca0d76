// Stand-in for the Android Gradle Plugin's TransformInvocation: one run of a transform, its inputs, the inputs it only reads and where it writes.
package com.android.build.api.transform;

import java.util.Collection;

public class TransformInvocation {
    private final Collection<TransformInput> inputs;
    private final Collection<TransformInput> referencedInputs;
    private final TransformOutputProvider outputProvider;

    public TransformInvocation(Collection<TransformInput> inputs, Collection<TransformInput> referencedInputs,
            TransformOutputProvider outputProvider) {
        this.inputs = inputs;
        this.referencedInputs = referencedInputs;
        this.outputProvider = outputProvider;
    }

    public Collection<TransformInput> getInputs() {
        return inputs;
    }

    public Collection<TransformInput> getReferencedInputs() {
        return referencedInputs;
    }

    public TransformOutputProvider getOutputProvider() {
        return outputProvider;
    }
}
