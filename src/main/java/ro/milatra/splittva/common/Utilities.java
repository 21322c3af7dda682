package ro.milatra.splittva.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class Utilities {

    /**
     * A VAT code is "RO" followed by the digits of the CUI, which must fit in an int, as
     * Firma.getIntCUI parses them.
     */
    public static boolean validateCUI(String cui) {
        if (cui == null || !cui.matches("RO[0-9]+")) {
            return false;
        }
        try {
            Integer.parseInt(cui.substring(2));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Consecutive chunks of at most chunkSize elements, in the list's order.
     */
    public static <T> List<List<T>> splitList(List<T> list, int chunkSize) {
        List<List<T>> chunks = new ArrayList<>();
        for (int i = 0; i < list.size(); i += chunkSize) {
            chunks.add(new ArrayList<>(list.subList(i, Math.min(i + chunkSize, list.size()))));
        }
        return chunks;
    }

    public static HttpClient getHttpClient() {
        return HttpClients.createDefault();
    }
}
