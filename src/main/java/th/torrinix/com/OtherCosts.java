package th.torrinix.com;

/**
 * Holds one other-cost entry for display, with every value kept as already formatted text; the
 * odometer is empty when the cost has none.
 */
class OtherCosts {

    /**
     * Row index as text. MainActivity parses it with Long.parseLong to open the edit screen.
     */
    private String index;
    private String date;
    /**
     * Empty when the stored odometer is 0 or less.
     */
    private String odometer;
    /**
     * Holds the cost amount followed by the currency symbol.
     */
    private String fuel_cost;
    private String comment;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getFuelCost() {
        return fuel_cost;
    }

    public void setFuelCost(String fuel_cost) {
        this.fuel_cost = fuel_cost;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
