package buffer;

/**
 * What a PipelineStage works on; no caller reads a member of it yet.
 */
public class BufferHolder {
}
