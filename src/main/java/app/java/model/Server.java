package app.java.model;

/**
 * One server pool, an element of the init response's initPoolsArray. The field names are the
 * JSON keys, so Gson reads and writes it as it is (userSelectedPoolObj is sent back this way).
 */
public class Server {

    private int intPkPoolID;
    private String displayString;
    private String flagImageUrl;
    private int listPlaceNumber;
    private int isFreeOrTrialOrPremium;

    public int getIntPkPoolID() {
        return intPkPoolID;
    }

    public String getDisplayString() {
        return displayString;
    }

    public String getFlagImageUrl() {
        return flagImageUrl;
    }

    public int getListPlaceNumber() {
        return listPlaceNumber;
    }

    public int getIsFreeOrTrialOrPremium() {
        return isFreeOrTrialOrPremium;
    }
}
