/*
 * Abstract processing step over a BufferHolder, with fixed minimum and maximum sizes that
 * subclasses read as public fields. The constructor stores both bounds without checking their
 * order.
 */
package app.pipeline;

import androidx.annotation.NonNull;

import buffer.BufferHolder;

public abstract class PipelineStage {

    public final int minSize;
    public final int maxSize;

    public PipelineStage(int minSize, int maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    public abstract void process(@NonNull BufferHolder bufferHolder);
}
