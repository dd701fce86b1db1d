package csv;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

/**
 * Reads RFC 4180 CSV (quoted cells may hold commas, quotes and new lines) one record at a time.
 */
public class CsvReader {
    private final CSVParser parser;
    private final Iterator<CSVRecord> records;

    public CsvReader(Reader reader) throws IOException {
        parser = CSVFormat.DEFAULT.parse(reader);
        records = parser.iterator();
    }

    /**
     * Closes the underlying reader.
     */
    public void close() throws IOException {
        parser.close();
    }

    /**
     * The next record's cells, or null at the end of the input.
     */
    public String[] readRecord() {
        return records.hasNext() ? records.next().values() : null;
    }
}
