package ms.message;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * The binary message that collector tasks write into: a FlatBuffers builder, so every int that a
 * write returns is the offset of what it wrote (0 for nothing). The tables are laid out by
 * RecordItem, BoundaryRecord and Results.
 */
public class MessageBuilder extends FlatBufferBuilder {
}
