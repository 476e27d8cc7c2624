package ms.records;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * Gathers written records into vectors and the vectors into one message table, whose fields are:
 * 0 records (vector of RecordItem tables), 1 boundaries (vector of BoundaryRecord tables).
 */
public class Results {

    public static int sumRecords(FlatBufferBuilder builder, int[] recordOffsets) {
        return builder.createVectorOfTables(recordOffsets);
    }

    public static int sumBoundaries(FlatBufferBuilder builder, int[] boundaryOffsets) {
        return builder.createVectorOfTables(boundaryOffsets);
    }

    /** Returns the message's offset, or 0 when neither vector was written. */
    public static int combine(FlatBufferBuilder builder, int recordsOffset, int boundariesOffset) {
        if (recordsOffset == 0 && boundariesOffset == 0) {
            return 0;
        }
        builder.startTable(2);
        builder.addOffset(0, recordsOffset, 0);
        builder.addOffset(1, boundariesOffset, 0);
        return builder.endTable();
    }
}
