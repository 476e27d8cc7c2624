package ms.message;

/**
 * One record that the collector keeps in a snapshot slot until a task writes it into a
 * FlatBufferBuilder. Its kinds (ms.records) carry their fields and write their own table.
 */
public abstract class TaskRecord {
}
