/*
 * Holds one firm's record keyed by its CUI string and renders it as one delimited line. Only the
 * CUI is set by the constructor, so every other field comes from the setters.
 */
package ro.milatra.splittva.model;

/**
 * <p>
 * Clasa Firma contine datele unei firme (CUI, denumire, starea split TVA si perioada). In plus, clasa contine si metode,
 * pentru a putea fi convertita in format CSV.
 *
 * <b>Exemplu CSV:</b>
 *
 * <tt>cui;data;denumire;split tva;inceput;sfarsit</tt>
 * </p>
 */
public class Firma {
    private String CUI;
    private String data;
    private String denumire;
    private boolean splitTva=false;
    private String inceputSplitTVA;
    /**
     * The start and end dates default to empty, so a firm with no split period prints empty
     * columns instead of "null".
     */
    private String dataInceput="";
    private String dataSfarsit="";

    public Firma(final String CUI){
        this.CUI=CUI;
    }

    public void setSplitTva(final boolean splitTva) { this.splitTva = splitTva; }
    public boolean isSplitTva() { return splitTva; }
    public String getCUI(){ return CUI; }
    /**
     * Drops the first two characters before parsing, so "RO123" gives 123. A CUI shorter than two
     * characters, or one with non-digits after them, throws.
     */
    public int getIntCUI(){ return Integer.parseInt(CUI.substring(2)); }
    public String getDenumire(){ return denumire;}
    public String getInceputSplitTVA() {return inceputSplitTVA;}
    public void setInceputSplitTVA(final String inceputSplitTVA){
        this.inceputSplitTVA=inceputSplitTVA;
    }
    public void setDenumire(final String denumire){ this.denumire=denumire; }
    public void setDataInceput(final String dataInceput){ this.dataInceput=dataInceput; }
    public String getDataInceput(){ return dataInceput; }
    public void setDataSfarsit(final String dataSfarsit){ this.dataSfarsit=dataSfarsit; }
    public String getDataSfarsit(){ return dataSfarsit; }
    public void setData(final String data){ this.data=data; }
    public String getData(){ return data; }
    /**
     * The separator goes between six fields in the same order as toString, and inceputSplitTVA is
     * never written. With "," a firm whose fields are all set prints like "RO123,d,name,true,,".
     */
    public String getFirma(final String separator) {
        return String.format("%s"+separator+"%s"+ separator+"%s"+ separator+"%s"+
                separator+"%s"+separator+"%s",
                CUI,data, denumire,splitTva,dataInceput,dataSfarsit);
    }

    @Override
    public String toString() {
        return String.format("%s;%s;%s;%s;%s;%s", CUI, data,denumire,splitTva,dataInceput,dataSfarsit);
    }

}
