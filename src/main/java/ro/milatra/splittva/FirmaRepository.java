/*
 * Loads company records from a DBF file when constructed, keeping only rows whose COD1 value
 * passes Utilities.validateCUI, keyed by that string. Callers then fill in the name, query date,
 * split-VAT status and start/end dates by numeric code. Each setter finds its entry by formatting
 * the number as "RO" plus digits. Unknown codes are reported on stderr and otherwise ignored.
 * printToFile writes a header and one row per company that applies or has a date, so
 * setCsvSeparator must run before it to affect the output.
 */
package ro.milatra.splittva;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jamel.dbf.DbfReader;
import org.jamel.dbf.structure.DbfRow;

import ro.milatra.splittva.common.Utilities;
import ro.milatra.splittva.model.Firma;

public class FirmaRepository {

    /**
     * Keyed by the raw COD1 string; HashMap iteration order is unspecified, so CSV row order is
     * too.
     */
    private Map<String, Firma> firmeByCui = new HashMap<>();
    private String csvSeparator = Constants.DEFAULT_SEPARATOR;

    public FirmaRepository(String dbfPath) {

        readFromFile(dbfPath);
    }

    /**
     * Stores the start date again alongside the status, overwriting whatever setDataInceput put
     * there for the same company.
     */
    public void setSplitTvaInfo(int intCui, boolean spliTvaStatus, String inceputSplitTva) {
        Firma firma = getFirma(intCui);
        if (firma != null) {
            firma.setInceputSplitTVA(inceputSplitTva);
            firma.setSplitTva(spliTvaStatus);
        }
    }

    public void setDenumire(int intCui, String denumire) {
        Firma firma = getFirma(intCui);
        if (firma != null) {
            firma.setDenumire(denumire);
        }
    }

    public void setData(int intCui, String data) {
        Firma firma = getFirma(intCui);
        if (firma != null) {
            firma.setData(data);
        }
    }

    public void setDataInceput(int intCui, String dataInceput) {
        Firma firma = getFirma(intCui);
        if (firma != null) {
            firma.setDataInceput(dataInceput);
        }
    }

    public void setDataSfarsit(int intCui, String dataSfarsit) {
        Firma firma = getFirma(intCui);
        if (firma != null) {
            firma.setDataSfarsit(dataSfarsit);
        }
    }

    private Firma getFirma(int intCui) {
        // For 4567 this looks up "RO4567"; a stored key such as "RO04567" would not match, and the
        // update is dropped.
        String cui = String.format("RO%d", intCui);
        Firma firma = firmeByCui.get(cui);
        if (firma == null) {
            System.err.println(String.format("Eroare: firma %s nu a fost regasita", cui));
        }
        return firma;
    }

    public Collection<Firma> getFirme() {
        return firmeByCui.values();
    }

    public void setCsvSeparator(String separator) {
        // Any argument without "sep=" ends the whole process, with exit status 1.
        if (separator == null || !separator.contains("sep=") || "".equals(separator)) {
            System.err.println("Eroare din parametru: " + separator);
            System.exit(1);

        } else {
            // Keeps everything after the first "=", so "sep=," gives ",", "sep=|" gives "|", and a
            // bare "sep=" gives an empty separator.
            this.csvSeparator = separator.substring(separator.indexOf("=") + 1, separator.length());
        }
    }

    public void printToFile(String path) {
        // FileWriter truncates an existing file at the path; a write failure is only printed, and
        // the output may be left partial.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
            String header = "CIF" + csvSeparator + "Data" + csvSeparator + "Denumire" + csvSeparator + "AplicaSplitTva" + csvSeparator + "DataInceput" + csvSeparator + "DataSfarsit";
            writer.write(header + System.lineSeparator());

            int i = 0;
            for (Firma firma : firmeByCui.values()) {
                // Companies without the split flag and with both dates empty are left out, so the
                // header can be the only line.
                if (firma.isSplitTva() || !"".equals(firma.getDataInceput()) || !"".equals(firma.getDataSfarsit())) {
                    writer.write(firma.getFirma(csvSeparator));
                    writer.newLine();
                    i++;
                }
            }
            // Counts only the rows written, not every loaded company.
            System.out.println("Total firme care aplica: " + i);
        } catch (IOException e) {
            System.err.println("Eroare tiparire in fisier" + e.getMessage());
        }
    }


    /**
     * Any read error is caught and printed, leaving the map with whatever rows were read before
     * it.
     */
    private void readFromFile(String path) {
        try (DbfReader reader = new DbfReader(new File(path))) {

            // read DBF file
            DbfRow row;
            int nrRecords = 0;
            while ((row = reader.nextRow()) != null) {
                // Counts every row, including those rejected by validation, so the two totals
                // printed below can differ.
                nrRecords++;
                String cui = row.getString("COD1");
                if (Utilities.validateCUI(cui)) {
                    // A repeated code replaces the earlier entry with a fresh Firma, so duplicates
                    // collapse to one.
                    firmeByCui.put(cui, new Firma(cui));
                }
            }
            System.out.println(String.format("Nr.firme: %d, Nr.firme cu RO: %d", nrRecords, firmeByCui.size()));
        } catch (Exception e) {
            System.err.println("Eroare citire fisier" + e.getMessage());
        }
    }
}
