package ro.milatra.splittva;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import ro.milatra.splittva.common.Utilities;
import ro.milatra.splittva.model.Firma;
import ro.milatra.splittva.model.QueryItem;

public class SplitTvaChecker {

    private static final String ANAF_HTTP_URL = "https://webservicesp.anaf.ro/PlatitorTvaRest/api/v3/ws/tva";
    /**
     * Each request carries at most this many CUIs, e.g. 250 firms give chunks of 100, 100 and 50.
     */
    private static final int ANAF_MAX_QUERY_NO = 100;
    private static DateTimeFormatter ANAF_ISO_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private FirmaRepository firmaRepo;
    private String data; // data (isoDate) e valoare constanta obtinuta la rularea aplicatiei
    private int responseCode = 0;
    private String errorMessage = "";

    public SplitTvaChecker(FirmaRepository firmaRepo) {
        this.firmaRepo = firmaRepo;

        // Computed once, so every chunk queries the same date even if the run passes midnight.
        this.data = LocalDate.now().format(ANAF_ISO_DATE);
    }

    public void obtainSpliTvaStatusFromAnaf() {

        // split the cui list in chunks of ANAF_MAX_QUERY_NO
        List<QueryItem> queryItems = new ArrayList<>();
        for (Firma firma : firmaRepo.getFirme()) {
            QueryItem queryItem = new QueryItem(firma.getIntCUI(), data);
            queryItems.add(queryItem);
        }
        List<List<QueryItem>> queryItemsLists = Utilities.splitList(queryItems, ANAF_MAX_QUERY_NO);
        // A failed chunk does not stop the later ones.
        for (List<QueryItem> chunk : queryItemsLists) {
            querySplitTvaInfo(chunk);
        }
    }

    private void querySplitTvaInfo(List<QueryItem> queryItems) {
        // pentru fiecare lista de elemente, face request la ANAF
        try {

            HttpClient httpClient = Utilities.getHttpClient();
            HttpPost post = new HttpPost(System.getProperty("anaf.url", ANAF_HTTP_URL));
            StringEntity postingString = new StringEntity(new Gson().toJson(queryItems));
            post.setEntity(postingString);
            post.setHeader("Content-type", "application/json");
            HttpResponse response = httpClient.execute(post);

            // A later successful chunk does not overwrite a failed chunk's status.
            int chunkResponseCode = response.getStatusLine().getStatusCode();
            if (chunkResponseCode != 200 || responseCode == 0) {
                responseCode = chunkResponseCode;
            }
            if (chunkResponseCode == 200) {
                String json = EntityUtils.toString(response.getEntity());
                // parsing json manual
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(json);
                JsonArray result = element.getAsJsonObject().get("found").getAsJsonArray();
                System.out.println(String.format("Din %d firme, ANAF a returnat splitTVA status pentru %d firme", queryItems.size(), result.size()));
                for (int i = 0; i < result.size(); i++) {
                    JsonObject firma = result.get(i).getAsJsonObject();
                    // A missing field makes get return null and throws, so the remaining entries
                    // of this chunk are skipped through the catch below, which marks the run failed.
                    int cui = firma.get("cui").getAsInt();
                    String denumire = firma.get("denumire").getAsString();
                    firmaRepo.setDenumire(cui, denumire);
                    firmaRepo.setData(cui, data);
                    boolean statusSplitTva = firma.get("statusSplitTVA").getAsBoolean();
                    String inceputSplitTva = firma.get("dataInceputSplitTVA").getAsString();
                    String sfarsitSplitTva = firma.get("dataAnulareSplitTVA").getAsString();
                    firmaRepo.setDataInceput(cui, inceputSplitTva);
                    firmaRepo.setDataSfarsit(cui, sfarsitSplitTva);
                    firmaRepo.setSplitTvaInfo(cui, statusSplitTva, inceputSplitTva);
                }
                // Waits 2 s only after successful chunks, spacing the successive requests.
                Thread.sleep(2000);
            } else {
                // Set only on failure and never cleared; it comes from the same chunk as the code.
                errorMessage = response.getStatusLine().getReasonPhrase();
            }

        } catch (Exception e) {
            // A chunk that fails without an HTTP error status keeps the CSV from being written too.
            responseCode = -1;
            System.err.println("Eroare citire status Split TVA de la ANAF. " + e.getMessage());
            e.printStackTrace();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseErrorMessage() {
        return errorMessage;
    }


}
