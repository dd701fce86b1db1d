package csv;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes RFC 4180 CSV, quoting cells that hold commas, quotes or new lines; a null cell is written
 * empty.
 */
public class CsvWriter {
    private final CSVPrinter printer;

    public CsvWriter(Writer writer) throws IOException {
        printer = new CSVPrinter(writer, CSVFormat.DEFAULT);
    }

    public void writeRecord(String[] record) throws IOException {
        printer.printRecord((Object[]) record);
    }

    /**
     * Flushes and closes the underlying writer.
     */
    public void close() throws IOException {
        printer.close();
    }
}
