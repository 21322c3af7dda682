/*
 * Tests FirmaRepository on the firme.dbf test resource: which VAT codes it keeps, and which rows
 * and separator printToFile writes after split-TVA data is set by int CUI.
 */
package ro.milatra.splittva;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.milatra.splittva.model.Firma;

public class FirmaRepositoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FirmaRepository readFixture() throws Exception {
        // The resource URL goes through toURI so that escaped characters such as spaces become a
        // real file path.
        return new FirmaRepository(new File(getClass().getResource("/firme.dbf").toURI()).getPath());
    }

    @Test
    public void keepsOnlyTheValidCodesOfTheDbf() throws Exception {
        // Collecting to a set makes the check ignore order and duplicates.
        Set<String> cuis = readFixture().getFirme().stream().map(Firma::getCUI).collect(Collectors.toSet());
        assertEquals(new HashSet<>(Arrays.asList("RO1234567", "RO2345678", "RO3456789", "RO4567890")), cuis);
    }

    @Test
    public void printsOnlyFirmsThatApplyOrHaveADate() throws Exception {
        FirmaRepository repo = readFixture();
        repo.setSplitTvaInfo(1234567, true, "2018-01-01");
        repo.setDataInceput(1234567, "2018-01-01");
        repo.setDataSfarsit(2345678, "2019-06-01");
        File csv = tmp.newFile("out.csv");
        repo.printToFile(csv.getPath());

        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals("CIF;Data;Denumire;AplicaSplitTva;DataInceput;DataSfarsit", lines.get(0));
        // Rows are compared as a set because their order isn't fixed. Unset Data and Denumire
        // print as null, while unset dates print empty. The two firms given no data are expected
        // to be left out.
        assertEquals(new HashSet<>(Arrays.asList("RO1234567;null;null;true;2018-01-01;",
                "RO2345678;null;null;false;;2019-06-01")), new HashSet<>(lines.subList(1, lines.size())));
    }

    @Test
    public void sepArgumentReplacesTheSeparator() throws Exception {
        FirmaRepository repo = readFixture();
        repo.setCsvSeparator("sep=|");
        repo.setSplitTvaInfo(1234567, true, "2018-01-01");
        File csv = tmp.newFile("out.csv");
        repo.printToFile(csv.getPath());

        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals("CIF|Data|Denumire|AplicaSplitTva|DataInceput|DataSfarsit", lines.get(0));
        // The 2018-01-01 passed to setSplitTvaInfo is expected in neither Data nor DataInceput; in
        // the test above, only setDataInceput fills that column.
        assertEquals("RO1234567|null|null|true||", lines.get(1));
    }
}
