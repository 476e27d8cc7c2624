package ms.records;

import com.google.flatbuffers.FlatBufferBuilder;

import ms.message.TaskRecord;

/**
 * A boundary mark (snapshot slot 21): a code with an annotation. Its table's fields: 0 code (int),
 * 1 annotation (string).
 */
public class BoundaryRecord extends TaskRecord {

    public final int code;
    public final String value;

    public BoundaryRecord(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /** Writes one boundary table from an annotation offset already written; returns its offset. */
    public static int build(FlatBufferBuilder builder, int code, int annotationOffset) {
        builder.startTable(2);
        builder.addInt(0, code, 0);
        builder.addOffset(1, annotationOffset, 0);
        return builder.endTable();
    }
}
