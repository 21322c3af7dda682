/*
 * Pairs a numeric CUI with a data string, both set once in the constructor and only read
 * afterward.
 */
package ro.milatra.splittva.model;

public class QueryItem {
    private int cui;
    private String data;

    public QueryItem(final int cui, final String data){
        this.cui=cui;
        this.data=data;
    }

    public int getCui(){ return cui; }

    public String getData(){ return data; }
}
